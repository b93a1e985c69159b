package cn.velmeria.health.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one audio file or stream at a time and reports its length, buffering, position (every
 * half second while playing), a finished seek and its end to the listener given with play.
 */
public class AudioPlayer {

	public interface OnPlayListener {
		void onTotalLength(int total);

		void onBufferProgress(int percent);

		void onProgress(int position);

		void onSeekComplete();

		void onComplete();
	}

	private MediaPlayer mediaPlayer;
	private OnPlayListener listener;
	private boolean preparing;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				if (listener != null) {
					listener.onProgress(mediaPlayer.getCurrentPosition());
				}
				handler.postDelayed(this, 500);
			}
		}
	};

	/** Starts the file (a path or URL); any earlier one stops first. */
	public void play(String fileName, OnPlayListener listener) {
		stop();
		this.listener = listener;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				preparing = false;
				mp.start();
				if (AudioPlayer.this.listener != null) {
					AudioPlayer.this.listener.onTotalLength(mp.getDuration());
				}
				handler.post(progressTask);
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (AudioPlayer.this.listener != null) {
					AudioPlayer.this.listener.onBufferProgress(percent);
				}
			}
		});
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if (AudioPlayer.this.listener != null) {
					AudioPlayer.this.listener.onSeekComplete();
				}
				handler.post(progressTask);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				OnPlayListener done = AudioPlayer.this.listener;
				stop();
				if (done != null) {
					done.onComplete();
				}
			}
		});
		try {
			mediaPlayer.setDataSource(fileName);
			preparing = true;
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			OnPlayListener failed = this.listener;
			stop();
			if (failed != null) {
				failed.onComplete();
			}
		}
	}

	/** True while the file is being fetched and prepared. */
	public boolean isPrepare() {
		return mediaPlayer != null && preparing;
	}

	public boolean isPlaying() {
		return mediaPlayer != null && !preparing && mediaPlayer.isPlaying();
	}

	/** Moves the playing file to the position in milliseconds. */
	public void seekto(int position) {
		if (mediaPlayer != null && !preparing) {
			mediaPlayer.seekTo(position);
		}
	}

	/** Stops and lets go of the current file; the player can play another one. */
	public void stop() {
		handler.removeCallbacks(progressTask);
		if (mediaPlayer != null) {
			try {
				if (!preparing) {
					mediaPlayer.stop();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		preparing = false;
		listener = null;
	}

	/** Lets go of everything; same as stop, for a player that is no longer used. */
	public void release() {
		stop();
	}
}
