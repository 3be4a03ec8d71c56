/*
 * Chooser for password recovery. Each of the two recovery buttons opens ResetPwdActivity with the
 * clicked view's id as an extra, and the back button finishes this screen.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.poly.hncatv.app.R;

/**
 * 忘记密码：选择用短信验证码或密保问题找回，ResetPwdActivity 按所选的方式重置密码。
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);

		findViewById(R.id.common_head_back).setOnClickListener(this);
		findViewById(R.id.sms_verification).setOnClickListener(this);
		findViewById(R.id.security_question).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/** 返回 */
		case R.id.common_head_back:
			finish();
			break;
		/** 短信验证码 / 密保问题: ResetPwdActivity reads the choice as its int extra. */
		case R.id.sms_verification:
		case R.id.security_question:
			Intent intent = new Intent(this, ResetPwdActivity.class);
			// The value is the clicked view's resource id, so the receiver has to compare it
			// against these same R.id constants. This screen stays on the back stack under the
			// reset page.
			intent.putExtra(ResetPwdActivity.class.getSimpleName(), view.getId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
