package cn.velmeria.health.ui.inquiryref.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One choice header of the hot departments page (the department or the sort rule): shows the
 * chosen name, coloured while checked; a tap asks to expand it when collapsed or to collapse it
 * when expanded, and the page sets the state once its list has moved.
 */
public class HotDeptChoiceView extends TextView {

    public enum ChoiceStateEnum {
        EXPAND, COLLAPSE
    }

    public interface OnViewStateChangeListener {
        void onChanged(ChoiceStateEnum cse);
    }

    private ChoiceStateEnum state = ChoiceStateEnum.COLLAPSE;
    private OnViewStateChangeListener listener;

    public HotDeptChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setCheckState(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChanged(state == ChoiceStateEnum.EXPAND ? ChoiceStateEnum.COLLAPSE : ChoiceStateEnum.EXPAND);
                }
            }
        });
    }

    public void setOnViewStateChangeListener(OnViewStateChangeListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void setCheckState(boolean checked) {
        setTextColor(checked ? Color.parseColor("#09cc9f") : Color.parseColor("#333333"));
    }

    public void setViewState(ChoiceStateEnum state) {
        this.state = state;
    }
}
