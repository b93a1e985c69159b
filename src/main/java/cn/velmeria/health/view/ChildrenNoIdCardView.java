package cn.velmeria.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * The "the child has no ID card yet" switch of the family archive forms: a check box with its tip;
 * tapping anywhere on it toggles it and the listener hears the new state.
 */
public class ChildrenNoIdCardView extends LinearLayout implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    private final CheckableImageView checkView;
    private final TextView tipView;
    private OnCheckedChangeListener listener;

    public ChildrenNoIdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        checkView = new CheckableImageView(context);
        checkView.setImageResource(R.drawable.bg_children_no_id_card_check);
        checkView.setClickable(false);
        tipView = new TextView(context);
        tipView.setText(R.string.custom_view_registration_child_info_idCard_hint);
        addView(checkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setCheckTipText(String text) {
        tipView.setText(text);
    }

    /** Sets the state; the listener hears it when it changed. */
    public void setCheckState(boolean checked) {
        if (checkView.isChecked() != checked) {
            checkView.setChecked(checked);
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    public boolean isCheck() {
        return checkView.isChecked();
    }

    @Override
    public void onClick(View v) {
        setCheckState(!isCheck());
    }
}
