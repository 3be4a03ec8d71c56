/*
 * Shows a four-page image intro with a radio group that marks the current page. All page views are
 * inflated up front and held in an array, and the pager adapter adds and removes those same views.
 * Only the last page shows a "go" view. Tapping it opens HncatvActivity and stores the flag
 * demonstrate_activity_has_started in the "activity_demonstrate" preferences.
 */
package com.poly.hncatv.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.poly.hncatv.app.R;

import java.io.InputStream;

public class DemonstrateActivity extends FragmentActivity {
	
	public static final String TAG = DemonstrateActivity.class.getSimpleName();
	private View goView;
	private ViewPager viewPager;
	/**
	 * The number of pages comes from this array, and each page shows the image at the same index.
	 */
	private int[] imageIds = new int[] {R.drawable.bootpage01, R.drawable.bootpage02, R.drawable.bootpage03, R.drawable.bootpage04};
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demonstrate);
		initView();
	}

	private void initView() {
		initViewPager();
		initRadioGroup();
		initNextButton();
	}
	
	private void initNextButton() {
	}

	private void initRadioGroup() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// The radio group's child at each index stands for the page with that index, so the group
		// needs at least as many children as there are pages.
		setChecked(0);
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.ViewPager);
		viewPager.setAdapter(new MyPagerAdapter(getPagerView()));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	private View[] getPagerView() {
		View[] views = new View[imageIds.length];
		for (int i = 0; i < views.length; i++) {
			View pagerView = getLayoutInflater().inflate(R.layout.pager_view, null);
			if (i == 0) {
				// Only the first page gets explicit options, which use its own image as the
				// placeholder and cache it on disk and in memory. The other pages pass null
				// options to the loader.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bootpage01)
				.showImageForEmptyUri(R.drawable.bootpage01)
				.showImageOnFail(R.drawable.bootpage01)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.considerExifParams(true)
				.build();
				ImageView imageView = (ImageView) pagerView.findViewById(R.id.ImageView_image);
				ImageLoader.getInstance().displayImage("drawable://" + imageIds[0], imageView, options, null);
			} else {
				ImageView imageView = (ImageView) pagerView.findViewById(R.id.ImageView_image);
				ImageLoader.getInstance().displayImage("drawable://" + imageIds[i], imageView, null, null);
			}
			views[i] = pagerView;
			// Only the last page shows the go view and gets the click listener.
			if (i == views.length - 1) {
				pagerView.findViewById(R.id.go).setVisibility(View.VISIBLE);
				pagerView.findViewById(R.id.go).setOnClickListener(new MyOnClickListener());
			}
		}
		return views;
	}
	
	
	private Drawable getBackgroundDrawable(int i) {
		Drawable drawable = null;
		InputStream is = null;
		try {
			is = getResources().openRawResource(imageIds[i]);
			drawable = PictureDrawable.createFromStream(is, null);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return drawable;
	}

	class MyPagerAdapter extends PagerAdapter {

		private View[] views;
		
		public MyPagerAdapter(View[] views) {
			this.views = views;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// instantiateItem returns the page view itself, which is why isViewFromObject can
			// compare the two by identity.
			container.addView(views[position]);
			return views[position];
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views[position]);
		}
		
		@Override
		public int getCount() {
			return views.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
	
	class MyOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		
		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			// Keeps the indicator in step with swipes by checking the radio button at the same
			// index.
			setChecked(position);
		}
	}
	
	private void setChecked(int position) {
		RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
		radioButton.setChecked(true);
	}
	
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Opens the main screen and finishes this one, then saves the flag. commit writes it
			// before the method returns.
			startHncatvActivity();
			savePreferences();
		}

		private void savePreferences() {
			SharedPreferences.Editor editor = getSharedPreferences("activity_demonstrate", Context.MODE_PRIVATE).edit();
			editor.putBoolean("demonstrate_activity_has_started", true);
			editor.commit();
		}

		private void startAnimation(final View view) {
			// Slides the view up by its own height in 200 ms. It then drops the view from there to
			// its height plus its screen y in 300 ms, and finally opens the main screen, saves the
			// flag and finishes.
			TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f, -view.getHeight());
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					int[] position = new int[2];
					view.getLocationOnScreen(position);
					int x = position[0];
					int y = position[1];
					TranslateAnimation translateAnimation2 = new TranslateAnimation(0f, 0f, -view.getHeight(), view.getHeight() + y);
					translateAnimation2.setDuration(300l);
					translateAnimation2.setInterpolator(new AccelerateInterpolator());
					translateAnimation2.setFillAfter(true);
					translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							startHncatvActivity();
							savePreferences();
							DemonstrateActivity.this.finish();
						}
					});
					view.startAnimation(translateAnimation2);
				}
			});
			translateAnimation.setDuration(200l);
			translateAnimation.setFillAfter(true);
			translateAnimation.setInterpolator(new DecelerateInterpolator());
			view.startAnimation(translateAnimation);
		}

		private void startHncatvActivity() {
			Intent intent = new Intent(DemonstrateActivity.this, HncatvActivity.class);
			startActivity(intent);
			// Finishing here means Back does not return to the intro.
			DemonstrateActivity.this.finish();
		}
	}
}
