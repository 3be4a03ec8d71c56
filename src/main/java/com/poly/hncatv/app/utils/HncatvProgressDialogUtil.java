/*
 * Tracks at most one progress dialog in a static field, shared by every caller in the process.
 */
package com.poly.hncatv.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * One shared, cancelable progress dialog: show replaces the one showing, dismiss closes it.
 */
public final class HncatvProgressDialogUtil {

    private static ProgressDialog progressDialog;

    private HncatvProgressDialogUtil() {
    }

    public static void show(Activity activity, CharSequence message, DialogInterface.OnCancelListener listener) {
        // The previous dialog is closed and forgotten before a new one is built for the given
        // activity.
        dismiss();
        try {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(message);
            // The back key cancels the dialog and calls listener. Touching outside does not.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(listener);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismiss() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field is cleared even if dismissing threw, so the next show starts fresh.
        progressDialog = null;
    }
}
