/*
 * Splash screen that first checks for an app upgrade, then fetches boot info and shows its image
 * before moving on. onCreate posts the upgrade check 500 ms later, and the public handle* methods
 * receive its outcome. The new-version and failed outcomes, declining a compatible upgrade, and
 * returning from a cancelled install all lead to bootInfo(). The boot-info response is saved with
 * SteelObjectUtil under "bootinfo" plus the device id; that copy sets the infovsn of the next
 * request and supplies the fallback image when a request fails. Whether the image loads or fails,
 * BootinfoImageLoadingListener schedules startHomeActivity, which opens the next screen and
 * finishes this one.
 */
package com.poly.hncatv.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.AppUpgradeRequestInfo;
import com.poly.hncatv.app.beans.BootInfoRequestInfo;
import com.poly.hncatv.app.beans.BootInfoResponseInfo;
import com.poly.hncatv.app.beans.BootInfoResponseListItem;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.business.MainActivityService01;
import com.poly.hncatv.app.business.MainActivityService02;
import com.poly.hncatv.app.business.MainActivityService03;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;

public class MainActivity extends BaseMainActivity {
	/**
	 * Splash image that every boot-info display targets; it is bound once in initView(), so it
	 * must be set before any displayImage call.
	 */
	private ImageView imageView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled install (request code INSTALL_APK) resumes normal startup by fetching boot
		// info; other request codes and results do nothing here.
		if (requestCode == HncatvConstant.INSTALL_APK) {
			if (resultCode == RESULT_CANCELED) {
				bootInfo();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HncatvUserUtils.userLoginTimeout();
		setContentView(R.layout.activity_main);

		initView();

		// initView() runs first, so imageView is ready when the upgrade chain later reaches the
		// boot-info image.
		upgradeApp();
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.splash);
	}

	private void upgradeApp() {
		// The Handler is created on the UI thread in onCreate, so the upgrade request starts on
		// that thread 500 ms after the layout is set.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new MainActivityService01(MainActivity.this, getAppUpgradeRequestInfo()).appupgrade();
			}
		}, //
		500L //
		);
	}

	/**
	 * 获取启动信息
	 * 
	 * bootinfo
	 */
	public void bootInfo() {
		// The request info is rebuilt on each call, so infovsn reflects the cache as it is at that
		// moment.
		new MainActivityService03(this, getBootInfoRequestInfo()).bootinfo();
	}

	private DisplayImageOptions getBootinfoOptions() {
		// @formatter:off
		return new DisplayImageOptions.Builder()//
				.cacheOnDisk(true)//
				.considerExifParams(true)//
				.build();
		// @formatter:on
	}

	/**
	 * Reads the URL from the boot-info response last saved for this device id. Any failure
	 * (nothing saved, wrong type, empty list, null field) is caught and yields null.
	 */
	private String getLocalBootinfoUrl() {
		String url = null;
		try {
			Object object = SteelObjectUtil.openObject(getBaseContext(), "bootinfo" + DeviceRegResponseInfoUtils.getDid());
			@SuppressWarnings({ "unchecked", "rawtypes" })
			HncatvResponse<BootInfoResponseListItem, BootInfoResponseInfo> hncatvResponse = (HncatvResponse) object;
			url = hncatvResponse.getData().getList().get(0).getUrl().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	private BootInfoRequestInfo getBootInfoRequestInfo() {
		BootInfoRequestInfo params = new BootInfoRequestInfo();
		params.setOstype(HncatvRequestParamUtils.getOstype(this));
		params.setInfovsn(getBootinfoInfovsn());
		params.setAppvsn(SteelApplicationUtil.getAppVersionName(MainActivity.this));
		params.setDid(DeviceRegResponseInfoUtils.getDid());
		return params;
	}

	/**
	 * Chooses the infovsn sent with the boot-info request, keeping the saved version only when the
	 * saved URL is a network URL whose image is still cached. Example: a cached network URL saved
	 * with infovsn "5" gives "5"; the same URL once evicted gives "0"; a non-network URL is
	 * removed from the cache and gives "0"; any exception also gives "0".
	 */
	private String getBootinfoInfovsn() {
		String infovsn = "0";
		try {
			Object object = SteelObjectUtil.openObject(MainActivity.this, "bootinfo" + DeviceRegResponseInfoUtils.getDid());
			@SuppressWarnings({ "unchecked", "rawtypes" })
			HncatvResponse<BootInfoResponseListItem, BootInfoResponseInfo> asyncResponse = (HncatvResponse) object;
			String url = asyncResponse.getData().getList().get(0).getUrl().trim();
			boolean isUrl = URLUtil.isNetworkUrl(url);
			if (isUrl) {
				if (HncatvApplicationUtils.existInCache(url)) {
					infovsn = asyncResponse.getData().getInfo().getInfovsn().trim();
				}
			} else {
				HncatvApplicationUtils.removeFromCache(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infovsn;
	}

	private AppUpgradeRequestInfo getAppUpgradeRequestInfo() {
		AppUpgradeRequestInfo params = new AppUpgradeRequestInfo();
		params.setOstype(HncatvRequestParamUtils.getOstype(this));
		params.setDid(DeviceRegResponseInfoUtils.getDid());
		params.setAppvsn(SteelApplicationUtil.getAppVersionName(MainActivity.this));
		params.setDkey(HncatvApplicationUtils.getDkey(this));
		params.setDvalue(HncatvApplicationUtils.getDvalue(this));
		return params;
	}

	/**
	 * Posts navigation after delayMillis: HncatvActivity once the demonstrate flag is set,
	 * DemonstrateActivity before that. finish() takes the splash off the back stack.
	 */
	private void startHomeActivity(long delayMillis) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDemonstrateActivityStarted()) {
					startActivity(new Intent(MainActivity.this, HncatvActivity.class));
				} else {
					startActivity(new Intent(MainActivity.this, DemonstrateActivity.class));
				}
				finish();
			}
		}, delayMillis);
	}

	private boolean isDemonstrateActivityStarted() {
		boolean demonstrateActivityStarted = false;
		try {
			// A missing preference file or key reads as false, which sends the user to
			// DemonstrateActivity.
			SharedPreferences preferences = getSharedPreferences("activity_demonstrate", Context.MODE_PRIVATE);
			demonstrateActivityStarted = preferences.getBoolean("demonstrate_activity_has_started", false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return demonstrateActivityStarted;
	}

	/**
	 * The app is already current: any downloaded upgrade package is deleted before continuing with
	 * boot info.
	 */
	public void handleAppUpgradeIsNewVersion() {
		HncatvApplicationUtils.deleteAppupgradePackage(MainActivity.this);
		bootInfo();
	}

	/**
	 * Neither back nor an outside touch can dismiss this dialog, so the only way on is OK, which
	 * starts the update through MainActivityService02. This path does not request boot info here.
	 */
	public void handleAppUpgradeForce() {
		// @formatter:off
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("强制应用升级");
		builer.setMessage(getMsg());
		builer.setPositiveButton(//
				getString(android.R.string.ok), //
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new MainActivityService02(MainActivity.this, getAppUpgradeResponseInfo()).appupdate();
					}
				});

		AlertDialog dialog = builer.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// @formatter:on
	}

	/**
	 * OK starts the update. Cancel and the back key (cancelable is true) both continue to
	 * bootInfo(). Outside touches are ignored, so the dialog never closes without one of these
	 * callbacks.
	 */
	public void handleAppUpgradeCompatible() {
		// @formatter:off
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("兼容应用升级");
		builer.setMessage(getMsg());
		builer.setPositiveButton(//
				getString(android.R.string.ok), //
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new MainActivityService02(MainActivity.this, getAppUpgradeResponseInfo()).appupdate();
					}
				});
		builer.setNegativeButton(//
				getString(android.R.string.cancel), //
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bootInfo();
					}
				});

		builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// 响应用户的 back 按钮
			@Override
			public void onCancel(DialogInterface dialog) {
				bootInfo();
			}
		});

		AlertDialog dialog = builer.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// @formatter:on
	}

	public void handleAppUpgradeFailed() {
		bootInfo();
	}

	/**
	 * The fresh response is used only if getBootInfoResponse accepts it; otherwise the cached
	 * image is shown instead.
	 */
	public void handleBootInfoSuccess(Object object) {
		HncatvResponse<BootInfoResponseListItem, BootInfoResponseInfo> bootinfoResponse = getBootInfoResponse(object);
		if (bootinfoResponse != null) {
			String url = bootinfoResponse.getData().getList().get(0)
					.getUrl().trim();
			boolean isUrl = URLUtil.isNetworkUrl(url);
			if (isUrl) {
				// The previously saved URL is read and evicted here, before saveObject below
				// overwrites the saved response; reversing the order would look up and evict the
				// new URL instead.
				HncatvApplicationUtils.removeFromCache(getLocalBootinfoUrl());
			} else {
				// 如果不是网址，就改用本地缓存的地址
				bootinfoResponse.getData().getList().get(0).setUrl(getLocalBootinfoUrl());
			}
			// The listener moves on to the next screen whether this load completes or fails.
			ImageLoader.getInstance().displayImage(
					url,//
					imageView, //
					getBootinfoOptions(),//
					new BootinfoImageLoadingListener()//
					);
			// Saves under the same per-device key that getLocalBootinfoUrl and getBootinfoInfovsn
			// read back.
			SteelObjectUtil.saveObject(MainActivity.this, bootinfoResponse, "bootinfo" + DeviceRegResponseInfoUtils.getDid());
		} else {
			handleBootInfoFailed();
		}
	}

	/**
	 * Shows the image of the last saved response, with the same listener, so navigation still
	 * follows.
	 */
	public void handleBootInfoFailed() {
		ImageLoader.getInstance().displayImage(//
				getLocalBootinfoUrl(), //
				imageView, //
				getBootinfoOptions(),//
				new BootinfoImageLoadingListener()//
				);
	}

	/**
	 * Returns the response only when the object is a HncatvResponse whose first list item has a
	 * network URL. A wrong type, empty list, null field or non-network URL gives null.
	 */
	private HncatvResponse<BootInfoResponseListItem, BootInfoResponseInfo> getBootInfoResponse(Object object) {
		try {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			HncatvResponse<BootInfoResponseListItem, BootInfoResponseInfo> bootinfoResponse = (HncatvResponse) object;
			String url = bootinfoResponse.getData().getList().get(0).getUrl().trim();
			if (URLUtil.isNetworkUrl(url)) {
				return bootinfoResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onBackPressed() {
		// Cancels every pending HTTP request, then ends the whole process with System.exit(0), not
		// just this activity.
		super.onBackPressed();
		HncatvAsyncHttpClient.cancelAllRequests(true);
		System.exit(0);
	}

	/**
	 * Drives navigation off the splash. A failed load moves on after 500 ms and a completed one
	 * after 2000 ms, so the image stays visible; start and cancel only log.
	 */
	private final class BootinfoImageLoadingListener implements ImageLoadingListener {
		private final String TAG = BootinfoImageLoadingListener.class.getSimpleName();

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			Log.d(TAG, "onLoadingStarted: onLoadingStarted");
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Log.d(TAG, "onLoadingFailed: onLoadingFailed");
			startHomeActivity(500);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			Log.d(TAG, "onLoadingComplete: onLoadingComplete");
			startHomeActivity(2000);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			Log.d(TAG, "onLoadingCancelled: onLoadingCancelled");
		}
	}
}
