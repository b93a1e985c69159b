package cn.velmeria.health.customView;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.health.adapter.CommonPicBrowsePagerAdapter;

/**
 * The picture browser's pager: a ViewPager that takes a CommonPicBrowsePagerAdapter and reports a
 * page change with both the page now selected and the page selected before.
 */
public class CommonPicBrowseViewPager extends ViewPager {

	public interface OnPageChangeListener {
		/**
		 * position is the page now selected, lastPosition the one selected before.
		 */
		void onPageSelected(int position, int lastPosition);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageScrollStateChanged(int state);
	}

	private PagerAdapter pendingAdapter;

	public CommonPicBrowseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(CommonPicBrowsePagerAdapter adapter) {
		final AdapterBridge bridge = new AdapterBridge(adapter);
		adapter.setDataSetObserver(new CommonPicBrowsePagerAdapter.DataSetObserver() {
			@Override
			public void onDataSetChanged() {
				bridge.notifyDataSetChanged();
			}
		});
		// The picture screens hand their adapter over in onCreate, before their pictures are read,
		// so the count is first asked for once the pager is attached or a page is selected.
		if (getWindowToken() == null) {
			pendingAdapter = bridge;
		} else {
			super.setAdapter(bridge);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		setPendingAdapter();
		super.setCurrentItem(item);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setPendingAdapter();
	}

	private void setPendingAdapter() {
		if (pendingAdapter != null) {
			PagerAdapter adapter = pendingAdapter;
			pendingAdapter = null;
			super.setAdapter(adapter);
		}
	}

	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int lastPosition = getCurrentItem();

			@Override
			public void onPageSelected(int position) {
				int last = lastPosition;
				lastPosition = position;
				listener.onPageSelected(position, last);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}

	/**
	 * Passes every pager call on to the picture adapter.
	 */
	private static class AdapterBridge extends PagerAdapter {
		private final CommonPicBrowsePagerAdapter adapter;

		AdapterBridge(CommonPicBrowsePagerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return adapter.isViewFromObject(view, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return adapter.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			adapter.destroyItem(container, position, object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			adapter.startUpdate(container);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			adapter.setPrimaryItem(container, position, object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			adapter.finishUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			return adapter.getItemPosition(object);
		}

		@Override
		public Parcelable saveState() {
			return adapter.saveState();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			adapter.restoreState(state, loader);
		}
	}
}
