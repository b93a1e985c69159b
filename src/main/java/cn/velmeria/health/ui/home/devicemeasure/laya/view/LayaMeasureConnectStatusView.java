/*
 * A TextView that shows the meter's connection state as a string on a matching background colour.
 * The constructor starts it as DISCONNECT, and callers switch it with setConnectStatus.
 */
package cn.velmeria.health.ui.home.devicemeasure.laya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * Shows whether the LaYa meter is connected: the state's text on its colour.
 */
public class LayaMeasureConnectStatusView extends TextView {

    public enum ConnectStatus {
        CONNECTED,
        DISCONNECT
    }

    /**
     * There is only the attribute constructor, so this view is built from a layout or with
     * explicit attrs.
     */
    public LayaMeasureConnectStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setConnectStatus(ConnectStatus.DISCONNECT);
    }

    public void setConnectStatus(ConnectStatus status) {
        if (status == ConnectStatus.CONNECTED) {
            setText(R.string.laya_connect_status_connected);
            setBackgroundColor(getResources().getColor(R.color.laya_connect_status_connected));
        } else {
            setText(R.string.laya_connect_status_disconnected);
            setBackgroundColor(getResources().getColor(R.color.laya_connect_status_disconnected));
        }
    }
}
