/*
 * A RadioButton that is clickable by default and whose Drawable setter always installs an empty
 * drawable, so no button graphic is drawn through that path.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 有2种状态，点击（选中状态）和未点击（未选中状态）
 */
public class RadioText extends RadioButton {

    public RadioText(Context context) {
        this(context, null);
    }

    public RadioText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //默认状态可点击
        setClickable(true);
    }

    /**
     * 设置点击的图片资源
     * @param resid
     */
    @Override
    @Deprecated
    public void setButtonDrawable(int resid) {
        super.setButtonDrawable(resid);
    }

    /**
     * 设置RadioText显示默认的显示图片
     * @param drawable
     */
    @Override
    @Deprecated
    public void setButtonDrawable(Drawable drawable) {
        // The passed drawable is ignored. A BitmapDrawable with no bitmap draws nothing, leaving
        // only the text and background.
        Drawable d = new BitmapDrawable();
        super.setButtonDrawable(d);
    }
}
