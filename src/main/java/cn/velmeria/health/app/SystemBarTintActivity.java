/*
 * Tints the status bar with the action bar colour after BaseActivity's onCreate has run, and only
 * on Android 5.0 or later.
 */
package cn.velmeria.health.app;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.velmeria.health.R;

/**
 * A screen whose status bar is tinted with the action bar colour.
 */
public class SystemBarTintActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the status bar is not translucent and the
            // window draws the system bar backgrounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common_action_bar_bg));
        }
    }
}
