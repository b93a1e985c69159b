package cn.velmeria.phoneplus.audioadapter.model;

import android.media.AudioManager;

/**
 * @Description: 音频模块的方法
 */
public abstract class AudioFunction {
    /**
     * FORCE_DEFAULT and FORCE_NONE share 0, so a stored parameter cannot tell them apart.
     */
    public static final int FORCE_DEFAULT = 0;// Default audio routing
    public static final int FORCE_NONE = 0;// Default audio routing
    public static final int FORCE_SPEAKER = 1;// Force audio to go to speaker
    public static final int FORCE_HEADPHONES= 2;// Force audio to go to headphones
    public static final int FORCE_BT_SCO = 3;// Force audio to go to Bluetooth SCO (voice communication)
    public static final int FORCE_BT_A2DP= 4;// Force audio to go to bluetooth A2DP  (Advanced Audio Distribution Profile, high-quality stereo audio transmission)
    public static final int FORCE_WIRED_ACCESSORY = 5;// Force audio to go to wired accessory
    public static final int FORCE_BT_CAR_DOCK = 6;// Force audio to go to Bluetooth car dock
    public static final int FORCE_BT_DESK_DOCK = 7;// Force audio to go to Bluetooth desk dock
    public static final String NAME_SETFORCEUSE = "setForceUse";// set Force use type
    /**
     * These match AudioManager MODE_NORMAL, MODE_RINGTONE, MODE_IN_CALL and MODE_IN_COMMUNICATION.
     * ModeAudioFunction passes the parameter straight to setMode, so the values must stay equal.
     */
    public static final int PARM_SETMODE_MODE_NORMAL = 0;// normal mode
    public static final int PARM_SETMODE_MODE_RINGTONE = 1;// ringing
    public static final int PARM_SETMODE_MODE_IN_CALL = 2;// in a phone call
    public static final int PARM_SETMODE_MODE_IN_COMMUNICATION = 3;// communication mode, e.g. a VoIP call
    public static final String NAME_SETMODE = "setMode";// set Audio mode
    /**
     * On/off flags are carried in the int parameter as 1 for true and 0 for false.
     */
    public static final int PARM_REQUESTAUDIOFOCUS_TRUE = 1;// request audio focus
    public static final int PARM_REQUESTAUDIOFOCUS_FALSE = 0;// release audio focus
    public static final String NAME_REQUESTAUDIOFOCUS = "requestAudioFocus";// set audio focus
    public static final int PARM_SETSPEAKERPHONEON_TRUE = 1;// use built-in speaker
    public static final int PARM_SETSPEAKERPHONEON_FALSE = 0;
    public static final String NAME_SETSPEAKERPHONEON = "setSpeakerphoneOn";// use built-in speaker
    public static final int PARM_SETSTREAMSOLO_TRUE = 1;// mute audio of the other output stream types
    public static final int PARM_SETSTREAMSOLO_FALSE = 0;
    public static final String NAME_SETSTREAMSOLO = "setStreamSolo";// mute audio of the other output stream types

    /**
     * A named call with one int parameter. toString gives, for example, "{AudioFunction : setMode
     * --> 3}".
     */
    private String m_Name;
    private int m_Parm;

    public AudioFunction(String name, int parm) {
        this.m_Name = name;
        this.m_Parm = parm;
    }

    public String toString() {
        return "{AudioFunction : " + this.m_Name + " --> " + this.m_Parm + "}";
    }

    /**
     * Subclasses apply the stored parameter through audioManager. The config is passed for any
     * other settings they need.
     */
    public abstract void doFunction(AudioConfig audioConfig, AudioManager audioManager);

    public String getName() {
        return m_Name;
    }

    public void setName(String mName) {
        this.m_Name = mName;
    }

    public int getParm() {
        return m_Parm;
    }

    public void setParm(int mParm) {
        this.m_Parm = mParm;
    }
}
