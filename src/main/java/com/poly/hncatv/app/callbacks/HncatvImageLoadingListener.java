/*
 * Switches a layout between a loaded image and a logo placeholder as Universal Image Loader
 * reports progress. The loaded image is shown only after a load completes. On start, failure or
 * cancel, the image is hidden and the logo is shown. Each callback changes the views of the layout
 * passed to the constructor and ignores the view argument. An exception, such as a missing view,
 * is printed and ignored.
 */
package com.poly.hncatv.app.callbacks;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.poly.hncatv.app.R;

public class HncatvImageLoadingListener implements ImageLoadingListener {

	private View layout;

	public HncatvImageLoadingListener(View layout) {
		this.layout = layout;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		try {
			layout.findViewById(R.id.ImageView_image).setVisibility(View.GONE);
			layout.findViewById(R.id.ImageView_logo)
					.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		try {
			layout.findViewById(R.id.ImageView_image).setVisibility(View.GONE);
			layout.findViewById(R.id.ImageView_logo)
					.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		try {
			// Completion is the only callback that reverses the pair, so a later start or failure
			// for the same layout hides the image again.
			layout.findViewById(R.id.ImageView_image)
					.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.ImageView_logo).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		try {
			layout.findViewById(R.id.ImageView_image).setVisibility(View.GONE);
			layout.findViewById(R.id.ImageView_logo)
					.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
