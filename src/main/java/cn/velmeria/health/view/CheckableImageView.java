/*
 * Keeps a checked flag and merges it into the drawable state, so a state-list image can show both
 * looks. The constructor makes the view its own click listener, so each click runs toggle, which
 * flips the flag and then calls the listener.
 */
package cn.velmeria.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * ImageView with a checked state (state_checked for its drawables); a click toggles it. The
 * listener hears each real change.
 */
public class CheckableImageView extends ImageView implements Checkable, View.OnClickListener {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            // Refreshing the drawable state calls onCreateDrawableState, which reads the new flag.
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // The flag always flips here, so the listener hears every toggle; setChecked called
        // directly never reaches the listener.
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asking for one slot more than the caller needs leaves room to merge state_checked into
        // the array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
