// Stand-in for the LaYa Bluetooth meter SDK (com.guijk.layasdk): one command line from the meter.
package com.guijk.layasdk;

public class LaYaCommand {
    private final String cmd;
    private final String desc;

    public LaYaCommand(String cmd, String desc) {
        this.cmd = cmd;
        this.desc = desc;
    }

    public String getCmd() {
        return cmd;
    }

    public String getDesc() {
        return desc;
    }
}
