/*
 * Lets the signed-in user bind a smart card by entering its card number and a password and
 * pressing OK. The back header finishes the screen. OK reads and trims both fields and adds the
 * current user id. It then checks the card number first and the password second, showing a toast
 * for the first problem found, and only when both pass hands the request to
 * BindingCaActivityService. The nested response handler shows a cancellable progress dialog,
 * checks that the returned area and boss fields are non-empty, and on success toasts and closes
 * the screen.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.BindCaResponseInfo;
import com.poly.hncatv.app.beans.BindCaResponseListItem;
import com.poly.hncatv.app.beans.BindCacardRequestInfo;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.business.BindingCaActivityService;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvProgressDialogUtil;
import com.poly.hncatv.app.utils.HncatvUserUtils;

/**
 * 绑定智能卡
 */
public class BindingCaActivity extends Activity implements OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById call here looks up
		// views inside it.
		setContentView(R.layout.activity_binding_ca);

		initView();
	}

	/**
	 * 初始化
	 */
	private void initView()
	{
		findViewById(R.id.common_head_back).setOnClickListener(this);
		findViewById(R.id.EditText_smartCardCode);
		findViewById(R.id.EditText_bossPassword);
		// 确定
		findViewById(R.id.Button_OK).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Only the back header and the OK button are handled; clicks from any other view id fall
		// through and do nothing.
		switch (v.getId())
		{
		case R.id.common_head_back:
			finish();
			break;
		// 确定
		case R.id.Button_OK:
			bindCacard();
			break;
		}
	}

	/** 绑定智能卡 **/
	private void bindCacard()
	{
		BindCacardRequestInfo params = new BindCacardRequestInfo();
		// Both fields are trimmed here, so a field holding only spaces becomes an empty string and
		// fails validation.
		params.setCacard(((EditText) findViewById(R.id.EditText_smartCardCode)).getText().toString().trim());
		params.setCapwd(((EditText) findViewById(R.id.EditText_bossPassword)).getText().toString().trim());
		params.setUserid(HncatvUserUtils.getUserid());
		// Each check shows its own toast, so a failed validation returns silently here and no
		// request is sent.
		if (isBindCacardParamsOk(params))
		{
			new BindingCaActivityService(this, params).bindCa();
		}
	}

	/** 绑定智能卡参数检查 **/
	private boolean isBindCacardParamsOk(BindCacardRequestInfo params)
	{
		// The && short-circuits. If the card number is empty, the password is not checked, so the
		// user sees one toast at a time.
		return isCacardOK(params.getCacard()) && isCapwdOK(params.getCapwd());
	}

	/**
	 * 智能卡号检查
	 * 
	 * @param cacard
	 *            智能卡号
	 * @return true|false;
	 */
	private boolean isCacardOK(String cacard)
	{
		boolean flag = false;
		// TextUtils.isEmpty is true for both null and a zero-length string.
		if (TextUtils.isEmpty(SteelStringUtils.trim(cacard)))
		{
			Toast.makeText(BindingCaActivity.this, "智能卡号不能为空.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			flag = true;
		}
		return flag;
	}

	/**
	 * 验证智能卡密码
	 * 
	 * @param capwd
	 *            智能卡密码
	 * @return true|false;
	 */
	private boolean isCapwdOK(String capwd)
	{
		boolean flag = false;
		if (TextUtils.isEmpty(SteelStringUtils.trim(capwd)))
		{
			Toast.makeText(BindingCaActivity.this, "智能卡密码不能为空.", Toast.LENGTH_SHORT).show();
		}
		else if (SteelStringUtils.trim(capwd).length() != 6)
		{
			Toast.makeText(BindingCaActivity.this, "智能卡密码必须为6位有效数字.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			flag = true;
		}
		return flag;
	}

	/**
	 * 绑定智能卡 异步请求
	 */
	private class BindCacardAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler
	{
		public BindCacardAsyncHttpResponseHandler()
		{
			// The anonymous TypeToken subclass keeps the full generic type
			// HncatvResponse<BindCaResponseListItem, BindCaResponseInfo> at runtime and passes it
			// to the base handler.
			super(new TypeToken<HncatvResponse<BindCaResponseListItem, BindCaResponseInfo>>()
			{
			}.getType());
		}

		@Override
		public void onStart()
		{
			super.onStart();
			// 显示进度框，取消时取消请求
			HncatvProgressDialogUtil.show(BindingCaActivity.this, "智能卡绑定中...", new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Cancelling the dialog cancels every request tagged "bindca", and the true
					// argument allows a running request to be interrupted.
					HncatvAsyncHttpClient.cancelRequestsByTAG("bindca", true);
				}
			});
		}

		@Override
		public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers,
				String rawJsonResponse, Object response)
		{
			super.onSuccess(statusCode, headers, rawJsonResponse, response);
			// A null result means the cast or the field checks in getResponse failed.
			HncatvResponse<BindCaResponseListItem, BindCaResponseInfo> bindCacardResponse = getResponse(response);
			if (bindCacardResponse != null)
			{
				HncatvApplicationUtils.showToastShort(BindingCaActivity.this, "绑定智能卡成功.");
				finish();
			}
			else
			{
				HncatvApplicationUtils.showToastShort(BindingCaActivity.this, "绑定智能卡失败.");
			}
		}

		@Override
		public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable,
				String rawJsonData, Object errorResponse)
		{
			super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			HncatvApplicationUtils.onFailure(throwable, BindingCaActivity.this, "绑定智能卡失败.");
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
			// 关闭progressDialog
			HncatvProgressDialogUtil.dismiss();
		}

		/**
		 * 数据解析，校验不通过时返回null
		 */
		private HncatvResponse<BindCaResponseListItem, BindCaResponseInfo> getResponse(Object response)
		{
			HncatvResponse<BindCaResponseListItem, BindCaResponseInfo> bindCacardResponse = null;
			try
			{
				// The unchecked cast and the getData().getInfo() chain can throw
				// ClassCastException or NullPointerException. The catch below turns both into a
				// null result.
				bindCacardResponse = (HncatvResponse<BindCaResponseListItem, BindCaResponseInfo>) response;
				BindCaResponseInfo info = bindCacardResponse.getData().getInfo();

				// 参数为空性判断
				if (SteelStringUtils.nonEmpty(info.getAreacode()) && SteelStringUtils.nonEmpty(info.getAreaname())
						&& SteelStringUtils.nonEmpty(info.getBosscode())
						&& SteelStringUtils.nonEmpty(info.getBossname()))
				{

				}
				else
				{
					// An empty area code, area name, boss code or boss name is treated as a failed
					// response by jumping to the catch.
					throw new Exception();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// This resets the value to null, so a response that was cast but failed the checks
				// is not returned as if it were valid.
				bindCacardResponse = null;
			}
			return bindCacardResponse;

		}

	}
}
