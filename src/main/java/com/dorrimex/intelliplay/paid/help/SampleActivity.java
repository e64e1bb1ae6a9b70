/*
 * Shows the help text as swipeable pages. onCreate puts a HelpAdapter into the pager from
 * R.layout.simple_circles and then hands that pager to the circle indicator, which follows its
 * page changes. The adapter builds one centred TextView for each PAGES entry when the pager asks
 * for it and removes that view when the pager drops it, so both the page count and the text come
 * from PAGES alone.
 */
package com.dorrimex.intelliplay.paid.help;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrimex.intelliplay.paid.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Help pages shown on the first launch: one line of text per page, paged with circles below.
 * Back closes it.
 */
public class SampleActivity extends Activity {

	/**
	 * Each string is one page, so adding or removing an entry changes getCount, and with it the
	 * number of circles, with no other change.
	 */
	private static final String[] PAGES = {
			"My Songs lists the music on your phone. Use Scan Media in Settings to add new songs.",
			"Long-press a song to share it, add it to a playlist, delete it, set it as ringtone or see its details.",
			"In the player, swipe left for the next song, right for the previous one and down to close it.",
			"Turn on gestures in Settings to change songs with a shake, a wave over the phone or a tap on the table." };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_circles);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new HelpAdapter());

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The pager already has its adapter at this point, which setViewPager needs, so this call
		// must stay after setAdapter.
		indicator.setViewPager(pager);
	}

	private class HelpAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so comparing by identity is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView page = new TextView(SampleActivity.this);
			page.setText(PAGES[position]);
			page.setGravity(Gravity.CENTER);
			page.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			// This is 24 dp in pixels: density 2.0 gives 48 px on each side, and the cast
			// truncates, so density 1.5 gives 36.
			int padding = (int) (24 * getResources().getDisplayMetrics().density);
			page.setPadding(padding, padding, padding, padding);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the TextView that instantiateItem returned, so it can be removed as it is.
			container.removeView((View) object);
		}
	}
}
