package cn.velmeria.health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * One of the doctor detail page's inquiry functions (registration, picture-text, video, phone): a
 * title over a content line (the price or a state text). It can be switched on or off (an off
 * function takes no clicks) and shows whether it is the selected one.
 */
public class DoctorDetailFunctionView extends LinearLayout {

    private final TextView titleView;
    private final TextView contentView;
    private boolean functionSelect;

    public DoctorDetailFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        // The layout's android:text is the title until the page sets one.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        addView(titleView);
        addView(contentView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public String getContent() {
        return contentView.getText().toString();
    }

    /** The price per inquiry, shown as the content. */
    public void setPrice(float price) {
        setContent(getContext().getString(R.string.doctor_detail_function_price, price));
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setContentColor(String color) {
        contentView.setTextColor(Color.parseColor(color));
    }

    /** On: the function can be chosen; off: it is greyed and takes no clicks. */
    public void setFunctionState(boolean enable) {
        setEnabled(enable);
        setClickable(enable);
    }

    public void setFunctionSelect(boolean select) {
        functionSelect = select;
        setSelected(select);
    }

    public boolean isFunctionSelect() {
        return functionSelect;
    }
}
