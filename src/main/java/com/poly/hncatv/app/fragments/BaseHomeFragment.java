/*
 * Keeps the home info response and image options for a subclass. It provides view-click handlers
 * that open screens through explicit intents. All but the feedback handler check HncatvUserUtils
 * login state first and open LoginActivity when it fails. getHomeinfoInfovsn reads the version
 * from the stored response with the same null-tolerant fallback to "0".
 */
package com.poly.hncatv.app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.poly.hncatv.app.activities.BindingCaActivity;
import com.poly.hncatv.app.activities.CaBalanceActivity;
import com.poly.hncatv.app.activities.CaptureActivity;
import com.poly.hncatv.app.activities.FeedbackActivity;
import com.poly.hncatv.app.activities.LoginActivity;
import com.poly.hncatv.app.activities.ModifyPwdActivity;
import com.poly.hncatv.app.activities.OrderListActivity;
import com.poly.hncatv.app.activities.PaymentListActivity;
import com.poly.hncatv.app.activities.SearchGoodsActivity;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.HomeInfoResponseInfo;
import com.poly.hncatv.app.beans.HomeInfoResponseListItem;
import com.poly.hncatv.app.utils.HncatvUserUtils;

public class BaseHomeFragment extends Fragment {

	private HncatvResponse<HomeInfoResponseListItem, HomeInfoResponseInfo> homeinfoObject;

	public HncatvResponse<HomeInfoResponseListItem, HomeInfoResponseInfo> getHomeinfoObject() {
		return homeinfoObject;
	}

	public void setHomeinfoObject(
			HncatvResponse<HomeInfoResponseListItem, HomeInfoResponseInfo> homeinfoObject) {
		this.homeinfoObject = homeinfoObject;
	}

	/**
	 * Unlike the other base fragments, options are not built here and stay null until setOptions
	 * is called.
	 */
	private DisplayImageOptions options;

	public DisplayImageOptions getOptions() {
		return options;
	}

	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}

	public String getHomeinfoInfovsn() {
		String infovsn = null;
		// Any null along the chain is caught. A null or blank version becomes "0", and " 3 "
		// becomes "3".
		try {
			infovsn = getHomeinfoObject().getData()
					.getInfo().getInfovsn().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(infovsn)) {
			infovsn = "0";
		}
		return infovsn;
	}

	public void onSearchClick(View view) {
		// There are three outcomes. Logged in with at least one card opens search. Not logged in
		// opens login, whatever the card count. Logged in with 0 cards opens card binding.
		if (HncatvUserUtils.isRealUserLoginRequestInfoOk()
				&& HncatvUserUtils.getCacardListSize() != 0) {
			Intent intent = new Intent(getActivity(), SearchGoodsActivity.class);
			startActivity(intent);
		} else {
			if (!HncatvUserUtils.isRealUserLoginRequestInfoOk()) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				// Reaching here means logged in while the first condition failed, so this check
				// fails only if the card count changes between the two calls.
				if (HncatvUserUtils.getCacardListSize() == 0) {
					Intent intent = new Intent(getActivity(),
							BindingCaActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/** 扫一扫 */
	public void onScanQRCodeClick(View view) {
		// Scanning requires login only, not a bound card.
		if (HncatvUserUtils.isRealUserLoginRequestInfoOk()) {
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	/** 智能卡余额 */
	public void onClick_znkye(View view) {
		// Login is the only requirement; a logged-out user is sent to LoginActivity instead.
		if (HncatvUserUtils.isRealUserLoginRequestInfoOk()) {
			Intent intent = new Intent(getActivity(), CaBalanceActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	/** 已订购业务 */
	public void onClick_ydgyw(View view) {
		if (HncatvUserUtils.isRealUserLoginRequestInfoOk()) {
			Intent intent = new Intent(getActivity(), OrderListActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	public void onClick_jfjl(View view) {
		if (HncatvUserUtils.isRealUserLoginRequestInfoOk()) {
			Intent intent = new Intent(getActivity(), PaymentListActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	public void onClick_znkbd(View view) {
		if (HncatvUserUtils.isRealUserLoginRequestInfoOk()) {
			// Binding opens whether or not cards are already bound.
			Intent intent = new Intent(getActivity(), BindingCaActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	public void onClick_xgdlmm(View view) {
		if (HncatvUserUtils.isRealUserLoginRequestInfoOk()) {
			Intent intent = new Intent(getActivity(), ModifyPwdActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * The only handler here that opens its screen without a login check.
	 */
	public void onClick_syfk(View view) {
		Intent intent = new Intent(getActivity(), FeedbackActivity.class);
		startActivity(intent);
	}
}
