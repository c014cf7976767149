/*
 * Runs the first-launch welcome: a non-cancelable WelcomeDialog, two swipeable pages in a
 * ViewPager, and a row of dots marking the current page. onCreate records in the preferences that
 * the welcome was shown and saves the device info. The pager adapter serves the prebuilt page
 * views, and the page-change listener keeps the dots in step with the selected page. A click on
 * the "lookrefermethod" view opens HomeActivity and closes this screen.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.dialog.WelcomeDialog;
import com.telvenor.ylyh.base.util.DeviceUtil;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity2 implements View.OnClickListener {

	ArrayList<View> pageViews;
	ImageView dotView;
	ImageView[] dots;
	ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		WelcomeDialog wd = new WelcomeDialog();
		wd.setCancelable(false);
		wd.show(getSupportFragmentManager(), "Welcome");
		application.preferences.markWelcomeShown();
		application.preferences.setDeviceInfo(DeviceUtil.getDeviceInfo(this));
		pageViews = new ArrayList<View>();

		pageViews.add(inflater.inflate(R.layout.welcome_item_1, null));
		pageViews.add(inflater.inflate(R.layout.welcome_item_2, null));
		// There is one dot per page; the first starts active because the pager opens on page 0.
		dots = new ImageView[pageViews.size()];
		ViewGroup main = (ViewGroup) inflater.inflate(R.layout.welcome, null);
		ViewGroup group = (ViewGroup) main.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) main.findViewById(R.id.viewPager);
		for (int i = 0; i < pageViews.size(); i++) {
			dotView = new ImageView(this);
			// The size and padding are raw pixels, not scaled for density.
			dotView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			dotView.setPadding(10, 0, 10, 0);
			dots[i] = dotView;
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.page_control_dot_active);
			} else {
				dots[i].setBackgroundResource(R.drawable.page_control_dot);
			}

			group.addView(dotView);
		}
		setContentView(main);
		viewPager.setAdapter(new WelcomePagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	final class WelcomePagerAdapter extends PagerAdapter {
		@Override
		public final int getCount() {
			return pageViews.size();
		}

		@Override
		public final boolean isViewFromObject(View view, Object obj) {

			return view == obj;
		}

		@Override
		public final int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public final void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public final Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			// The page view itself is returned as the key, which is why isViewFromObject compares
			// by identity.
			return pageViews.get(position);
		}

		@Override
		public final void finishUpdate(View container) {
		}

		@Override
		public final void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public final Parcelable saveState() {
			// Nothing is saved, so the adapter keeps no state of its own across recreation.
			return null;
		}

		@Override
		public final void startUpdate(View container) {
		}
	}

	final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public final void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public final void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public final void onPageSelected(int arg0) {
			// The loop ends with the selected dot active and every other dot inactive.
			for (int i = 0; i < dots.length; i++) {
				dots[arg0].setBackgroundResource(R.drawable.page_control_dot_active);
				if (arg0 != i) {
					dots[i].setBackgroundResource(R.drawable.page_control_dot);
				}
			}
		}

	}

	@Override
	public void onClick(View arg0) {
		int viewId = arg0.getId();
		if (viewId == R.id.lookrefermethod) {
			// The progress bar shows while HomeActivity starts; finishing removes the welcome
			// screen from the back stack.
			findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
		} else if (viewId == R.id.welcom_1) {
			// Moves from the first page to the second.
			viewPager.setCurrentItem(1);
		}
	}

}
