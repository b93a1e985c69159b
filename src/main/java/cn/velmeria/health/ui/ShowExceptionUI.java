/*
 * Displays error text received in the msg extra of its intents, keeping earlier messages and
 * appending each later one below them.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;

/*** 显示错误信息的界面 */
public class ShowExceptionUI extends BaseActivity {

    private TextView messageView;

    public static void showException(Throwable throwable) {
        HApplication app = HApplication.getInstance();
        if (app != null) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_exception);
        messageView = (TextView) findViewById(R.id.show_exception_view);
        // The first message is written without a separator.
        appendMessage(getIntent(), false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        appendMessage(intent, true);
    }

    /**
     * Intents without a msg extra change nothing; appended messages are divided from earlier text
     * by six line breaks.
     */
    private void appendMessage(Intent intent, boolean isAppend) {
        String msg = intent.getStringExtra("msg");
        if (msg != null) {
            if (isAppend) {
                messageView.append("\n\n\n\n\n\n");
            }
            messageView.append(msg);
        }
    }
}
