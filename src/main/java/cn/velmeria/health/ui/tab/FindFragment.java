package cn.velmeria.health.ui.tab;

import cn.velmeria.health.util.AudioPlayer;

/**
 * What the health auditorium lists share across their adapters: the one audio player and the id of
 * the item it plays (-2 when none has been picked).
 */
public class FindFragment {
    public static int mId = -2;

    private static AudioPlayer audioPlayer;

    public static synchronized AudioPlayer getAudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        return audioPlayer;
    }
}
