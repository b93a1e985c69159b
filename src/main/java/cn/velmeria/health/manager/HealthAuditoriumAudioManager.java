package cn.velmeria.health.manager;

import cn.velmeria.health.ui.tab.FindFragment;

/** The health auditorium's shared audio: moving the playing item to a position. */
public class HealthAuditoriumAudioManager {

    /** Seeks the shared player to the progress in milliseconds. */
    public static void setProgress(int progress) {
        FindFragment.getAudioPlayer().seekto(progress);
    }
}
