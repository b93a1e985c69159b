/*
 * Shows two inquiry lists in a swipeable pager, with two tabs and a cursor that slides beneath
 * them. onCreate injects the annotated views first, because the pager, cursor and tab setup that
 * follows all reads those fields. The page listener moves the cursor by changing its left margin,
 * using currentPage, which only changes once a page is selected. On destroy, pay timers registered
 * under TAG are removed.
 */
package cn.velmeria.health.ui.mine.inquiry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.registration.PayTimeManager;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

public class InquiryListUI extends BaseActivity{
	public static final String TAG = "InquiryListUI";

	/**
	 * Must match the positions getItem handles: page 0 is the text-and-image list and page 1 is
	 * the video list.
	 */
	private static final int PAGE_COUNT = 2;
	
	@FindViewById(R.id.inquiry_list_video_tab)
	private TextView tabVideo;
	@FindViewById(R.id.inquiry_list_tx_img_tab)
	private TextView tabTxImg;
	@FindViewById(R.id.inquiry_list_cursor)
	private View cursorView;
	@FindViewById(R.id.inquiry_list_ViewPager)
	private ViewPager viewPager;
	
	@HApplication.Manager
	private PayTimeManager payTimeManager;
	
	private int currentPage;
	/**
	 * The cursor follows the drag. With cursor width w, swiping forward from page 0 gives 0.5w at
	 * offset 0.5. Swiping back from page 1 reports position 0, so offset 0.75 gives w - 0.25w =
	 * 0.75w. Both branches equal position*w + offset*w.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
			if (currentPage == position) {
				params.leftMargin = (int) (currentPage * cursorView.getWidth() + positionOffset * cursorView.getWidth());
			} else if(currentPage > position){
				params.leftMargin = (int) (currentPage * cursorView.getWidth() - (1 - positionOffset) * cursorView.getWidth());
			}
			cursorView.setLayoutParams(params);
		}

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
		}
	};
	private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
		@Override
		public Fragment getItem(int position) {
			// Position 1 is the video list; any other position, including 0, yields the
			// text-and-image list.
			if (position == 1) {
				return VideoInquiryFragment.newInstance();
			}
			return TxImgInquiryFragment.newInstance();
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_new_list);
		ViewInjecter.inject(this);
		initViewPager();
		initCursorWidth();
		bindTabClicks();
	}
	
	private void bindTabClicks(){
		tabVideo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		
		tabTxImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
	}
	
	private void initCursorWidth(){
		Display currentDisplay = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currentDisplay.getMetrics(dm);
		ViewGroup.LayoutParams params = cursorView.getLayoutParams();
		// Half the screen width, so the cursor covers one of the two tabs and a margin of one
		// cursor width reaches the second.
		params.width = dm.widthPixels/2;
		cursorView.setLayoutParams(params);
		
	}
	
	private void initViewPager(){
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// Added after setCurrentItem(0), so that call leaves the cursor and currentPage at their
		// defaults.
		viewPager.addOnPageChangeListener(pageChangeListener);
	}
	
	
	@Override
	protected void onDestroy() {
		// Drops timers this screen registered under TAG.
		payTimeManager.removePayTimeByTag(TAG);
		super.onDestroy();
	}

}
