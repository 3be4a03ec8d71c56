/*
 * Collects feedback text and a contact, either a phone number or an email. The header's confirm
 * view sends them through FeedbackActivityService as module "1", with the title taken from the
 * content and an empty contype. Nothing is sent unless both fields pass validation, and each
 * failure shows its own toast.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.FeedbackRequestInfo;
import com.poly.hncatv.app.business.FeedbackActivityService;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;

public class FeedbackActivity extends Activity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViewById(R.id.common_head_back).setOnClickListener(this);
		findViewById(R.id.content_ed);
		findViewById(R.id.contact_ed);
		findViewById(R.id.common_head2_right_llyt).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_back: {
			this.finish();
			break;
		}
		case R.id.common_head2_right_llyt: { // 确定按钮
			FeedbackRequestInfo params = new FeedbackRequestInfo();
			params.setUserid(HncatvUserUtils.getUserid());
			params.setModule("1");
			EditText content_ed = (EditText) findViewById(R.id.content_ed);
			String infoStr = content_ed.getText().toString()
					.trim();
			// The title keeps only the first 20 characters of the trimmed text, so a 25-character
			// entry gives a 20-character title. The content itself is sent whole.
			if (infoStr.length() > 20) {
				params.setTitle(((EditText) findViewById(R.id.content_ed))
						.getText().toString().trim().substring(0, 20));
			} else {
				params.setTitle(((EditText) findViewById(R.id.content_ed))
						.getText().toString().trim());
			}
			params.setContent(((EditText) findViewById(R.id.content_ed))
					.getText().toString().trim());
			params.setContype("");
			params.setContact(((EditText) findViewById(R.id.contact_ed))
					.getText().toString().trim());
			if (isFeedbackParamsOk(params)) {
				feedback(params);
			}
			break;
		}
		default:
			break;
		}
	}

	private void feedback(FeedbackRequestInfo params) {
		new FeedbackActivityService(this, params).feedback();
	}
	
	/** 
	 * 判断提交的信息
	 * 1.内容不能为空
	 * 2.联系方式不能为空并符合规定
	 * */
	private boolean isFeedbackParamsOk(FeedbackRequestInfo params) {
		// The && short-circuits, so an empty content skips the contact check and shows only one
		// toast.
		return (isContentOK(params.getContent())) && (isContactOK(params.getContact()));
	}

	/** 判断填写内容是否有问题 */
	private boolean isContentOK(String content) {
		boolean contentOK = false;
		if (TextUtils.isEmpty(SteelStringUtils.trim(content))) {
			Toast.makeText(this, "内容不能为空.", Toast.LENGTH_SHORT).show();
		} else {
			contentOK = true;
		} 
		return contentOK;
	}

	/** 判断邮箱或手机号 */
	private boolean isContactOK(String contact) {
		boolean contactOK = false;
		contact = SteelStringUtils.trim(contact);
		if (TextUtils.isEmpty(contact)) {
			Toast.makeText(this, "邮箱或手机号不能为空.", Toast.LENGTH_SHORT).show();
		} else if ((PhoneNumberUtils.isGlobalPhoneNumber(contact)) && (SteelApplicationUtil.isPhoneNumber(contact)) || (SteelApplicationUtil.isEmailAddress(contact))) {
			contactOK = true;
		} else {
			Toast.makeText(this, "邮箱或手机号格式不正确.",
					Toast.LENGTH_SHORT).show();
		}
		return contactOK;
	}

}
