/*
 * Shows a translucent dialog about a VIP privilege, filling its texts from the constructor
 * arguments once the layout is built in onCreate. The authorization state picks the privilege
 * title and its left icon: state 1 formats the title with the VIP info's question-add number, and
 * state 2 uses a fixed title. Any other state leaves the layout's own title and removes the left
 * icon. The close button is the only view with a click listener, and it just dismisses the dialog.
 */
package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.UserVIPInfo;

public class HealthThreeTimeAskDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView timeView;
    private TextView descView;
    private String timeText;
    private String descText;
    private Button closeButton;
    private String endDate;
    private TextView endDateText;
    private UserVIPInfo vipInfo;


    public static final int IS_AUTHORIZATION = 1;
    public static final int NO_AUTHORIZATION = 0;

    /**
     * Only 1 (IS_AUTHORIZATION) and the literal 2 change the title; 0 (NO_AUTHORIZATION) and other
     * values fall through with no icon.
     */
    private int authorizationState;
    private TextView privilegeTitleText;


    /**
     * Only stores the values, because the views do not exist until onCreate inflates the layout;
     * vipInfo is read only when the state is 1.
     */
    public HealthThreeTimeAskDialog(Context context, UserVIPInfo vipInfo, String endDate, String timeText, String descText, int authorizationState) {
        super(context, R.style.Translucent);
        this.context = context;
        this.endDate = endDate;
        this.timeText = timeText;
        this.descText = descText;
        this.vipInfo = vipInfo;
        this.authorizationState = authorizationState;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or every findViewById in it would return null.
        setContentView(R.layout.account_health_three_time_ask_dialog);
        initViews();
        setListeners();
    }

    private void initViews() {
        closeButton = (Button) findViewById(R.id.close_dialog_service);
        endDateText = (TextView) findViewById(R.id.three_time_ask_end_date_text);
        timeView = (TextView) findViewById(R.id.health_three_time_tv);
        descView = (TextView) findViewById(R.id.vip_dese);
        privilegeTitleText = (TextView) findViewById(R.id.privilege_title_text);
        endDateText.setText(endDate);
        descView.setText(descText);
        timeView.setText(timeText);

        Drawable drawable = null;
        if (authorizationState == IS_AUTHORIZATION) {
            // The string resource is a format pattern, so the question-add number fills its
            // placeholder.
            privilegeTitleText.setText(String.format(context.getResources().getString(R.string.set_three_question_iconText), vipInfo.getQuestionAddNumber()));
            drawable = context.getResources().getDrawable(R.drawable.bg_me_three_question_circular_icon);
        } else if (authorizationState == 2) {
            privilegeTitleText.setText(context.getResources().getString(R.string.ask_doctor_advanced_ask));
            drawable = context.getResources().getDrawable(R.drawable.bg_me_high_ranking_ask_circle_icon);
        }

        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first or the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        // Called even when drawable is null, which clears the left icon.
        privilegeTitleText.setCompoundDrawables(drawable, null, null, null);
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_dialog_service:
                dismiss();
                break;
            default:
                break;
        }
    }

}
