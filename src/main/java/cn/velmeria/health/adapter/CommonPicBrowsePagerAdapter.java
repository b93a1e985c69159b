/*
 * Defines a minimal page-adapter contract for a picture browser. Subclasses supply the item count
 * and create and destroy the pages, while the update, state and position hooks default to doing
 * nothing. Change notification goes to a single observer.
 */
package cn.velmeria.health.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class CommonPicBrowsePagerAdapter {
	private DataSetObserver dataSetObserver;

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * getItemPosition returns these codes; the default of unchanged tells the host to keep the
	 * existing page.
	 */
	public static final int POSITION_UNCHANGED = -1;

	public static final int POSITION_NONE = -2;

	public void startUpdate(ViewGroup container) {
	}

	public void setPrimaryItem(ViewGroup container, int position, Object object) {
	}
	
	public abstract int getCount() ;

	public abstract void destroyItem(ViewGroup container, int position, Object object) ;

	public void finishUpdate(ViewGroup container) {
	}

	public Parcelable saveState() {
		return null;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}
	
	public void notifyDataSetChanged() {
		if (dataSetObserver != null)
			dataSetObserver.onDataSetChanged();
	}
	
	/**
	 * Only one observer is kept; setting another replaces the first, and notifying with none set
	 * does nothing.
	 */
	public void setDataSetObserver(DataSetObserver observer) {
		dataSetObserver = observer;
	}
	
	public interface DataSetObserver {
		public void onDataSetChanged();
	}
}
