/*
 * A tab-bar button that inflates view_tabhost_btn into itself and keeps its child views in a
 * holder. The holder is filled only outside the layout editor, so there its fields stay null.
 * Callers set the label and icon with configInfo, toggle selection, and show either a numeric
 * badge (tip) or a dot; tipCount remembers the last numeric badge so subTip can count down from
 * it.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velmeria.health.R;

public class TabHostButton extends LinearLayout {

    /**当前tip的数量*/
    private int tipCount = 0;

    private TabHostButtonHolder viewHolder;

    public TabHostButton(Context context) {
        super(context);
        initViews();
    }

    public TabHostButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        viewHolder = new TabHostButtonHolder();
        // Inflating with this as root attaches the layout's views to this button and returns this,
        // so the lookups below search its own children.
        View parent = View.inflate(getContext(), R.layout.view_tabhost_btn, this);
        if (!isInEditMode()) {
            viewHolder.icon = (ImageView) parent.findViewById(R.id.image_view);
            viewHolder.text = (TextView) parent.findViewById(R.id.text_view);
            viewHolder.dot = parent.findViewById(R.id.dot);
            viewHolder.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            viewHolder.tip = (TextView) findViewById(R.id.tip);
            viewHolder.container = findViewById(R.id.container);
            viewHolder.honeyChange = (TextView) findViewById(R.id.honey_change);
        }
    }

    /**
     * Both arguments are resource ids: a string for the label and a drawable for the icon.
     */
    public void configInfo(int textRes, int imageRes){
        viewHolder.text.setText(textRes);
        viewHolder.icon.setImageResource(imageRes);
    }

    /**
     * btn是否处于active
     *
     * @param selected
     */
    @Override
    public void setSelected(boolean selected) {
        // Only the icon and label receive the selected state; super is not called, so this
        // layout's own selected flag never changes here.
        viewHolder.icon.setSelected(selected);
        viewHolder.text.setSelected(selected);
    }

    public TextView getTip() {
        return viewHolder.tip;
    }

    public void setTip(int count) {
        tipCount = count;
        // Zero or a negative count hides the badge; the visibility checks avoid redundant
        // setVisibility calls.
        if (count <= 0) {
            if(viewHolder.tip.getVisibility() != GONE) viewHolder.tip.setVisibility(GONE);
        } else {
            // E.g. 150 and 99 both show "99+", while 42 shows "42".
            if (count >= 99) {
                viewHolder.tip.setText("99+");
            } else {
                viewHolder.tip.setText(String.valueOf(count));
            }
            if(viewHolder.tip.getVisibility() != VISIBLE) viewHolder.tip.setVisibility(VISIBLE);
        }
    }

    public void setTip(String count) {
        // Shows the text as given and always makes the badge visible.
        if(viewHolder.tip.getVisibility() != VISIBLE) viewHolder.tip.setVisibility(VISIBLE);
        viewHolder.tip.setText(String.valueOf(count));
    }

    public void setDotVisibily(boolean visable) {
        int viewVisable = visable? View.VISIBLE:View.GONE;
        if(viewHolder.dot.getVisibility() != viewVisable) viewHolder.dot.setVisibility(viewVisable);
    }

    public void subTip(int subTip){
        // E.g. tipCount 5 and subTip 2 give setTip(3); subTip 7 stores -2 and hides the badge.
        setTip(tipCount - subTip);
    }

    public TabHostButtonHolder getViewHolder() {
        return viewHolder;
    }

    public class TabHostButtonHolder {
        public ImageView icon;
        public TextView text;
        public View dot;
        public ProgressBar progressBar;
        public TextView tip;
        public View    container;
        public TextView honeyChange;
    }

}
