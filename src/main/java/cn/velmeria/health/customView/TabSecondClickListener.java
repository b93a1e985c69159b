/*
 * Click handler for the indicator's second tab: switches its ViewPager to page index 1.
 */
package cn.velmeria.health.customView;

import android.view.View;

/**
 * Shows the second page of the indicator's pager.
 */
class TabSecondClickListener implements View.OnClickListener {
    private final SimpleViewPagerIndicator indicator;

    TabSecondClickListener(SimpleViewPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onClick(View v) {
        // With a null viewPager the click does nothing.
        if (indicator.viewPager != null) {
            indicator.viewPager.setCurrentItem(1);
        }
    }
}
