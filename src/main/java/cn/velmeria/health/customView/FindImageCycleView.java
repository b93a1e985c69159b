/*
 * Shows a paging banner of knowledge items: each page is an AsyncImageView loading its item's
 * image, with the current title shown and one dot per item. setImageResources fills the title,
 * dots and adapter and, for more than one item, posts switchTask on the main handler after 3000
 * ms. The page listener restarts that delay whenever scrolling settles, and it moves the title and
 * the focused dot to the selected page. scheduleNext and stopCycle share the handler and the
 * paused flag, and scheduleNext always clears any pending switch first. Callers start and pause
 * cycling through startImageCycle and pushImageCycle.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.manager.SdManager;

import java.util.ArrayList;
import java.util.List;

public class FindImageCycleView extends LinearLayout {
	boolean paused;
	
	ViewPager viewPager = null;
	private ImageView dotImage = null;
	ImageView[] dotImages = null;

	List<KnowledgeItemInfo> items = new ArrayList<KnowledgeItemInfo>();
	Handler handler = new Handler();
	Runnable switchTask = new SwitchRunnable(this);
	private CyclePagerAdapter pagerAdapter;
	private TextView titleText;
	private ViewGroup dotContainer;
	private Context context;

	/**
	 * This constructor inflates nothing, so titleText, viewPager, dotContainer and context stay
	 * null; setImageResources needs the two-argument form.
	 */
	public FindImageCycleView(Context context) {
		super(context);
	}

	public FindImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this view as root attaches the layout directly, so the findViewById calls
		// on this view find its children.
		View inflate = inflater.inflate(R.layout.find_cycle_view, this);
		titleText = (TextView) inflate.findViewById(R.id.ad_view_title);
		viewPager = (ViewPager) findViewById(R.id.adv_pager);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setOnTouchListener(new CycleTouchListener(this));
		dotContainer = (ViewGroup) findViewById(R.id.viewGroup);
	}

	/** 装填图片数据 */
	public void setImageResources(List<KnowledgeItemInfo> items,
			ImageCycleViewListener imageCycleViewListener) {
		// items must hold at least one entry, since the first title is read at index 0.
		this.items = items;
		titleText.setText(items.get(0).getTitle());

		// 清除所有点
		dotContainer.removeAllViews();
		final int dotCount = items.size();
		// The array is sized to the item count even for a single item, but dots are created only
		// for two or more.
		dotImages = new ImageView[dotCount];
		// 图片不多于1张，不显示点
		if (this.items.size() > 1) {

			for (int i = 0; i < dotCount; i++) {
				dotImage = new ImageView(context);
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Left margin of 30 px between dots.
				layoutParams.leftMargin = 30;
				dotImage.setScaleType(ImageView.ScaleType.FIT_XY);
				dotImage.setLayoutParams(layoutParams);
				dotImages[i] = dotImage;

				if (i == 0) {
					dotImages[i].setBackgroundResource(R.drawable.banner_bar_focus);
				} else {
					dotImages[i].setBackgroundResource(R.drawable.banner_bar_blur);
				}
				dotContainer.addView(dotImages[i]);
			}
		}
		pagerAdapter = new CyclePagerAdapter(context, this.items,
				imageCycleViewListener);
		viewPager.setAdapter(pagerAdapter);
		// A single item never starts the timer here.
		if (dotCount > 1) {
			scheduleNext();
		}
	}

	/** 开始轮播(手动控制自动轮播与否，便于资源控制) */
	public void startImageCycle() {
		scheduleNext();
	}

	/** 暂停轮播(手动控制自动轮播与否，便于资源控制) */
	public void pushImageCycle() {
		stopCycle();
	}

	/** 图片轮播 */
	final void scheduleNext() {
		// Clearing first means repeated calls, such as one per settled scroll, restart the 3000 ms
		// delay instead of stacking posts.
		stopCycle();
		int delayTime = 3000;
		handler.postDelayed(switchTask, delayTime);
	}

	/** 停止轮播 */
	final void stopCycle() {
		paused = true;
		handler.removeCallbacks(switchTask);
	}

	/** 显示图片 */
	public void disPlayImg(AsyncImageView mImg, String iconurl) {

		// With a null or empty URL nothing is loaded and the view keeps whatever it showed before.
		if (!TextUtils.isEmpty(iconurl)) {

			String fileName = SdManager.getFileName(iconurl);
			String knowledgeImgPath = SdManager.getInstance()
					.getKnowledgeImgPath();
			// The local file is the knowledge image folder plus the name SdManager derives from
			// the URL; unlike doctor avatars, disk caching is on.
			String filePath = knowledgeImgPath + fileName;
			AsyncImageView.ImgLoadParams params = new AsyncImageView.ImgLoadParams(filePath);
			params.setLoadingDrawable(getResources().getDrawable(
					R.drawable.common_banner_default_background));
			params.setLoadfailDrawable(getResources().getDrawable(
					R.drawable.common_banner_default_background));
			params.setDiskCacheEnable(true);
			params.setDownloadHandler(new ImageDownloadHandler(this, iconurl, fileName, knowledgeImgPath));
			mImg.loadImage(params);
		}
	}

	/** 轮播控件的监听事件 */
	public static interface ImageCycleViewListener {

		/** 单击图片事件 */
		public void onImageClick(int position, View imageView);
	}

	/** 填充ViewPager的页面适配器 */
	class CyclePagerAdapter extends PagerAdapter {
		private Context context;
		private List<KnowledgeItemInfo> items = new ArrayList<KnowledgeItemInfo>();
		/**
		 * Views removed in destroyItem wait here and are reused by instantiateItem before any new
		 * view is made.
		 */
		private ArrayList<AsyncImageView> recycledViews;
		ImageCycleViewListener listener;
		public CyclePagerAdapter(Context context, List<KnowledgeItemInfo> items,
				ImageCycleViewListener listener) {
			this.context = context;
			this.items = items;
			this.listener = listener;
			recycledViews = new ArrayList<AsyncImageView>();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its view, so the two are compared by identity.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			KnowledgeItemInfo info = items.get(position);
			String url = info.getImageUrl();
			AsyncImageView iv;
			// Views come back from destroyItem for reuse, so each view gets the click listener of
			// the position it now shows.
			if(recycledViews.isEmpty()) {
				iv = new AsyncImageView(context);
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				iv.setLayoutParams(params);
			}else{
				iv = recycledViews.remove(0);
			}
			iv.setOnClickListener(new CycleItemClickListener(this, position));
			
			container.addView(iv);
			disPlayImg(iv, url);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			AsyncImageView iv = (AsyncImageView) object;
			// Detaches the page and keeps it for the next instantiateItem.
			viewPager.removeView(iv);
			recycledViews.add(iv);
		}
	}

	/** ViewPager的监听器 当ViewPager中页面的状态发生改变时调用 */
	private final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			// 滚动结束
			case 0:
				// State 0 is ViewPager.SCROLL_STATE_IDLE: once a swipe or an automatic switch
				// settles, the 3000 ms countdown starts over.
				scheduleNext();
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		// 页面选中时更新标题和圆点
		@Override
		public void onPageSelected(int position) {
			titleText.setText(items.get(position).getTitle());
			
			// Focuses the selected dot and blurs every other one, e.g. position 2 of 4 leaves dots
			// 0, 1 and 3 blurred.
			dotImages[position]
					.setBackgroundResource(R.drawable.banner_bar_focus);
			// 循环设置圆点图片
			for (int ii = 0; ii < dotImages.length; ii++) {
				if (position != ii) {
					dotImages[ii]
							.setBackgroundResource(R.drawable.banner_bar_blur);
				}
			}
		}
	}
}
