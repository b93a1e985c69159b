/*
 * Plays the device's default ringtone on the music stream in a loop and releases it on stop,
 * keeping at most one player at a time. startPlay needs onManagerCreate to have stored the context
 * first.
 */
package cn.velmeria.health.manager.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.MediaPlayer;
import android.net.Uri;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.AudioAdapterManager;

/**
 * The music played while the patient waits for the video doctor, looping until stopped; setMode
 * passes a call step ("speakerOn", "speakerOff", "reset") to the audio adapter.
 */
public class VideoMusicPlayManager extends BaseManager {

    private Context context;
    private MediaPlayer mediaPlayer;

    @Override
    public void onManagerCreate(HApplication application) {
        context = application;
    }

    public void startPlay() {
        // Releasing any current player first makes a second startPlay restart the sound instead of
        // leaving an earlier player running.
        stopPlay();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // With no default ringtone set, nothing plays and no player is created.
        if (uri == null) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Any failure while setting up or preparing releases the half-built player, so
            // mediaPlayer ends null.
            stopPlay();
        }
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setMode(String step) {
        AudioAdapterManager.getInstance().setMode(step);
    }
}
