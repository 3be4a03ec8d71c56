/*
 * Reads a QR code from camera preview frames and opens the product it names. onResume opens the
 * camera once permission is granted, and onPause releases it. hasSurface lets the camera and the
 * preview surface appear in either order, and the preview starts when both exist. Each frame is
 * decoded as it arrives until one yields text; the decoded flag then blocks further decoding and
 * reopening. The text is parsed as JSON into a GoodsDetailRequestInfo that is handed to
 * GoodsDetailActivity.
 */
package com.poly.hncatv.app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.CaListResponseListItem;
import com.poly.hncatv.app.beans.GoodsDetailRequestInfo;
import com.poly.hncatv.app.beans.ScanQRCodeResultBean;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.utils.UserObjectUtils;

/**
 * 扫一扫：decodes a QR code from the camera's preview frames. The code holds a ScanQRCodeResultBean
 * (JSON); its product opens in GoodsDetailActivity with the bound card of its bossCode, else the
 * default card.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
	/**
	 * The camera is non-null only between openCamera and closeCamera.
	 */
	private Camera camera;
	/**
	 * Lets openCamera and surfaceCreated start the preview, whichever of them runs second.
	 */
	private boolean hasSurface;
	/**
	 * Set once a code has been read and never reset, so this activity does not open the camera
	 * again.
	 */
	private boolean decoded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.common_head_back).setOnClickListener(this);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When permission is missing, onRequestPermissionsResult continues the flow: it opens the
		// camera on grant and finishes the activity on denial.
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
		} else {
			openCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every request code is handled the same way. An empty result array, as from a cancelled
		// request, counts as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			Toast.makeText(this, "无法使用相机.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Releasing the camera on pause frees it for other apps; onResume opens it again.
		closeCamera();
		super.onPause();
	}

	/**
	 * Frames arrive through the preview callback from now on; the preview itself starts once the
	 * surface exists.
	 */
	private void openCamera() {
		// Stops a second Camera.open when both onResume and the permission result call this, and
		// stops any reopening after a successful scan.
		if (camera != null || decoded) {
			return;
		}
		try {
			camera = Camera.open();
			// The callback is registered before the preview starts, so frames are delivered from
			// the very first one.
			camera.setPreviewCallback(this);
			if (hasSurface) {
				startPreview(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a camera that opened but then failed, for example in setPreviewCallback,
			// before the activity finishes.
			closeCamera();
			Toast.makeText(this, "无法打开相机.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release so that no frame reaches onPreviewFrame for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		// Frames already queued can still arrive after a decode or after the camera is closed;
		// this check drops them.
		if (decoded || camera == null) {
			return;
		}
		String text = decode(data);
		if (text != null) {
			// The flag is set before closing and navigating, so a frame arriving in between is
			// ignored.
			decoded = true;
			closeCamera();
			openGoodsDetail(text);
		}
	}

	/**
	 * The luminance (Y) plane that opens an NV21 / YUV preview frame is all the reader needs. Returns
	 * null for a frame without a readable QR code.
	 */
	private String decode(byte[] data) {
		try {
			// The frame size comes from the current preview size, and the crop rectangle covers
			// the whole frame with no horizontal flip.
			Camera.Size size = camera.getParameters().getPreviewSize();
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			// ZXing throws NotFoundException, ChecksumException or FormatException when it finds
			// no readable code. Each of these becomes null, so the next frame is tried.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			return null;
		}
	}

	private void openGoodsDetail(String text) {
		ScanQRCodeResultBean bean = null;
		try {
			// Text that is not JSON for this bean throws here, which leaves bean null and leads to
			// the rejection below.
			bean = new Gson().fromJson(SteelStringUtils.trim(text), ScanQRCodeResultBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A code without a product offering code is rejected in the same way as an unparsable one.
		if (bean == null || TextUtils.isEmpty(SteelStringUtils.trim(bean.getProductOfferingCode()))) {
			Toast.makeText(this, "无法识别的二维码.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		GoodsDetailRequestInfo goodsDetailRequestInfo = new GoodsDetailRequestInfo();
		goodsDetailRequestInfo.setUserid(HncatvUserUtils.getUserid());
		goodsDetailRequestInfo.setCacard(getCacard(bean.getBossCode()));
		goodsDetailRequestInfo.setAreaid("");
		goodsDetailRequestInfo.setSubareaid("");
		goodsDetailRequestInfo.setGoodsid(SteelStringUtils.trim(bean.getProductOfferingCode()));
		// The page tag for requests from this screen is fixed at "3", and the area ids are sent
		// blank.
		goodsDetailRequestInfo.setPagetag("3");

		Intent intent = new Intent(this, GoodsDetailActivity.class);
		// This key must match the one GoodsDetailActivity reads in initData.
		intent.putExtra(GoodsDetailRequestInfo.class.getSimpleName(), goodsDetailRequestInfo);
		startActivity(intent);
		// Finishing takes the scanner off the back stack, so pressing back on the detail page does
		// not return here.
		finish();
	}

	/**
	 * The bound card whose bosscode equals bossCode, else the default card.
	 */
	private String getCacard(String bossCode) {
		// Any exception during the lookup, such as a missing user or card list, falls through to
		// the default card.
		try {
			if (SteelStringUtils.nonEmpty(bossCode)) {
				for (CaListResponseListItem item : UserObjectUtils.getUser().getCacardList()) {
					// The first card in list order whose bosscode matches wins. The comparison is
					// case-sensitive, and bossCode is trimmed with String.trim.
					if (SteelStringUtils.trim(item.getBosscode()).equals(bossCode.trim())) {
						return SteelStringUtils.trim(item.getCacard());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return HncatvUserUtils.getDefaultCacard();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_head_back) {
			finish();
		}
	}
}
