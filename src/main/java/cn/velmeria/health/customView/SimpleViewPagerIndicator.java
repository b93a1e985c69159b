/*
 * Shows two side-by-side text tabs and highlights one by swapping its background and text colour.
 * setTitles must run first: it sizes tabViews from the titles and builds both tabs, with the first
 * one highlighted. scroll then moves the highlight. Each tab gets a click listener constructed
 * with this indicator, and a ViewPager can be attached through setViewPager.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

public class SimpleViewPagerIndicator extends LinearLayout {
	private static final int COLOR_BLACK = 0xff000000;
	private String[] titles;
	private int tabWidth;
	ViewPager viewPager;
	/**
	 * Stays 2 until setTitles sets it to the number of titles.
	 */
	private int tabCount = 2;
	private TextView[] tabViews;



	public SimpleViewPagerIndicator(Context context) {
		this(context, null);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		tabWidth = w / tabCount;
	}

	/**
	 * Needs at least two titles, because the tabs read titles[0] and titles[1]; only those two are
	 * shown.
	 */
	public void setTitles(String[] datas) {
		this.titles = datas;
		tabCount = titles.length;
		tabViews = new TextView[tabCount];
		generateTitleView();
	}

	/**
	 * Position 0 highlights the first tab; any other position highlights the second.
	 */
	public void scroll(int position) {
		setTabBackground(position);
	}

	private void setTabBackground(int position) {
		if (position == 0) {
			tabViews[0].setBackgroundResource(R.drawable.bg_appointment_info_submit);
			tabViews[0].setTextColor(getResources().getColor(R.color.white));
			tabViews[1].setBackgroundResource(R.drawable.bg_appointment_doctor_detail_item);
			tabViews[1].setTextColor(getResources().getColor(R.color.color_knowledge_title_item_normal));
		}else {
			tabViews[1].setBackgroundResource(R.drawable.bg_appointment_info_submit);
			tabViews[1].setTextColor(getResources().getColor(R.color.white));
			tabViews[0].setBackgroundResource(R.drawable.bg_appointment_doctor_detail_item);
			tabViews[0].setTextColor(getResources().getColor(R.color.color_knowledge_title_item_normal));
		}


	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public void generateTitleView() {
		// Clears the tabs from an earlier setTitles call so that repeated calls do not stack
		// views.
		if (getChildCount() > 0)
			this.removeAllViews();
		// Each tab has weight 1 against a sum of tabCount, so two titles split the width evenly;
		// with more titles, the two tabs fill only 2 / tabCount of it.
		this.setWeightSum(tabCount);

		// 添加左侧标签
		TextView tv_first = new TextView(getContext());
		// Width 0 with weight 1 lets LinearLayout hand out the width by weight.
		LayoutParams lp_first = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		lp_first.weight = 1;
		tv_first.setBackgroundResource(R.drawable.bg_appointment_info_submit);
		tv_first.setGravity(Gravity.CENTER);
		tv_first.setTextColor(getResources().getColor(R.color.white));
		tv_first.setText(titles[0]);
		tv_first.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv_first.setLayoutParams(lp_first);
		tv_first.setOnClickListener(new TabFirstClickListener(this));
		addView(tv_first);
		// Stored so that setTabBackground can restyle this tab later.
		tabViews[0] = tv_first;
		// 添加右侧标签
		TextView tv_second = new TextView(getContext());
		LayoutParams lp_second = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		lp_second.weight = 1;
		tv_second.setBackgroundResource(R.drawable.bg_appointment_doctor_detail_item);
		tv_second.setGravity(Gravity.CENTER);
		tv_second.setTextColor(getResources().getColor(R.color.color_knowledge_title_item_normal));
		tv_second.setText(titles[1]);
		tv_second.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv_second.setLayoutParams(lp_second);
		tv_second.setOnClickListener(new TabSecondClickListener(this));
		addView(tv_second);
		tabViews[1] = tv_second;
	}
}
