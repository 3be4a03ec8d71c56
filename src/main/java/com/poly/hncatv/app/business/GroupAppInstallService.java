/*
 * Installs a group app for a caller. It launches the installer at once when the base class finds a
 * valid local package. Otherwise it picks a directory with enough space, downloads the package
 * into a file named by the appid, checks its MD5 against the item, and installs it.
 * DownloadFileService reports to the private mHandler, and every outcome is passed on to the
 * caller's handler: 40000207 once the installer is launched, 40000206 when the no-space dialog is
 * dismissed, DOWNLOADFILE_40000205 for a failed or mismatched download, and network and timeout
 * codes unchanged.
 */
package com.poly.hncatv.app.business;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.InterfaceService.DownloadFileService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.GroupAppResponseListItem;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.HncatvConstant;

import java.io.File;
import java.io.FileInputStream;

public class GroupAppInstallService extends BaseGroupAppInstallService {
	private static final String TAG = GroupAppInstallService.class
			.getSimpleName();

	public static final int APPINSTALL_40000206 = 40000206;// 用户取消安装应用
	public static final int APPINSTALL_40000207 = 40000207;// 发送安装应用的信号

	/**
	 * The caller's handler, which receives every outcome code listed above.
	 */
	private final Handler handler;
	/**
	 * Handed to DownloadFileService.download; this class does not show or dismiss it itself.
	 */
	private final ProgressDialog dialog;
	private final GroupAppResponseListItem info;

	private final Context context;

	/**
	 * The tag applied to the download request; it stays null unless setTag is called before
	 * install.
	 */
	private String tag;

	public GroupAppInstallService(Context context,
			GroupAppResponseListItem info,
			ProgressDialog dialog, Handler handler) {
		this.context = context;
		this.info = info;
		this.dialog = dialog;
		this.handler = handler;
	}

	public void install() {
		File file = getValidAppInstallPackage(context, info);
		if (file != null) {
			SteelApplicationUtil.installApk(context, file);
			// Sent right after the installer is launched; it does not confirm that the user
			// finished installing.
			handler.sendEmptyMessage(APPINSTALL_40000207);
		} else {
			appInstallDownload();
		}
	}

	private void appInstallDownload() {
		// A null result means the base class found no location with usable space, so the user sees
		// the no-space dialog instead.
		File dir = getApppInstallUsableSpace(context, info);
		if (dir != null) {
			downloadPackage(new File(dir, getAppid(info)));
		} else {
			showNoSpaceDialog();
		}
	}

	// 应用安装包下载
	private void downloadPackage(File file) {
		// The download result comes back to mHandler, not to the caller's handler.
		new DownloadFileService(mHandler).download(file, getAppurl(info),
				dialog).setTag(getTag());
	}

	/**
	 * Both the button and a back-press cancel send APPINSTALL_40000206, so the caller hears back
	 * either way; a touch outside does not dismiss the dialog.
	 */
	private void showNoSpaceDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(context);
		builer.setMessage(R.string.app_appupgrade_nospace_msg);
		builer.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(APPINSTALL_40000206);
			}
		});
		builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.sendEmptyMessage(APPINSTALL_40000206);
			}
		});
		AlertDialog alertDialog = builer.create();
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/*
	 * 完成了文件的下载工作
	 */
	private void handleDownloadFileSuccess(Object object) {
		try {
			File file = (File) object;
			// On a digest mismatch, the file is deleted and control falls through to the failure
			// message. A read error or a null digest also ends there, through the catch.
			String digest = SteelApplicationUtil.getMd5Digest(new FileInputStream(file));
			if (digest.equals(getMd5(info))) {
				SteelApplicationUtil.installApk(context, file);
				handler.sendEmptyMessage(APPINSTALL_40000207);
				return;
			} else {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only on a mismatch or an exception, because a successful install returns early.
		handler.sendEmptyMessage(DownloadFileService.DOWNLOADFILE_40000205);
	}

	/**
	 * Deletes the partial file when msg.obj is a File. A null or non-File obj throws and is
	 * caught. Either way, the caller receives DOWNLOADFILE_40000205.
	 */
	public void handleDownloadFileFailed(Object object) {
		try {
			File file = (File) object;
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(DownloadFileService.DOWNLOADFILE_40000205);
	}

	/**
	 * Turns DownloadFileService messages into verification, cleanup, or forwarded codes for the
	 * caller's handler.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {

				/**
				 * 应用安装包下载成功
				 */
				case DownloadFileService.DOWNLOADFILE_40000204:
					Log.d(TAG,
							"handleMessage: DownloadFileService.DOWNLOADFILE_40000204://下载成功");
					handleDownloadFileSuccess(msg.obj);
					break;

				/**
				 * 应用安装包下载失败
				 */
				case DownloadFileService.DOWNLOADFILE_40000205:
					Log.d(TAG,
							"handleMessage: DownloadFileService.DOWNLOADFILE_40000205://下载失败");
					handleDownloadFileFailed(msg.obj);
					break;

				/**
				 * 无法连接到网络
				 */
				case HncatvConstant.NETWORK_DISABLED:
					Log.d(TAG,
							"handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
					// Passed through unchanged so the caller can show its own network message.
					handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
					break;

				/**
				 * 与服务器的连接超时
				 */
				case HncatvConstant.CONNECT_TIMEOUT:
					Log.d(TAG,
							"handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
					handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * It must be set before install for the download request to carry it.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
