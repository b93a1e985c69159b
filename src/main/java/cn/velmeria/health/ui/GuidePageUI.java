/*
 * Runs a four-page intro carousel in which icons drawn over the pager in the activity layout move,
 * shrink and fade as the user swipes, so they seem to travel into matching icons inside the pages.
 * onCreate inflates the pages and sets up the adapter. The first time the window gains focus,
 * layout is finished, so the overlay icons' start points and their page-two targets are measured
 * then, and only after that is the page listener attached. The listener drives the overlay from
 * the scroll offset, lights the matching indicator dot and starts a looping animation on the last
 * page, whose check icon opens the tab screen.
 */
package cn.velmeria.health.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.ViewPagerAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.ui.tab.TabHostAct;

import java.util.ArrayList;
import java.util.List;

public class GuidePageUI extends BaseActivity implements View.OnClickListener{

	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	private List<View> pageViews;

	private ImageView heartIv;
	private ImageView liverIv;
	private ImageView constitutionIv;
	private ImageView pillIv;
	private RelativeLayout documentHideRl;

	private ImageView heartIvPage2;
	private ImageView liverIvPage2;
	private ImageView constitutionIvPage2;
	private RelativeLayout documentHideRlPage2;

	private ImageView zoomToolIv;
	private ImageView checkIv;
	/**
	 * Looping animation of the last page's zoom tool. It is kept so that selecting that page
	 * again, or onDestroy, can cancel it, since it repeats forever.
	 */
	private AnimatorSet zoomAnimator;

	//出发坐标
	float heartStartX;
	float heartStartY;
	float liverStartX;
	float liverStartY;
	float constitutionStartX;
	float constitutionStartY;
	/**
	 * The pill and the overlay document block only move vertically, so only their Y is recorded.
	 */
	float pillY;
	float documentHideY;
	//终点坐标
	float heartEndX;
	float heartEndY;
	float liverEndX;
	float liverEndY;
	float constitutionEndX;
	float constitutionEndY;
	
	private ImageView circle1Iv;
	private ImageView circle2Iv;
	private ImageView circle3Iv;
	private ImageView circle4Iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidepage_ui);

		initViews();
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	protected void onDestroy() {
		if (zoomAnimator != null) {
			zoomAnimator.cancel();
			zoomAnimator = null;
		}
		super.onDestroy();
	}

	@SuppressLint("InflateParams")
	private void initViews(){

		viewPager = (ViewPager)findViewById(R.id.activity_guidepage_ui_vp);
		// Pages must be inflated before the adapter is built and before the page-two and page-four
		// views are looked up by index below.
		addPageViews(R.layout.item_guide_viewpager_one,R.layout.item_guide_viewpager_two,R.layout.item_guide_viewpager_three,R.layout.item_guide_viewpager_four);
		heartIv = (ImageView)findViewById(R.id.activity_guidepage_ui_one_heart_iv);
		liverIv = (ImageView)findViewById(R.id.activity_guidepage_ui_one_liver_lv);
		constitutionIv = (ImageView)findViewById(R.id.activity_guidepage_ui_one_constitution_lv);
		documentHideRl = (RelativeLayout)findViewById(R.id.activity_guidepage_ui_two_document_hide_rl);
		pagerAdapter = new ViewPagerAdapter(pageViews);
		pillIv = (ImageView)findViewById(R.id.activity_guidepage_ui_pill_iv);

		circle1Iv = (ImageView)findViewById(R.id.activity_guidepage_ui_circle1_lv);
		circle2Iv = (ImageView)findViewById(R.id.activity_guidepage_ui_circle2_lv);
		circle3Iv = (ImageView)findViewById(R.id.activity_guidepage_ui_circle3_lv);
		circle4Iv = (ImageView)findViewById(R.id.activity_guidepage_ui_circle4_lv);

		heartIvPage2 = (ImageView)pageViews.get(1).findViewById(R.id.item_guide_viewpager_two_heart_iv);
		liverIvPage2 = (ImageView)pageViews.get(1).findViewById(R.id.item_guide_viewpager_two_liver_iv);
		constitutionIvPage2 = (ImageView)pageViews.get(1).findViewById(R.id.item_guide_viewpager_two_constitution_iv);
		documentHideRlPage2 = (RelativeLayout)pageViews.get(1).findViewById(R.id.item_guide_viewpager_two_document_hide_rl);

		zoomToolIv = (ImageView)pageViews.get(3).findViewById(R.id.item_guide_viewpager_four_zoomtool_iv);
		checkIv = (ImageView)pageViews.get(3).findViewById(R.id.item_guide_viewpager_four_check_iv);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Focus can be gained many times, so this flag limits measuring and listener setup to the
	 * first time, when views already have their laid-out positions.
	 */
	private boolean needsInit = true;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && needsInit) { 
			recordStartPositions();
			// The listener is attached only after positions are recorded, so onPageScrolled never
			// works from unset zero coordinates.
			viewPager.setOnPageChangeListener(new PageChangeListener());
			checkIv.setOnClickListener(this);
			needsInit = false;
		}    
	}

	@SuppressLint("InflateParams")
	private void addPageViews(int ...viewIds){

		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		for(int viewId : viewIds){
			View view = inflater.inflate(viewId, null);
			pageViews.add(view);
		}

	}

	private void recordStartPositions(){

		Rect rect = new Rect();  
		GuidePageUI.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);  
		// Top of the visible display frame, the space taken above the app. It is subtracted from
		// each window Y below so the recorded Y values leave out that offset.
		int top = rect.top;
		int location[] = new int[2];
		//记录页面一的坐标
		heartIv.getLocationInWindow(location); 
		heartStartX = location[0];
		heartStartY = location[1] - top;

		heartIvPage2.getLocationInWindow(location);
		// While page one is showing, page two is laid out one screen to the right. Subtracting the
		// display width gives where the icon sits once page two is in view; for example, window X
		// 1380 on a 1080-wide display gives 300.
		heartEndX = location[0] - getWindowManager().getDefaultDisplay().getWidth();
		heartEndY = location[1] - top ;

		liverIv.getLocationInWindow(location);
		liverStartX = location[0];
		liverStartY = location[1] - top;  

		liverIvPage2.getLocationInWindow(location);
		liverEndX = location[0] - getWindowManager().getDefaultDisplay().getWidth();
		liverEndY = location[1] - top;

		constitutionIv.getLocationInWindow(location);
		constitutionStartX = location[0];
		constitutionStartY = location[1] - top;

		constitutionIvPage2.getLocationInWindow(location);
		constitutionEndX = location[0] - getWindowManager().getDefaultDisplay().getWidth();
		constitutionEndY = location[1] - top;

		documentHideRl.getLocationInWindow(location);
		documentHideY = location[1] - top;
		pillIv.getLocationInWindow(location);
		pillY = location[1] - top;
	}
	
	@Override
	public void onClick(View view) {
		// Only checkIv is registered for clicks; finish() keeps the guide off the back stack.
		Intent intent = new Intent(this, TabHostAct.class);
		startActivity(intent);
		finish();
	}

	
	/**
	 * Resets all four dots to dark, then lights only the one for position; a value outside 0 to 3
	 * leaves every dot dark.
	 */
	private void highlightCircle(int position){
		circle1Iv.setBackgroundResource(R.drawable.ic_guidepage_small_drak_circle);
		circle2Iv.setBackgroundResource(R.drawable.ic_guidepage_small_drak_circle);
		circle3Iv.setBackgroundResource(R.drawable.ic_guidepage_small_drak_circle);
		circle4Iv.setBackgroundResource(R.drawable.ic_guidepage_small_drak_circle);
		
		switch(position){
		case 0:
			circle1Iv.setBackgroundResource(R.drawable.ic_guidepage_small_white_circle);
			break;
		case 1:
			circle2Iv.setBackgroundResource(R.drawable.ic_guidepage_small_white_circle);
			break;
		case 2:
			circle3Iv.setBackgroundResource(R.drawable.ic_guidepage_small_white_circle);
			break;
		case 3:
			circle4Iv.setBackgroundResource(R.drawable.ic_guidepage_small_white_circle);
			break;
		}
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {

			}   
		}

		@SuppressLint("NewApi") 
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			// position is the page at the left of the visible area, and positionOffset runs from 0
			// toward 1 as the next page slides in. Each case therefore animates the move out of
			// that page, and the last page has no case because nothing follows it.
			switch (position) {
			case 0:
				//显示page1初始图标
				heartIv.setVisibility(View.VISIBLE);
				liverIv.setVisibility(View.VISIBLE);
				constitutionIv.setVisibility(View.VISIBLE);
				documentHideRl.setVisibility(View.GONE);
				// Page two's own copy of the document block is shown here and swapped for the
				// overlay copy in case 1, so only one of them is visible at a time.
				documentHideRlPage2.setVisibility(View.VISIBLE);

				//scale
				if(positionOffset <= 0.7){
					// Scale follows 1 minus the offset but is no longer updated once the offset
					// passes 0.7, so it stays at its last value of 0.3 or more.
					heartIv.setScaleX(1 - positionOffset);
					heartIv.setScaleY(1 - positionOffset);
					liverIv.setScaleX(1 - positionOffset);
					liverIv.setScaleY(1 - positionOffset);
					constitutionIv.setScaleX(1 - positionOffset);
					constitutionIv.setScaleY(1 - positionOffset);
				}

				//translate
				heartIv.setX(  heartStartX + ( (heartEndX - heartStartX) * positionOffset) - (heartIv.getWidth()/2 * positionOffset) ) ;
				// Each icon moves linearly from its start point to its end point and is also
				// pulled back by half its size times the offset; for example, start X 100, end X
				// 300 and width 200 at offset 0.5 give 100 + 100 − 50 = 150.
				heartIv.setY(  heartStartY + ( (heartEndY - heartStartY) * positionOffset) - (heartIv.getHeight()/2 * positionOffset) ) ;
				liverIv.setX(  liverStartX + ( (liverEndX - liverStartX) * positionOffset) - (liverIv.getWidth()/2 * positionOffset) ) ;
				liverIv.setY(  liverStartY + ( (liverEndY - liverStartY) * positionOffset) - (liverIv.getHeight()/2 * positionOffset) ) ;
				constitutionIv.setX(  constitutionStartX + ( (constitutionEndX - constitutionStartX) * positionOffset) - (constitutionIv.getWidth()/2 * positionOffset) ) ;
				constitutionIv.setY(  constitutionStartY + ( (constitutionEndY - constitutionStartY) * positionOffset) - (constitutionIv.getHeight()/2 * positionOffset) ) ;

				//alpha
				heartIv.setAlpha( 1 - positionOffset );
				liverIv.setAlpha( 1 - positionOffset );
				constitutionIv.setAlpha( 1 - positionOffset );

				break;
			case 1:
				//隐藏page1图标
				heartIv.setVisibility(View.INVISIBLE);
				liverIv.setVisibility(View.INVISIBLE);
				constitutionIv.setVisibility(View.INVISIBLE);
				pillIv.setVisibility(View.INVISIBLE);
				//显示page2图标
				documentHideRl.setVisibility(View.VISIBLE);
				documentHideRlPage2.setVisibility(View.INVISIBLE);

				//scale
				if(positionOffset <= 0.85){
					// The overlay document shrinks until the offset reaches 0.85, rises by a
					// quarter of its height at full offset, and fades out.
					documentHideRl.setScaleX(1 - positionOffset);
					documentHideRl.setScaleY(1 - positionOffset);
				}

				//translate
				documentHideRl.setY( documentHideY - (documentHideRl.getHeight()/4 * positionOffset) );

				//alpha
				documentHideRl.setAlpha(1 - positionOffset);
				break;
			case 2:
				//隐藏page2图标
				documentHideRl.setVisibility(View.INVISIBLE);
				//显示page3图标
				pillIv.setVisibility(View.VISIBLE);

				//scale
				if(positionOffset <= 0.5){
					// The pill grows instead, by at most about 1.5 times, while it rises by its
					// own height and fades.
					pillIv.setScaleX(1 + positionOffset);
					pillIv.setScaleY(1 + positionOffset);
				}

				//translate
				pillIv.setY( pillY - pillIv.getHeight() * positionOffset );

				//alpha
				pillIv.setAlpha(1 - positionOffset);
				break;
			}
		}

		@Override
		public void onPageSelected(int selectedPosition) {
			
			highlightCircle(selectedPosition);
			
			switch(selectedPosition){
			case 3:
				// The running animation is cancelled before a new one starts, so reselecting the
				// last page does not stack a second loop on the same view.
				if (zoomAnimator != null) {
					zoomAnimator.cancel();
				}
				// The loop starts from the layout position, so each run begins in the same place
				// even if a cancelled run left the view moved. It then drifts 25 px left and 15 px
				// up and back, 500 ms each way.
				final int zoomX = zoomToolIv.getLeft();
				final int zoomY = zoomToolIv.getTop();
				ObjectAnimator translateX = ObjectAnimator.ofFloat(zoomToolIv, "X", new float[]{zoomX,zoomX - 25});  
				ObjectAnimator translateY = ObjectAnimator.ofFloat(zoomToolIv, "Y", new float[]{zoomY,zoomY - 15});  
				AnimatorSet translateXY = new AnimatorSet();  
				translateX.setRepeatCount(ValueAnimator.INFINITE);
				translateX.setRepeatMode(ValueAnimator.REVERSE);
				translateY.setRepeatCount(ValueAnimator.INFINITE);
				translateY.setRepeatMode(ValueAnimator.REVERSE);
				translateXY.playTogether(translateX,translateY);
				translateXY.setStartDelay(0);  
				translateXY.setDuration(500);  
				translateXY.start();
				zoomAnimator = translateXY;
				break;
			}

		}
	}
}
