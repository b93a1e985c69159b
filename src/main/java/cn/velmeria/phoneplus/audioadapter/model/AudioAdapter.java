package cn.velmeria.phoneplus.audioadapter.model;

import android.util.Log;

/**
 * The audio adapter of a phone: the audio configuration (stream types, record source, modules)
 * that calls use. A new adapter holds the default configuration.
 */
public class AudioAdapter {

    private static final String TAG = "AudioAdapter";

    private final AudioConfig audioConfig = new AudioConfig();

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public AudioConfig getAudioConfig() {
        return audioConfig;
    }
}
