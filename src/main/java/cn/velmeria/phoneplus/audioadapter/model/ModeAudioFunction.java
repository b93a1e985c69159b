/*
 * Passes the stored parameter unchanged to AudioManager.setMode when doFunction runs, switching
 * the device audio mode.
 */
package cn.velmeria.phoneplus.audioadapter.model;

import android.media.AudioManager;

/**
 * @Description: 调用setMode方法
 */
public class ModeAudioFunction extends AudioFunction {

    public ModeAudioFunction(String name, int parm) {
        super(name, parm);
    }

    @Override
    public void doFunction(AudioConfig audioCofig, AudioManager audioManager) {
        AudioAdapter.log("doFunction--->audioManager.setMode:" + this.getParm());
        // Parm is expected to be one of the PARM_SETMODE_MODE constants, such as 2 for in call.
        audioManager.setMode(this.getParm());
    }
}
