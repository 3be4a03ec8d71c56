/*
 * Change-password screen: the confirm button reads the three password fields, validates them,
 * replaces each with its MD5 digest via SteelApplicationUtil and passes the request to
 * ModifyPwdActivityService. Validation stops at the first failed rule and shows one toast for it,
 * and nothing is sent unless every rule passes.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.ModifyPwdRequestInfo;
import com.poly.hncatv.app.business.ModifyPwdActivityService;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;

public class ModifyPwdActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);

		findViewById(R.id.common_head_back).setOnClickListener(this);
		findViewById(R.id.changepass_nowpass_et);// 当前密码
		findViewById(R.id.changepass_newpass_et);// 新密码
		findViewById(R.id.changepass_aginpass_et);// 确认密码
		findViewById(R.id.changepass_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_back:
			finish();
			break;
		case R.id.changepass_ok_btn:
			ModifyPwdRequestInfo params = new ModifyPwdRequestInfo();
			// Fields are trimmed before validation, so leading or trailing spaces never count
			// toward the length.
			params.setUserid(HncatvUserUtils.getUserid());
			params.setOldpwd(((EditText) findViewById(R.id.changepass_nowpass_et)).getText().toString().trim());
			params.setNewpwd(((EditText) findViewById(R.id.changepass_newpass_et)).getText().toString().trim());
			params.setConfirmNewpwd(((EditText) findViewById(R.id.changepass_aginpass_et)).getText().toString().trim());
			if (isChangePasswordParamsOk(params)) {
				// Hashing happens only after validation, so the 6 to 16 length rule applies to the
				// typed text, not to the digest.
				params.setOldpwd(SteelApplicationUtil.getMd5Digest(params.getOldpwd()));
				params.setNewpwd(SteelApplicationUtil.getMd5Digest(params.getNewpwd()));
				params.setConfirmNewpwd(SteelApplicationUtil.getMd5Digest(params.getConfirmNewpwd()));
				changePassword(params);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * changepwd
	 * 
	 * @param params
	 */
	private void changePassword(ModifyPwdRequestInfo params) {
		new ModifyPwdActivityService(ModifyPwdActivity.this, params).modifypwd();
	}

	/**
	 * Because && short-circuits, the new-password checks and their toasts run only when the old
	 * password is present.
	 */
	private boolean isChangePasswordParamsOk(ModifyPwdRequestInfo params) {
		return //
		isOldpwdOK(params.getOldpwd())//
				&& isNewpwdOK(params.getNewpwd(), params.getConfirmNewpwd())//
		;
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
	 * The rules run in order: new and confirmation non-empty, each 6 to 16 characters after
	 * trimming, then equal. Example: "abc12" fails the length rule at 5 characters, while "abc123"
	 * against "abc124" passes length but fails the match.
	 */
	private boolean isNewpwdOK(String newpwd, String confirmNewpwd) {
		boolean result = false;
		if (TextUtils.isEmpty(SteelStringUtils.trim(newpwd))) {
			Toast.makeText(this, "新密码不能为空.", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(SteelStringUtils.trim(confirmNewpwd))) {
			Toast.makeText(this, "确认密码不能为空.", Toast.LENGTH_SHORT).show();
		} else if (SteelStringUtils.trim(newpwd).length() < 6 || SteelStringUtils.trim(newpwd).length() > 16) {
			Toast.makeText(this, "密码必须为6~16位.", Toast.LENGTH_SHORT).show();
		} else if (SteelStringUtils.trim(confirmNewpwd).length() < 6 || SteelStringUtils.trim(confirmNewpwd).length() > 16) {
			Toast.makeText(this, "确认密码必须为6~16位.", Toast.LENGTH_SHORT).show();
		} else if (!SteelStringUtils.trim(newpwd).equals(SteelStringUtils.trim(confirmNewpwd))) {
			Toast.makeText(this, "输入密码不一致.", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
}
