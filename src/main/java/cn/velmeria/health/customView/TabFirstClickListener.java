/*
 * Click handler for the indicator's first tab: switches its ViewPager to page index 0.
 */
package cn.velmeria.health.customView;

import android.view.View;

/**
 * Shows the first page of the indicator's pager.
 */
class TabFirstClickListener implements View.OnClickListener {
    private final SimpleViewPagerIndicator indicator;

    TabFirstClickListener(SimpleViewPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onClick(View v) {
        // With a null viewPager the click does nothing.
        if (indicator.viewPager != null) {
            indicator.viewPager.setCurrentItem(0);
        }
    }
}
