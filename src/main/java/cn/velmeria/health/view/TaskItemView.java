/*
 * Inflates its row layout into itself and fills icon, title and description from the TaskItemView
 * attributes. It then waits for updateTask to bind an IntegralTask, which sets the points text and
 * picks the button's text, color and enabled state from the task state. The owner reads the bound
 * task back through getIntegralTask.
 */
package cn.velmeria.health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.integral.IntegralTask;

/**
 * One row of the task center: the task's icon, title and description (set in the layout), the
 * points it earns and a button whose text follows the task state: to do, collect, collected. A tap
 * on the row or the button goes to the listener with this view.
 */
public class TaskItemView extends LinearLayout {

    public interface OnTaskItemClickListener {
        void taskItemClick(TaskItemView taskItemView);
    }

    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private TextView integralView;
    private TextView stateButton;

    private IntegralTask integralTask;
    private OnTaskItemClickListener listener;

    public TaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the inflated children under this view, so findViewById finds them
        // here.
        LayoutInflater.from(context).inflate(R.layout.view_task_item, this, true);
        iconView = (ImageView) findViewById(R.id.task_item_icon);
        titleView = (TextView) findViewById(R.id.task_item_title);
        descView = (TextView) findViewById(R.id.task_item_desc);
        integralView = (TextView) findViewById(R.id.task_item_integral);
        stateButton = (TextView) findViewById(R.id.task_item_state);

        // attrs is null when the view is made in code; icon, title and description then stay as
        // inflated.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TaskItemView);
            Drawable icon = a.getDrawable(R.styleable.TaskItemView_taskIcon);
            if (icon != null) {
                iconView.setImageDrawable(icon);
            }
            titleView.setText(a.getString(R.styleable.TaskItemView_taskTitle));
            descView.setText(a.getString(R.styleable.TaskItemView_taskDesc));
            a.recycle();
        }

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to do before a task has been shown in this row.
                if (listener != null && integralTask != null) {
                    listener.taskItemClick(TaskItemView.this);
                }
            }
        };
        // The button has its own listener, so taps on it reach the owner too. While the button is
        // disabled it runs no click listener, but the row still does.
        setOnClickListener(clickListener);
        stateButton.setOnClickListener(clickListener);
    }

    public void setListener(OnTaskItemClickListener listener) {
        this.listener = listener;
    }

    public IntegralTask getIntegralTask() {
        return integralTask;
    }

    /**
     * The task must not be null. A task worth 10 points shows "+10" followed by the unit string.
     */
    public void updateTask(IntegralTask task) {
        this.integralTask = task;
        integralView.setText("+" + task.getIntegral() + getContext().getString(R.string.task_center_integral));
        // Can-collect and collected each get their own text and color, and collected also disables
        // the button. Every other state is shown as not done.
        switch (task.getTaskState()) {
            case IntegralTask.TASK_STATE_CAN_COLLECT:
                stateButton.setText(R.string.task_item_state_can_collect);
                stateButton.setTextColor(Color.parseColor("#ff8800"));
                stateButton.setEnabled(true);
                break;
            case IntegralTask.TASK_STATE_HAS_COLLECT:
                stateButton.setText(R.string.task_item_state_has_collect);
                stateButton.setTextColor(Color.parseColor("#c4c7cc"));
                stateButton.setEnabled(false);
                break;
            default:
                // The sign-in task gets its own text; any other unfinished task gets the generic
                // one.
                stateButton.setText(task.getTaskId() == IntegralTask.TASK_ID_SIGN
                        ? R.string.task_item_state_sign : R.string.task_item_state_uncompleted);
                stateButton.setTextColor(Color.parseColor("#09cc9f"));
                stateButton.setEnabled(true);
                break;
        }
    }
}
