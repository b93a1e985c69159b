package cn.velmeria.phoneplus.audioadapter.model;

import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One named step of a call's audio routing (for example "processIncall"): the audio functions
 * run, in order, when the step is applied.
 */
public class AudioModule {

    private String m_Name;
    private List<AudioFunction> functions = new ArrayList<AudioFunction>();

    public AudioModule(String name) {
        this.m_Name = name;
    }

    public String getName() {
        return m_Name;
    }

    public void addFunction(AudioFunction function) {
        functions.add(function);
    }

    public void doFunctions(AudioConfig audioConfig, AudioManager audioManager) {
        for (AudioFunction function : functions) {
            function.doFunction(audioConfig, audioManager);
        }
    }

    @Override
    public String toString() {
        return "{AudioModule : " + this.m_Name + " --> " + functions + "}";
    }
}
