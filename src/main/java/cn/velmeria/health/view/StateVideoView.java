package cn.velmeria.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells what it was last asked to do: {@link #state} is 0 when stopped, 3 after
 * start and 4 after pause.
 */
public class StateVideoView extends VideoView {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    public int state = STATE_IDLE;

    public StateVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void start() {
        super.start();
        state = STATE_PLAYING;
    }

    @Override
    public void pause() {
        super.pause();
        state = STATE_PAUSED;
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        state = STATE_IDLE;
    }
}
