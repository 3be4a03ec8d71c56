/*
 * Connects a file download's callbacks to a progress dialog owned by the caller. Each call on the
 * dialog is wrapped in a try/catch that prints and swallows the error, so a dialog that can no
 * longer be shown or updated never interrupts the download. onSuccess and onFailure leave the file
 * untouched, and closing the dialog is left to onFinish or onCancel.
 */
package com.poly.hncatv.app.inherites;

import android.app.ProgressDialog;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * Downloads into the given file and drives the given progress dialog: shown on start, progress in
 * KB (the callers set the maximum to appsize / 1024), dismissed on finish and on cancel.
 */
public class HncatvFileAsyncHttpResponseHandler extends FileAsyncHttpResponseHandler {
    /**
     * Owned by the caller. This class only shows it, updates it and dismisses it.
     */
    private final ProgressDialog progressDialog;

    public HncatvFileAsyncHttpResponseHandler(File file, ProgressDialog progressDialog) {
        super(file);
        this.progressDialog = progressDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        super.onProgress(bytesWritten, totalSize);
        try {
            // Integer division turns bytes into whole KB: 1,536,000 bytes written gives 1500, and
            // any remainder under 1024 bytes is dropped.
            progressDialog.setProgress((int) (bytesWritten / 1024));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // onFinish follows both success and failure, so the dialog closes either way.
        dismiss();
    }

    @Override
    public void onCancel() {
        super.onCancel();
        dismiss();
    }

    private void dismiss() {
        try {
            // The isShowing check lets onFinish and onCancel both call this without dismissing
            // twice.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
