package com.velmerex.support.utils;

import android.view.View;

import java.util.LinkedList;

/**
 * Helper for recycling views.
 */
public class ViewRecycleBin {
	static final String TAG = "ViewRecycleBin";

	public static final int DEFAULT_MAX_SCRAP = 50;
	/**
	 * Kept oldest first, so eviction and trimming always drop from the head.
	 */
	private LinkedList<View> scrapViews;
	private int maxScrap;

	/**
	 * Constructs new ViewRecycleBin with specified number of scrap views.
	 * 
	 * 
	 * @param maxScrap
	 *            Keeps at most specified number of scrap views.
	 */
	public ViewRecycleBin(int maxScrap) {
		if (maxScrap < 1) {
			throw new IllegalArgumentException(
					"Must have at least one scrap space.");
		}

		scrapViews = new LinkedList<View>();
		this.maxScrap = maxScrap;
	}

	/**
	 * Constructs new ViewRecycleBin,setting the number of scrap views to
	 * {@link #DEFAULT_MAX_SCRAP}
	 */
	public ViewRecycleBin() {
		this(DEFAULT_MAX_SCRAP);
	}

	/**
	 * Returns the maximum number of scrap views can be potentially cached by
	 * this recycle bin.
	 * 
	 * @return The maximum number of scrap views that can be cached by this
	 *         recycle bin.
	 */
	public int getMaxScrap() {
		return maxScrap;
	}

	public void setMaxScrap(int maxScrap) {
		if (maxScrap == this.maxScrap) {
			return;
		}

		if (maxScrap < 1) {
			throw new IllegalArgumentException(
					"Must have at least one scrap space.");
		}

		this.maxScrap = maxScrap;
		
		final LinkedList<View> scrap = this.scrapViews ;
		
		// Shrinking the limit drops the oldest views until the size fits.
		while(scrap.size() > maxScrap){
			scrap.removeFirst() ;
		}
	}

	/**
	 * Scraps a {@link View} to be returned later. The target view must not be
	 * added to parent container before being scrapped.
	 * 
	 * @param view
	 *            The view to be scrapped.
	 */
	public void addScrapView(View view) {

		// The view is in use.
		if (view.getParent() != null) {
			throw new IllegalStateException(
					"Target view is in use.You must remove the view:ViewGroup.removeView(view).");
		}

		// already scrapped
		final LinkedList<View> scrap = this.scrapViews;
		// Adding the same view twice keeps one entry in its original place.
		if (scrap.contains(view)) {
			return;
		}

		// A full bin evicts the oldest view so the newest scrap is kept.
		if (scrap.size() == maxScrap) {
			scrap.removeFirst();// remove the oldest scrap view.
		}

		scrap.addLast(view);
	}

	/**
	 * Returns a scrapped view,will be null if no scrap views available.
	 */
	public View getScrapView() {
		final LinkedList<View> scrap = this.scrapViews;

		if (scrap.isEmpty()) {
			return null;
		}

		View target = null;

		// Views that gained a parent since being scrapped are discarded, not returned. If every
		// remaining view has a parent, the bin ends empty and null is returned.
		for (;;) {
			target = scrap.removeFirst();

			if (target.getParent() == null) {
				return target;
			} else if (scrap.isEmpty()) {
				return null;
			}
		}
	}

	/**
	 * Clears this ViewRecycleBin,remove all the cached scrap views.
	 */
	public void clear() {
		scrapViews.clear();
	}
}
