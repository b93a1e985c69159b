// Stand-in for the LaYa Bluetooth meter SDK (com.guijk.layasdk): listener.
package com.guijk.layasdk;

public interface OnReceiveLaYaCommandListener {
    void onReceiveLaYaCommand(LaYaCommand command, String param);
}
