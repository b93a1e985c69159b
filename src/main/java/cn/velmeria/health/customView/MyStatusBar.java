/*
 * Gives an ImageView a minimum height equal to the system status bar, so measuring it yields at
 * least that height. The static height lookup can also be called on its own.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.reflect.Field;

import cn.velmeria.health.app.BaseActivity;

/**
 * 状态栏
 */
public class MyStatusBar extends ImageView {
    public MyStatusBar(Context context) {
        this(context, null);
    }

    public MyStatusBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyStatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        // Below API 19 the height stays 0. Otherwise the internal status_bar_height resource id is
        // read by reflection and resolved to pixels.
        int height = 0;
        if (isNeedShowStatusBar()) {
            int id = 0;
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                id = Integer.parseInt(field.get(obj).toString());
                height = context.getResources()
                        .getDimensionPixelSize(id);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in the reflection or the resource lookup falls back to 25dp
                // converted to pixels.
                height = BaseActivity.dipToPx(25);
            }
        }
        return height;
    }

    /**
     * 是否需要设置状态栏
     *
     * @return
     */
    public static boolean isNeedShowStatusBar() {
        int version = android.os.Build.VERSION.SDK_INT;
        if (version >= 19) {
            //4.4
            return true;
        }
        return false;
    }


    private int getStatusBarHeight() {
        return getStatusBarHeight(getContext());
    }

    @Override
    protected int getSuggestedMinimumHeight() {

        // Overriding the suggested minimum lets the measured height cover the status bar even when
        // no image is set.
        return getStatusBarHeight();
    }

}
