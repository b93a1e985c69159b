/*
 * Builds a vertical item in code: an icon frame with a small dot in its top-right corner, and a
 * text below it, filled from the tabItemIcon, tabItemText and tabItemTextColor attributes. A click
 * asks the delegate whether the change is allowed and tells it only if so. The click itself never
 * changes the selected flag; the owner sets it through setItemSelected. The fragment class is only
 * stored here for the owner to read.
 */
package cn.velmeria.health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * 底部导航栏的一个选项：图标、文字和红点，并记着它显示的 Fragment。点击时先问代理能否切换，能则通知代理。
 */
public class TabItemView extends LinearLayout implements View.OnClickListener {

    /**
     * 选项状态改变的代理
     */
    public interface OnTabItemStateWillChangeDelegate {
        /**
         * 是否允许切换到该选项
         */
        boolean shouldChangeTabItemState(TabItemView tabItemView);

        /**
         * 选项已被点击切换
         */
        void onTabItemStatChanged(TabItemView tabItemView);
    }

    private ImageView iconView;
    private TextView textView;
    private View dotView;
    private boolean itemSelected;
    /**
     * Stored for the owner; nothing in this view uses it.
     */
    private Class<? extends Fragment> fragmentClass;
    private OnTabItemStateWillChangeDelegate delegate;

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        FrameLayout iconFrame = new FrameLayout(context);
        iconView = new ImageView(context);
        iconFrame.addView(iconView, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        dotView = new View(context);
        dotView.setBackgroundResource(R.drawable.tab_item_dot);
        dotView.setVisibility(GONE);
        // The dot starts gone and is shown through setDotVisibily. It sits 8dp square at the
        // frame's top right, over the 24dp centered icon in a 32 by 28dp frame.
        iconFrame.addView(dotView, new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.RIGHT));
        addView(iconFrame, new LayoutParams(dp(32), dp(28)));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabItemView);
        Drawable icon = a.getDrawable(R.styleable.TabItemView_tabItemIcon);
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
        textView.setText(a.getString(R.styleable.TabItemView_tabItemText));
        // Without this attribute the text keeps its default color. A color state list here can
        // change with the selected state.
        if (a.hasValue(R.styleable.TabItemView_tabItemTextColor)) {
            textView.setTextColor(a.getColorStateList(R.styleable.TabItemView_tabItemTextColor));
        }
        a.recycle();

        setOnClickListener(this);
    }

    private int dp(int value) {
        // Converts dp to pixels for this screen: 24dp is 48px at density 2, and the int cast drops
        // any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        // With no delegate, or a refusal, the click does nothing.
        if (delegate != null && delegate.shouldChangeTabItemState(this)) {
            delegate.onTabItemStatChanged(this);
        }
    }

    public void setDelegate(OnTabItemStateWillChangeDelegate delegate) {
        this.delegate = delegate;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public void setFragmentClass(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public boolean isItemSelected() {
        return itemSelected;
    }

    /**
     * itemSelected mirrors the view's selected state and is read back through isItemSelected.
     */
    public void setItemSelected(boolean selected) {
        itemSelected = selected;
        // 图标与文字以选中状态显示不同的颜色
        setSelected(selected);
    }

    public void setDotVisibily(boolean visible) {
        dotView.setVisibility(visible ? VISIBLE : GONE);
    }
}
