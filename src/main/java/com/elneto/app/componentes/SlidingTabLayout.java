/*
 * Builds one tab view per pager page inside a horizontal strip and keeps the selection and scroll
 * position in step with the pager. It also paints the indicator under the current tab.
 * setCustomTabView must come before setViewPager, because the tabs are inflated there from the
 * stored layout and text ids. pageListener forwards page changes to selectTab, and dispatchDraw
 * reads the pager's current item on each draw to place the bar.
 */
package com.elneto.app.componentes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tab strip of a ViewPager: one tab per page, built from the custom tab layout and showing
 * the page's title. Tapping a tab selects its page, and the selected tab follows the pager, marked
 * by a bar in the colorizer's colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private final LinearLayout strip;
	private final Paint indicator = new Paint();
	private final int indicatorHeight;
	private TabColorizer colorizer;
	private int tabLayout;
	private int tabTextId;
	private ViewPager viewPager;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	};

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
		strip = new LinearLayout(context);
		// The strip is the scroll view's only child, and all the tabs go into it.
		addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		this.colorizer = colorizer;
		invalidate();
	}

	public void setCustomTabView(int layoutResId, int textViewId) {
		tabLayout = layoutResId;
		tabTextId = textViewId;
	}

	public void setViewPager(ViewPager viewPager) {
		// Switching to another pager first detaches the old one, so only one pager drives the
		// tabs.
		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(pageListener);
		}
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(pageListener);
		strip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// The pager must already have its adapter when this is called.
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = LayoutInflater.from(getContext()).inflate(tabLayout, strip, false);
			((TextView) tab.findViewById(tabTextId)).setText(adapter.getPageTitle(i));
			final int position = i;
			tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
			// Weight 1 spreads the tabs across the width when they fit, since the viewport is
			// filled.
			strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		selectTab(viewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < strip.getChildCount(); i++) {
			// Marks exactly one tab as selected, so the tab layout can style it by state.
			strip.getChildAt(i).setSelected(i == position);
		}
		View tab = strip.getChildAt(position);
		if (tab != null) {
			// Centres the tab: a 200px tab at left 500, in a 400px view, scrolls to 400.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		// Redraws so the indicator moves to the new tab.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Nothing is drawn until both a pager and a colorizer are set.
		View tab = viewPager == null ? null : strip.getChildAt(viewPager.getCurrentItem());
		if (tab != null && colorizer != null) {
			indicator.setColor(colorizer.getIndicatorColor(viewPager.getCurrentItem()));
			// The bar is indicatorHeight tall at the bottom and spans the tab, offset by the
			// strip's left edge.
			canvas.drawRect(strip.getLeft() + tab.getLeft(), getHeight() - indicatorHeight,
					strip.getLeft() + tab.getRight(), getHeight(), indicator);
		}
	}
}
