package cn.velmeria.health.customView;

import android.os.Handler;
import android.os.Message;

/**
 * After the finger lifts, polls every 20 ms until the scroll position stops changing, reporting
 * each new position to the scroll view's listener.
 */
class ScrollStopHandler extends Handler {
    private final TopAdsorbentScrollView scrollView;

    ScrollStopHandler(TopAdsorbentScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg) {
        int y = scrollView.getScrollY();
        if (scrollView.scrollY != y) {
            scrollView.scrollY = y;
            sendMessageDelayed(obtainMessage(), 20);
        }
        if (scrollView.scrollListener != null) {
            scrollView.scrollListener.onScroll(y);
        }
    }
}
