package cn.velmeria.health.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;

/**
 * Keeps an input box above the soft keyboard: while the box has the focus and the keyboard
 * covers it, the scrolling root view is scrolled until the box's bottom (plus a margin) shows.
 * Set up with the builder calls, then {@link #monitor()}.
 */
public class KeyboardPopHelper {

    private final Activity activity;
    private EditText editText;
    private ScrollView rootView;
    private boolean monitorFocusSizeChanged;
    private int bottomMarginDp;
    private int offsetDp;

    private KeyboardPopHelper(Activity activity) {
        this.activity = activity;
    }

    public static KeyboardPopHelper instance(Activity activity) {
        return new KeyboardPopHelper(activity);
    }

    public KeyboardPopHelper bindEditText(EditText editText) {
        this.editText = editText;
        return this;
    }

    public KeyboardPopHelper bindRootView(ScrollView rootView) {
        this.rootView = rootView;
        return this;
    }

    /** Also scroll again when the focused box changes size (it grows as lines are typed). */
    public KeyboardPopHelper setMonitorFocusSizeChanged(boolean monitor) {
        this.monitorFocusSizeChanged = monitor;
        return this;
    }

    /** The room, in dp, to leave between the box and the keyboard. */
    public KeyboardPopHelper setBottomMargin(int dp) {
        this.bottomMarginDp = dp;
        return this;
    }

    /** A shift, in dp, added to every scroll. */
    public KeyboardPopHelper setOffset(int dp) {
        this.offsetDp = dp;
        return this;
    }

    public void monitor() {
        final View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastVisibleBottom;
            private int lastBoxHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                int boxHeight = editText.getHeight();
                boolean keyboardMoved = visible.bottom != lastVisibleBottom;
                boolean boxResized = monitorFocusSizeChanged && boxHeight != lastBoxHeight;
                lastVisibleBottom = visible.bottom;
                lastBoxHeight = boxHeight;
                if ((keyboardMoved || boxResized) && editText.hasFocus()) {
                    scrollToShowBox(visible.bottom);
                }
            }
        });
    }

    private void scrollToShowBox(int visibleBottom) {
        int[] location = new int[2];
        editText.getLocationOnScreen(location);
        float density = activity.getResources().getDisplayMetrics().density;
        int boxBottom = location[1] + editText.getHeight() + (int) (bottomMarginDp * density);
        int covered = boxBottom - visibleBottom;
        if (covered > 0) {
            rootView.smoothScrollBy(0, covered + (int) (offsetDp * density));
        }
    }
}
