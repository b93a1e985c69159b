package cn.velmeria.health.ui.msg.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * 应用内消息提示视图：应用在前台收到消息时，在界面顶部显示几秒提示
 */
public class HangupTipsView extends FrameLayout {

    /** 提示显示时长 */
    private static final long SHOW_DURATION = 3000;

    private final Activity activity;
    private final TextView tipsText;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public HangupTipsView(Activity activity) {
        super(activity);
        this.activity = activity;
        tipsText = new TextView(activity);
        tipsText.setBackgroundResource(R.color.title_bar_bg);
        tipsText.setTextColor(0xFFFFFFFF);
        tipsText.setPadding(32, 24, 32, 24);
        addView(tipsText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 显示一条消息提示，点击时执行 onClick（可为 null）
     */
    public void show(CharSequence text, View.OnClickListener onClick) {
        tipsText.setText(text);
        setOnClickListener(onClick);
        if (getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_DURATION);
    }

    /**
     * 隐藏提示
     */
    public void hide() {
        removeCallbacks(hideRunnable);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
