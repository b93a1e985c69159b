package cn.velmeria.health.customView;

/**
 * Moves the cycle view to its next image, wrapping from the last to the first, and schedules the
 * one after.
 */
class SwitchRunnable implements Runnable {
    private final FindImageCycleView cycleView;

    SwitchRunnable(FindImageCycleView cycleView) {
        this.cycleView = cycleView;
    }

    @Override
    public void run() {
        if (cycleView.viewPager == null || cycleView.items.size() < 2) {
            return;
        }
        int next = (cycleView.viewPager.getCurrentItem() + 1) % cycleView.items.size();
        cycleView.viewPager.setCurrentItem(next);
        cycleView.scheduleNext();
    }
}
