/*
 * Collects registration details, checks them on the device and submits them through
 * RegisterActivityService, and can also request an SMS code through RegisterSmscheckService.
 * onClick handles the back, send-code and confirm buttons. Each is…OK check shows a toast and
 * returns false for the fault it finds. The send-code path disables btSendCode and starts a
 * 120-second countdown that writes the remaining seconds on the button and re-enables it at the
 * end; onDestroy cancels that countdown.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.poly.hncatv.app.InterfaceService.RegisterSmscheckService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.UserRegisterRequestInfo;
import com.poly.hncatv.app.business.RegisterActivityService;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;

public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Assigned at the end of onCreate and used by the countdown callbacks, which only run after
	 * onClick calls timer.start.
	 */
	private Button btSendCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		findViewById(R.id.findpassword_smscode_editext_03);
		findViewById(R.id.findpassword_password_editext);
		findViewById(R.id.findpassword_aginpassword_editext);
		findViewById(R.id.findpassword_smscode_editext_02);
		findViewById(R.id.findpassword_phones_editext);
		findViewById(R.id.findpassword_send_smscode_btn);
		findViewById(R.id.findpassword_smscode_editext);
		findViewById(R.id.editText);
		findViewById(R.id.findpassword_smscode_editext_04);
		findViewById(R.id.findpassword_ok_btn);

		findViewById(R.id.common_head_back).setOnClickListener(this);
		findViewById(R.id.findpassword_send_smscode_btn).setOnClickListener(this);
		findViewById(R.id.findpassword_ok_btn).setOnClickListener(this);
		btSendCode = (Button) findViewById(R.id.findpassword_send_smscode_btn);
	}

	private boolean isUseridOK(String userid) {
		boolean result = false;
		if (TextUtils.isEmpty(SteelStringUtils.trim(userid))) {
			Toast.makeText(RegisterActivity.this, "用户名不能为空.", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Checks run in this order: both fields present, then each trimmed length from 6 to 16
	 * inclusive, then equality. A 5- or 17-character password fails with the length toast before
	 * equality is tested.
	 */
	private boolean isUserpwdOK(String userpwd, String confirmUserpwd) {
		boolean result = false;
		if (TextUtils.isEmpty(SteelStringUtils.trim(userpwd))) {
			Toast.makeText(RegisterActivity.this, "密码不能为空.", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(SteelStringUtils.trim(confirmUserpwd))) {
			Toast.makeText(RegisterActivity.this, "确认密码不能为空.", Toast.LENGTH_SHORT).show();
		} else if (SteelStringUtils.trim(userpwd).length() < 6 || SteelStringUtils.trim(userpwd).length() > 16) {
			Toast.makeText(RegisterActivity.this, "密码必须为6~16位.", Toast.LENGTH_SHORT).show();
		} else if (SteelStringUtils.trim(confirmUserpwd).length() < 6 || SteelStringUtils.trim(confirmUserpwd).length() > 16) {
			Toast.makeText(RegisterActivity.this, "确认密码必须为6~16位.", Toast.LENGTH_SHORT).show();
		} else if (!SteelStringUtils.trim(userpwd).equals(SteelStringUtils.trim(confirmUserpwd))) {
			Toast.makeText(RegisterActivity.this, "输入密码不一致.", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private boolean isNicknameOK(String nickname) {
		boolean result = false;
		if (TextUtils.isEmpty(SteelStringUtils.trim(nickname))) {
			Toast.makeText(RegisterActivity.this, "昵称不能为空.", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private boolean isPhoneNumber(String phoneNumber) {
		boolean result = false;
		phoneNumber = SteelStringUtils.trim(phoneNumber);
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(RegisterActivity.this, "手机号不能为空.", Toast.LENGTH_SHORT).show();
		} else if (!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber) || !SteelApplicationUtil.isPhoneNumber(phoneNumber)) {
			Toast.makeText(RegisterActivity.this, "手机号码格式不正确.", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private boolean isSmsCodeOK(String smscode) {
		boolean result = false;
		if (TextUtils.isEmpty(SteelStringUtils.trim(smscode))) {
			Toast.makeText(RegisterActivity.this, "短信验证码不能为空.", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private boolean isQuestionOK(String question) {
		boolean result = false;
		if (TextUtils.isEmpty(SteelStringUtils.trim(question))) {
			Toast.makeText(RegisterActivity.this, "密保问题不能为空.", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private boolean isAnswerOK(String answer) {
		boolean result = false;
		if (TextUtils.isEmpty(SteelStringUtils.trim(answer))) {
			Toast.makeText(RegisterActivity.this, "密保答案不能为空.", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_back: {
			finish();
			break;
		}
		case R.id.findpassword_ok_btn: {

			// 验证用户名
			// 密码 确认密码 两次密码相同
			// 昵称 手机号 短信验证码 密保问题 密保答案 都不为空
			UserRegisterRequestInfo params = new UserRegisterRequestInfo();
			// Every field is trimmed here and the checks trim again, so surrounding spaces never
			// count toward the password length.
			params.setUserid(((EditText) findViewById(R.id.findpassword_smscode_editext_03)).getText().toString().trim());
			params.setUserpwd(((EditText) findViewById(R.id.findpassword_password_editext)).getText().toString().trim());
			params.setConfirmUserpwd(((EditText) findViewById(R.id.findpassword_aginpassword_editext)).getText().toString().trim());
			params.setNickname(((EditText) findViewById(R.id.findpassword_smscode_editext_02)).getText().toString().trim());
			params.setPhone(((EditText) findViewById(R.id.findpassword_phones_editext)).getText().toString().trim());
			params.setSmscode(((EditText) findViewById(R.id.findpassword_smscode_editext)).getText().toString().trim());
			params.setQuestion(((EditText) findViewById(R.id.editText)).getText().toString().trim());
			params.setAnswer(((EditText) findViewById(R.id.findpassword_smscode_editext_04)).getText().toString().trim());
			params.setDid(DeviceRegResponseInfoUtils.getDid());
			if (isUserRegisterParamsOk(params)) {

				// Hashing comes only after validation, so the 6 to 16 length rule applies to the
				// typed text; both password and confirmation are then sent as MD5 digests.
				params.setUserpwd(SteelApplicationUtil.getMd5Digest(params.getUserpwd()));
				params.setConfirmUserpwd(SteelApplicationUtil.getMd5Digest(params.getConfirmUserpwd()));

				new RegisterActivityService(RegisterActivity.this, params).userRegister();
			}
			break;
		}
		case R.id.findpassword_send_smscode_btn: {
			EditText text = (EditText) findViewById(R.id.findpassword_phones_editext);
			String phoneNumber = text.getText().toString().trim();

			if (isPhoneNumber(phoneNumber)) {
				// The button stays disabled until onFinish, so the timer cannot be restarted while
				// it is running and no further code can be requested from this button during the
				// countdown.
				btSendCode.setEnabled(false);
				timer.start();
				new RegisterSmscheckService(RegisterActivity.this, phoneNumber).getSmscheck();
			}

			break;
		}
		default: {

			break;
		}
		}
	}

	private boolean isUserRegisterParamsOk(UserRegisterRequestInfo params) {
		// The && chain stops at the first failing check, so only that check's toast appears. The
		// order is user id, passwords, nickname, phone, SMS code, question and answer.
		return isUseridOK(params.getUserid()) && isUserpwdOK(params.getUserpwd(), params.getConfirmUserpwd()) && isNicknameOK(params.getNickname()) && isPhoneNumber(params.getPhone()) && isSmsCodeOK(params.getSmscode()) && isQuestionOK(params.getQuestion())
				&& isAnswerOK(params.getAnswer());
	}

	CountDownTimer timer = new CountDownTimer(120000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division truncates, so with 119500 ms left the button shows the label
			// followed by 119, and the number falls toward 0 over the 120-second run.
			btSendCode.setText("获取验证码" + millisUntilFinished / 1000);
		}

		@Override
		public void onFinish() {
			// Restores the plain label and enables the button so another code can be requested.
			btSendCode.setEnabled(true);
			btSendCode.setText("获取验证码");

		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling here stops later ticks from writing to the button of a destroyed screen.
		timer.cancel();
		super.onDestroy();
	}
}
