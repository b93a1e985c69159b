/*
 * Shows crash text passed in the "msg" intent extra in a single TextView. The first launch sets
 * the text, and each later intent delivered to the running screen appends its message below the
 * earlier ones.
 */
package cn.velmeria.health.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;

/**
 * App崩溃界面，显示崩溃信息
 */
public class ShowExceptionUI extends BaseActivity {
    private TextView showExceptionView;

    public static void showException(Throwable exception) {
        HApplication.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_exception);
        showExceptionView = (TextView) findViewById(R.id.show_exception_view);
        showMessage(getIntent(), false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showMessage(intent, true);
    }

    /**
     * Returns without change when the intent has no "msg" extra. When appending, six line breaks
     * separate the new report from the text already shown.
     */
    private void showMessage(Intent intent, boolean append) {
        String msg = intent.getStringExtra("msg");
        if (msg == null) {
            return;
        }

        if (append) {
            showExceptionView.append("\n\n\n\n\n\n");
        }
        showExceptionView.append(msg);
    }
}
