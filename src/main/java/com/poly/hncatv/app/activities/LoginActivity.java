/*
 * Runs the login screen: init wires the back, login, register and forgot-password controls. A
 * login click reads the trimmed username and password, validates them, and passes a request to
 * LoginActivityService. Validation stops at the first failing field with a short toast. On success
 * the request carries the app version, OS type, device id, user id and an MD5 digest of the
 * password.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.LoginRequestInfo;
import com.poly.hncatv.app.business.LoginActivityService;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;

public class LoginActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		// init looks up views by id, so it must run after setContentView.
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		/** 设置返回按钮键 */
		findViewById(R.id.common_head_back).setOnClickListener(this);

		EditText etUsername = (EditText) findViewById(R.id.login_username_et);
		etUsername.addTextChangedListener(new MyTextWatcher());
		findViewById(R.id.login_ok_btn).setOnClickListener(this);
		findViewById(R.id.tv_login_register).setOnClickListener(this);
		findViewById(R.id.tv_login_forgetpassword).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/** 返回 */
		case R.id.common_head_back:
			finish();
			break;
		/** 登录 */
		case R.id.login_ok_btn:
			// Both fields are trimmed here, so surrounding spaces never reach validation or the
			// digest.
			String userid = ((EditText) findViewById(R.id.login_username_et))
					.getText().toString().trim();
			String userpwd = ((EditText) findViewById(R.id.login_password_et))
					.getText().toString().trim();
			login(userid, userpwd);
			break;
		/** 注册 */
		case R.id.tv_login_register:
			Intent intent_register = new Intent(this, RegisterActivity.class);
			startActivity(intent_register);
			break;
		/** 忘记密码 */
		case R.id.tv_login_forgetpassword:
			Intent intent_forget = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent_forget);
			break;
		default:
			break;
		}
	}

	private void login(String userid, String userpwd) {

		// Invalid input returns before any request is built; the validators have already shown the
		// reason.
		if (!isLoginParamsOk(userid, userpwd)) {
			// 请求数据不完整
			return;
		}
		LoginRequestInfo requestInfo = new LoginRequestInfo();

		requestInfo.setAppvsn(SteelApplicationUtil.getAppVersionName(this));
		requestInfo.setOstype(HncatvRequestParamUtils.getOstype(this));
		requestInfo.setDid(DeviceRegResponseInfoUtils.getDid());
		requestInfo.setUserid(userid);
		// The trimmed password is sent only as its MD5 digest.
		requestInfo.setUserpwd(SteelApplicationUtil.getMd5Digest(userpwd));

		new LoginActivityService(this, requestInfo).login();
	}

	/**
	 * 登录请求必须的数据是否都存在。
	 *
	 * @return 全存在返回true，否则，返回false.
	 */
	private boolean isLoginParamsOk(String userid, String userpwd) {

		// The && short-circuits, so an empty username shows only the username toast and the
		// password is not checked.
		return isUseridOK(userid) && isUserpwdOK(userpwd);
	}

	/**
	 *判断用户名是否为空
	 */
	private boolean isUseridOK(String userid) {
		boolean rtnValue = false;
		if (TextUtils.isEmpty(SteelStringUtils.trim(userid))) {
			Toast.makeText(this, "用户名不能为空.", Toast.LENGTH_SHORT).show();
		} else {
			rtnValue = true;
		}
		return rtnValue;
	}


	/**
	 *判断用户密码是否为空
	 */
	private boolean isUserpwdOK(String userpwd) {
		boolean rtnValue = false;
		// Length is counted after trimming and must be 6 to 16 inclusive: "12345" (5 characters)
		// fails, 6 or 16 characters pass, and 17 fail.
		if (TextUtils.isEmpty(SteelStringUtils.trim(userpwd))) {
			Toast.makeText(this, "密码不能为空.", Toast.LENGTH_SHORT).show();
		} else if (SteelStringUtils.trim(userpwd).length() < 6
				|| SteelStringUtils.trim(userpwd).length() > 16) {
			Toast.makeText(this, "密码必须为6~16位.", Toast.LENGTH_SHORT).show();
		} else {
			rtnValue = true;
		}
		return rtnValue;
	}


	/**
	 * 判空处理
	 *
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().trim().length() == 0) {

			}
		}
	}

}
