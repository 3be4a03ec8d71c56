/*
 * Smart-card password screen: a spinner lists the logged-in user's CA cards with the default card
 * preselected. The confirm button sends the selected card and the three trimmed password fields to
 * ModifySmartCardPwdActivityService. Unlike the account password screen, passwords are sent as
 * typed, with no digest and no length rule; the only checks are non-empty and matching. Changing
 * the spinner selection cancels pending requests tagged with the CommodityFragmentService01 and
 * CommodityFragmentService02 class names.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.CaListResponseListItem;
import com.poly.hncatv.app.beans.ModifyStartCardPwdRequestInfo;
import com.poly.hncatv.app.business.CommodityFragmentService01;
import com.poly.hncatv.app.business.CommodityFragmentService02;
import com.poly.hncatv.app.business.ModifySmartCardPwdActivityService;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ModifySmartCardPwdActivity extends Activity implements
		View.OnClickListener {
	/** 用来显示用户所有卡号的下拉列表 **/
	private Spinner spinner;

	/** 默认卡在下拉列表中的位置 **/
	private int defaultPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_startcard_pwd);

		findViewById(R.id.common_head_back).setOnClickListener(this);
		findViewById(R.id.changepass_nowpass_et);// 当前密码
		findViewById(R.id.changepass_newpass_et);// 新密码
		findViewById(R.id.changepass_aginpass_et);// 确认密码
		findViewById(R.id.changepass_ok_btn).setOnClickListener(this);

		// 设置显示用户所有卡号的下拉列表
		spinner = (Spinner) findViewById(R.id.spinner);
		// getSpinnerAdapter() also sets defaultPosition, so it must run before setSelection on the
		// next line. With no matching card or no cards, defaultPosition stays 0.
		spinner.setAdapter(getSpinnerAdapter());
		spinner.setSelection(defaultPosition, true);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
	}

	/**
	 * Each row map holds the card number under "cacard" for the text1 binding, and the whole item
	 * under its class's simple name for getCacard().
	 */
	private SimpleAdapter getSpinnerAdapter() {
		ArrayList<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		ArrayList<CaListResponseListItem> cacardList = UserObjectUtils
				.getUser().getCacardList();
		if (cacardList != null) {
			for (CaListResponseListItem caListItem : cacardList) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String cacard = caListItem.getCacard();
				// Records the list index of the card equal to the user's default card.
				if (cacard.equals(HncatvUserUtils.getDefaultCacard())) {
					defaultPosition = cacardList.indexOf(caListItem);
				}
				map.put("cacard", cacard);
				map.put(CaListResponseListItem.class.getSimpleName(), caListItem);
				data.add(map);
			}
		}

		SimpleAdapter adapter = new SimpleAdapter(
				this,
				data,
				R.layout.simple_spinner_item_change_ca_pwd,
				new String[] { "cacard" },
				new int[] { android.R.id.text1 });

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		return adapter;
	}

	/**
	 * Reads the card from the row selected at click time. With nothing selected or a malformed
	 * row, the exception is caught and an empty string is sent.
	 */
	private String getCacard() {
		String cacard = "";
		try {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) spinner.getSelectedItem();
			cacard = ((CaListResponseListItem) map
					.get(CaListResponseListItem.class.getSimpleName()))
					.getCacard().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cacard;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_back:
			finish();
			break;
		case R.id.changepass_ok_btn:

			ModifyStartCardPwdRequestInfo params = new ModifyStartCardPwdRequestInfo();
			params.setUserid(HncatvUserUtils.getUserid());
			params.setCacard(getCacard());
			params.setCaoldpwd(((EditText) findViewById(R.id.changepass_nowpass_et)).getText().toString().trim());
			params.setCanewpwd(((EditText) findViewById(R.id.changepass_newpass_et)).getText().toString().trim());
			params.setConfirmNewpwd(((EditText) findViewById(R.id.changepass_aginpass_et)).getText().toString().trim());

			if (isChangePasswordParamsOk(params)) {
				params.setCaoldpwd(params.getCaoldpwd());
				params.setCanewpwd(params.getCanewpwd());
				params.setConfirmNewpwd(params.getConfirmNewpwd());
				changePassword(params);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * changecapwd
	 * 
	 * @param params
	 */
	private void changePassword(ModifyStartCardPwdRequestInfo params) {
		new ModifySmartCardPwdActivityService(this, params).modifycapwd();
	}

	private boolean isChangePasswordParamsOk(ModifyStartCardPwdRequestInfo params) {
		return isOldpwdOK(params.getCaoldpwd())
				&& isNewpwdOK(params.getCanewpwd(), params.getConfirmNewpwd());
	}

	private boolean isOldpwdOK(String oldpwd) {
		boolean result = false;
		if (TextUtils.isEmpty(SteelStringUtils.trim(oldpwd))) {
			Toast.makeText(this, "当前密码不能为空.", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * After trimming, only emptiness and then equality are checked; there is no length limit here.
	 */
	private boolean isNewpwdOK(String newpwd, String confirmNewpwd) {
		boolean result = false;
		if (TextUtils.isEmpty(SteelStringUtils.trim(newpwd))) {
			Toast.makeText(this, "新密码不能为空.", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(SteelStringUtils.trim(confirmNewpwd))) {
			Toast.makeText(this, "确认密码不能为空.", Toast.LENGTH_SHORT).show();
		} else if (!SteelStringUtils.trim(newpwd).equals(
				SteelStringUtils.trim(confirmNewpwd))) {
			Toast.makeText(this, "输入密码不一致.", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Switching cards cancels in-flight requests of both commodity services by tag. The
			// selected card itself is read later by getCacard().
			HncatvAsyncHttpClient.cancelRequestsByTAG(
					CommodityFragmentService01.class.getSimpleName(), true);
			HncatvAsyncHttpClient.cancelRequestsByTAG(
					CommodityFragmentService02.class.getSimpleName(), true);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
