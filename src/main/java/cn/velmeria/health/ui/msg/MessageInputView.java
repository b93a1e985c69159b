/*
 * Inflates its layout into itself and routes its three buttons to one OnMessageInputListener. The
 * send button passes the trimmed text, while the picture and video buttons only signal. With no
 * listener set, every click does nothing and the typed text stays in the field.
 */
package cn.velmeria.health.ui.msg;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.velmeria.health.R;

/**
 * The input bar of a message session: a text field with a send button, a picture button and a
 * video button (enabled only while the doctor takes video). Empty text is not sent.
 */
public class MessageInputView extends LinearLayout {

    public interface OnMessageInputListener {
        void onSendText(String msgContent);

        void onSendImage();

        void onVideo();
    }

    private OnMessageInputListener listener;
    private final EditText input;
    private final View videoButton;

    public MessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // attachToRoot is true, so the layout's views become children of this bar.
        LayoutInflater.from(context).inflate(R.layout.view_message_input, this, true);
        input = (EditText) findViewById(R.id.msg_input_text);
        videoButton = findViewById(R.id.msg_input_video);
        findViewById(R.id.msg_input_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input of only whitespace trims to empty and is dropped.
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text) || listener == null) {
                    return;
                }
                // The field is cleared before the listener runs, and only when there is a listener
                // to take the text.
                input.setText("");
                listener.onSendText(text);
            }
        });
        findViewById(R.id.msg_input_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendImage();
                }
            }
        });
        videoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideo();
                }
            }
        });
        // Video starts disabled until a caller passes true to setVideoEnable.
        setVideoEnable(false);
    }

    public void setOnMessageInputListener(OnMessageInputListener listener) {
        this.listener = listener;
    }

    public void setVideoEnable(boolean enable) {
        videoButton.setEnabled(enable);
    }
}
