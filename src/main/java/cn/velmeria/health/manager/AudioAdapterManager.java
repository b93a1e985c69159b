package cn.velmeria.health.manager;

import android.content.Context;
import android.media.AudioManager;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.phoneplus.audioadapter.model.AudioAdapter;

/**
 * The audio routing for voice and video calls. The audio mode value comes with the PES login
 * (PesUserInfo's audio mode) and is kept under AUDIO_ADAPTER_MODE_TOKEN; a new account clears it,
 * and refreshData reads it again. setMode applies one call step to the system AudioManager.
 */
public class AudioAdapterManager {
    private static AudioAdapterManager instance;

    /** The mode value in use; -1 until it has been read. */
    private int modeConfig = -1;

    /** The audio configuration (stream type, record source) that calls open their audio with. */
    private final AudioAdapter audioAdapter = new AudioAdapter();

    public static synchronized AudioAdapterManager getInstance() {
        if (instance == null) {
            instance = new AudioAdapterManager();
        }
        return instance;
    }

    private AudioAdapterManager() {
    }

    public AudioAdapter getAudioAdapter() {
        return audioAdapter;
    }

    /** Drops the kept mode value, so the next refresh takes the signed-in account's. */
    public void clearModeConfig() {
        modeConfig = -1;
        HealthPreferences.setIntValue(HealthPreferences.AUDIO_ADAPTER_MODE_TOKEN, -1);
    }

    /**
     * Reads the mode value: the login's value when forced or none is kept, else the kept one.
     */
    public void refreshData(boolean force) {
        int kept = HealthPreferences.getIntValue(HealthPreferences.AUDIO_ADAPTER_MODE_TOKEN, -1);
        if (force || kept < 0) {
            kept = PesLoginManager.getInstance().getPesUserInfo().getAudioMode();
            HealthPreferences.setIntValue(HealthPreferences.AUDIO_ADAPTER_MODE_TOKEN, kept);
        }
        modeConfig = kept;
    }

    /**
     * One step of a call: "processIncall" (communication mode), "speakerOn", "speakerOff",
     * "afterVoice" and "reset" (back to normal, speaker off).
     */
    public void setMode(String step) {
        if (modeConfig < 0) {
            refreshData(false);
        }
        AudioManager audioManager = (AudioManager) HApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        if ("processIncall".equals(step)) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else if ("speakerOn".equals(step)) {
            audioManager.setSpeakerphoneOn(true);
        } else if ("speakerOff".equals(step)) {
            audioManager.setSpeakerphoneOn(false);
        } else if ("afterVoice".equals(step) || "reset".equals(step)) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }
}
