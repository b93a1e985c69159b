package cn.velmeria.health.view.appointment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * The entry line to a hospital's home page on the registration screens: the hospital's name and
 * a "home page" arrow; the screen sets the click.
 */
public class HosHomepageEntryView extends LinearLayout {

    private final TextView nameView;

    public HosHomepageEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = new TextView(context);
        TextView entryView = new TextView(context);
        entryView.setText(R.string.hos_homepage_entry);
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(entryView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHosName(String name) {
        nameView.setText(name);
    }
}
