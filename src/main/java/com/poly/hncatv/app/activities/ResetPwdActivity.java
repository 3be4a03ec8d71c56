/*
 * Drives a password reset screen in one of two modes, chosen by an int intent extra keyed by this
 * class's simple name: SMS verification, which is the default, or security question. Each click
 * goes through onClick, which reads the visible form, runs that mode's chain of validators,
 * MD5-digests both password fields and hands the request to ResetPwdActivityService. In SMS mode
 * the send-code button first checks the phone number. It is then disabled and a two-minute
 * CountDownTimer relabels it every second and re-enables it at the end, while the code request
 * runs asynchronously. onDestroy cancels the timer.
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

import com.google.gson.reflect.TypeToken;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.ResetPwdRequestInfo;
import com.poly.hncatv.app.beans.SMSVerificationCodeRequestInfo;
import com.poly.hncatv.app.beans.SmscheckResponseInfo;
import com.poly.hncatv.app.beans.SmscheckResponseListItem;
import com.poly.hncatv.app.business.ResetPwdActivityService;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import cz.msebera.android.httpclient.Header;

public class ResetPwdActivity extends Activity implements View.OnClickListener{
	//点击后，获得短信验证码的 按钮，使用此按钮设置两分钟后，重新生效
	private Button btSendCode;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);

		findViewById(R.id.common_head_back).setOnClickListener(this);
		// A missing extra falls back to R.id.sms_verification, so only an explicit different value
		// selects the security-question form.
		int cmd = getIntent().getIntExtra(ResetPwdActivity.class.getSimpleName(), R.id.sms_verification);
		if(cmd == R.id.sms_verification) {
			findViewById(R.id.security_question).setVisibility(View.GONE);
			View smsView = findViewById(R.id.sms_verification);
			smsView.setVisibility(View.VISIBLE);

			//短信验证码
			smsView.findViewById(R.id.findpassword_smscode_editext_02);
			smsView.findViewById(R.id.findpassword_phones_editext);
			Button findpassword_send_smscode_btn =
					(Button)smsView.findViewById(R.id.findpassword_send_smscode_btn);
			smsView.findViewById(R.id.findpassword_smscode_editext);
			smsView.findViewById(R.id.findpassword_password_editext );
			smsView.findViewById(R.id.findpassword_aginpassword_editext);
			View findpassword_ok_btn =
					smsView.findViewById(R.id.findpassword_ok_btn);

			findpassword_send_smscode_btn.setOnClickListener(this);
			findpassword_ok_btn.setOnClickListener(this);
			// Kept in a field so the click handler and the timer callbacks disable, relabel and
			// re-enable the same button instance.
			btSendCode = findpassword_send_smscode_btn;
		}else {
			findViewById(R.id.sms_verification).setVisibility(View.GONE);
			View securityQuestion = findViewById(R.id.security_question);
			securityQuestion.setVisibility(View.VISIBLE);

			//密保问题
			securityQuestion.findViewById(R.id.findpassword_smscode_editext_03);
			securityQuestion.findViewById(R.id.editText);
			securityQuestion.findViewById(R.id.findpassword_smscode_editext_04);
			securityQuestion.findViewById(R.id.findpassword_password_editext_02);
			securityQuestion.findViewById(R.id.findpassword_aginpassword_editext_02);
			View findpassword_ok_btn_02 = securityQuestion.findViewById(R.id.findpassword_ok_btn_02);
			findpassword_ok_btn_02.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
			case R.id.common_head_back:{
				finish();
				break;
			}
			case R.id.findpassword_send_smscode_btn:{
				String phone = ((EditText)findViewById(R.id.findpassword_phones_editext)).getText().toString().trim();
				// isPhoneNumber shows its own toast and returns false on empty or malformed input.
				// In that case the button stays enabled and no request is sent.
				if(isPhoneNumber(phone)){
					// Disabling before the request blocks repeated taps. Only timer.onFinish
					// re-enables the button, so a failed request still waits out the full two
					// minutes.
					btSendCode.setEnabled(false);
					timer.start();
					getSMSVerificationCode(phone);
				}
				break;
			}
			case R.id.findpassword_ok_btn:{
				ResetPwdRequestInfo params = new ResetPwdRequestInfo();
				params.setUserid(((EditText) findViewById(R.id.findpassword_smscode_editext_02)).getText()
												 .toString()
												 .trim());
				params.setPhone(((EditText) findViewById(R.id.findpassword_phones_editext)).getText()
													   .toString()
													   .trim());
				params.setSmscode(((EditText) findViewById(R.id.findpassword_smscode_editext)).getText()
																.toString()
																.trim());
				params.setNewpwd(((EditText) findViewById(R.id.findpassword_password_editext)).getText()
															  .toString()
															  .trim());
				params.setConfirmNewpwd(((EditText) findViewById(R.id.findpassword_aginpassword_editext)).getText()
               													   .toString()
               													   .trim());
				// The && chain short-circuits, so only the first failing check shows a toast. The
				// order is user id, phone, SMS code, then passwords.
				if(isSMSVerificationParamsOk(params)){
					// The 6 to 16 length rule is checked on the plaintext, so digesting must come
					// after validation. Both fields are replaced, so the request object holds only
					// digests when it is sent.
					params.setNewpwd(SteelApplicationUtil.getMd5Digest(params.getNewpwd()));
					params.setConfirmNewpwd(SteelApplicationUtil.getMd5Digest(params.getConfirmNewpwd()));
					 resetPassword(params);
				}
				break;
			}
			case R.id.findpassword_ok_btn_02:{
				// This mode never sets phone or SMS code on the request; it sends question and
				// answer instead.
				ResetPwdRequestInfo params = new ResetPwdRequestInfo();
				params.setUserid(((EditText) findViewById(R.id.findpassword_smscode_editext_03)).getText()
																.toString()
																.trim());
				params.setNewpwd(((EditText) findViewById(R.id.findpassword_password_editext_02)).getText()
																 .toString()
																 .trim());
				params.setConfirmNewpwd(((EditText) findViewById(R.id.findpassword_aginpassword_editext_02)).getText()
                                                               					    .toString()
                                                               					    .trim());
				params.setQuestion(((EditText) findViewById(R.id.editText)).getText()
														   .toString()
														   .trim());
				params.setAnswer(((EditText) findViewById(R.id.findpassword_smscode_editext_04)).getText()
																	.toString()
																	.trim());
				if(isSecurityQuestionParamsOk(params)){
					params.setNewpwd(SteelApplicationUtil.getMd5Digest(params.getNewpwd()));
					params.setConfirmNewpwd(SteelApplicationUtil.getMd5Digest(params.getConfirmNewpwd()));
					resetPassword(params);
				}
				break;
			}
			default : {
				break;
			}
		}
	}


	/**
	 * Returns true only when every check passes. Each failing validator shows a toast, so the user
	 * sees exactly one message.
	 */
	private boolean isSMSVerificationParamsOk(ResetPwdRequestInfo params) {
		return isUseridOK(params.getUserid()) &&
				isPhoneNumber(params.getPhone()) &&
				isSmsCodeOK(params.getSmscode()) &&
				isNewpwdOK(params.getNewpwd(),
						   params.getConfirmNewpwd());
	}
	private boolean isSecurityQuestionParamsOk(ResetPwdRequestInfo params) {
		return isUseridOK(params.getUserid()) &&
				isQuestionOK(params.getQuestion()) &&
				isAnswerOK(params.getAnswer()) &&
				isNewpwdOK(params.getNewpwd(),
						   params.getConfirmNewpwd());
	}

	/**
	 * Returns immediately. The outcome arrives later in SmscheckAsyncHttpResponseHandler, which
	 * only shows toasts and leaves the timer running.
	 */
	private void getSMSVerificationCode(String phone) {
		HncatvHttpRequest.getSMSVerificationCode(this ,
				getSmscheckParams(phone), new SmscheckAsyncHttpResponseHandler());
	}

	private void resetPassword(ResetPwdRequestInfo params){
		new ResetPwdActivityService(this, params).resetpwd();
	}


	/**
	 * Passes the generic type of the expected response to the base handler; onSuccess casts its
	 * response argument to that same type.
	 */
	private class SmscheckAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {

		public SmscheckAsyncHttpResponseHandler() {
			super(new TypeToken<HncatvResponse<SmscheckResponseListItem, SmscheckResponseInfo>>() {}.getType());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
			super.onSuccess(statusCode, headers, rawJsonResponse, response);
			try {
				HncatvResponse<SmscheckResponseListItem, SmscheckResponseInfo> hncatvResponseInfo =
						(HncatvResponse<SmscheckResponseListItem, SmscheckResponseInfo>) response;
				// Only the exact code string "10000801" counts as success. Any other code, or a
				// null code or cast failure caught below, falls through to the failure toast.
				if (hncatvResponseInfo.getCode().equals("10000801")) {
					HncatvApplicationUtils.showToastShort(ResetPwdActivity.this, "获取短信验证码成功.");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			HncatvApplicationUtils.showToastShort(ResetPwdActivity.this, "获取短信验证码失败.");
		}


		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
			super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			// Transport or HTTP failures are reported through HncatvApplicationUtils.onFailure
			// with the same failure text used for a bad code.
			HncatvApplicationUtils.onFailure(throwable, ResetPwdActivity.this, "获取短信验证码失败.");
		}
	}


	/**
	 * The user id comes from HncatvUserUtils, not from the form's user field, and module is always
	 * 2.
	 */
	private SMSVerificationCodeRequestInfo getSmscheckParams(String cellphone) {
		SMSVerificationCodeRequestInfo smscheckRequestInfo = new SMSVerificationCodeRequestInfo();
		smscheckRequestInfo.setPhone(cellphone);
		smscheckRequestInfo.setUserid(HncatvUserUtils.getUserid());
		smscheckRequestInfo.setModule(2);
		return smscheckRequestInfo;
	}

	/**
	 * Runs for 120000 ms and ticks every 1000 ms. Created with the activity, so one timer is
	 * reused by every send-code tap.
	 */
	CountDownTimer timer = new CountDownTimer(120000, 1000){

		@Override
		public void onTick(long millis)
		{
			// Integer division shows whole seconds left; for example, 119500 ms remaining gives
			// 119 appended to the label.
			btSendCode.setText("获取验证码" + millis/1000);
		}

		@Override
		public void onFinish()
		{
			btSendCode.setEnabled(true);
			btSendCode.setText("获取验证码");
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling stops callbacks from touching btSendCode after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Both the platform's global-number check and SteelApplicationUtil.isPhoneNumber must pass.
	 * Each failing path shows one toast and returns false.
	 */
	private boolean isPhoneNumber(String cellphone){
		boolean rlt = false;
		cellphone = SteelStringUtils.trim(cellphone);
		if(TextUtils.isEmpty(cellphone)){
			Toast.makeText(this, "手机号不能为空.", Toast.LENGTH_SHORT).show();
		}else{
			if(PhoneNumberUtils.isGlobalPhoneNumber(cellphone) &&
					SteelApplicationUtil.isPhoneNumber(cellphone) ){
				rlt = true;
			}else {
				Toast.makeText(this, "手机号码格式不正确.", Toast.LENGTH_SHORT).show();
			}
		}
		return rlt;
	}


	private boolean isUseridOK(String userid){
		boolean rlt=false;
		userid = SteelStringUtils.trim(userid);
		if (TextUtils.isEmpty(userid)){
			Toast.makeText(this, "用户名不能为空.",Toast.LENGTH_SHORT).show();
		}else {
			rlt=true;
		}
		return rlt;
	}

	private boolean isSmsCodeOK(String smscode){
		boolean rlt=false;
		smscode = SteelStringUtils.trim(smscode);
		if (TextUtils.isEmpty(smscode)){
			Toast.makeText(this, "短信验证码不能为空.",Toast.LENGTH_SHORT).show();
		}else {
			rlt=true;
		}
		return rlt;
	}

	/**
	 * Checks run in this order: new password empty, confirmation empty, new length 6 to 16
	 * inclusive, confirmation length, then equality. Only the first failure shows a toast.
	 * Example: "12345" fails the length check with 5 characters; "abcdef" and "abcdeg" pass both
	 * lengths but fail equality.
	 */
	private boolean isNewpwdOK(String newpwd, String confirmNewpwd){
		boolean rlt=false;
		newpwd = SteelStringUtils.trim(newpwd);
		confirmNewpwd = SteelStringUtils.trim(confirmNewpwd);
		if (TextUtils.isEmpty(newpwd)){
			Toast.makeText(this, "密码不能为空.",Toast.LENGTH_SHORT).show();
		}else {
			if (TextUtils.isEmpty(confirmNewpwd)){
				Toast.makeText(this, "确认密码不能为空.",Toast.LENGTH_SHORT).show();
			} else {
				if (SteelStringUtils.trim(newpwd).length()<6||
					SteelStringUtils.trim(newpwd).length()>16){
					Toast.makeText(this, "密码必须为6~16位.",Toast.LENGTH_SHORT).show();
				} else {
					if (SteelStringUtils.trim(confirmNewpwd).length()<6||
							SteelStringUtils.trim(confirmNewpwd).length()>16){
						Toast.makeText(this, "确认密码必须为6~16位.",Toast.LENGTH_SHORT).show();
					} else {
						if (!SteelStringUtils.trim(newpwd).equals(SteelStringUtils.trim(confirmNewpwd))){
							Toast.makeText(this, "输入密码不一致.",Toast.LENGTH_SHORT).show();
						} else {
							rlt=true;
						}
					}
				}
			}
		}
		return rlt;
	}

	private boolean isQuestionOK(String question){
		boolean rlt=false;
		question = SteelStringUtils.trim(question);
		if (TextUtils.isEmpty(question)){
			Toast.makeText(this, "密保问题不能为空.",Toast.LENGTH_SHORT).show();
		}else {
			rlt=true;
		}
		return rlt;
	}

	private boolean isAnswerOK(String answer){
		boolean rlt=false;
		answer = SteelStringUtils.trim(answer);
		if (TextUtils.isEmpty(answer)){
			Toast.makeText(this, "密保答案不能为空.",Toast.LENGTH_SHORT).show();
		}else {
			rlt=true;
		}
		return rlt;
	}



}
