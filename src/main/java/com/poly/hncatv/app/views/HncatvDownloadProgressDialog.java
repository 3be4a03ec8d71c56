/*
 * Progress dialog that carries the RequestHandle of an async HTTP request, so code holding the
 * dialog can reach the running request through it.
 */
package com.poly.hncatv.app.views;

import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.RequestHandle;

public class HncatvDownloadProgressDialog extends ProgressDialog {

	private RequestHandle requestHandle;

	public HncatvDownloadProgressDialog(Context context) {
		super(context);
	}

	public RequestHandle getRequestHandle() {
		return requestHandle;
	}

	public void setRequestHandle(RequestHandle requestHandle) {
		this.requestHandle = requestHandle;
	}
}
