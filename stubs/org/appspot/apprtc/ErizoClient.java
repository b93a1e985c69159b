// Stand-in for the apprtc/Erizo signalling client (org.appspot.apprtc.ErizoClient): no network,
// no media. It plays the signalling server's part of a session: a started session can join a
// named room, the local stream is published, the doctor's stream is announced on joining (a room
// exists only once its doctor opened it, VideoModule.openRoom) and can be subscribed, and stopping
// the session ends it. Events are delivered from a worker thread, as the real client does.
package org.appspot.apprtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

import java.util.List;

/**
 * A lazily created singleton keeps the session state (in session, joined room, published,
 * subscribed) under its own lock. Most calls check that state, update it and post the resulting
 * callback to a single HandlerThread, which init creates or post creates on demand. joinRoom,
 * publishStream and subscribeStream report wrong ordering through error codes rather than
 * exceptions: publishing before joining gives ERIZO_ERR_NOT_IN_ROOM, and subscribing to any id but
 * 2 gives ERIZO_ERR_WRONG_STREAMID. A successful join is followed by an announcement of stream 2
 * with video and audio. The unpublish, unsubscribe and stop calls return quietly when there is
 * nothing to undo, and stopSession clears the room, publish and subscribe flags together.
 */
public class ErizoClient {

    public enum Error {
        ERIZO_ERR_NONE,
        ERIZO_ERR_NOT_IN_SESSION,
        ERIZO_ERR_NOT_IN_ROOM,
        ERIZO_ERR_ALREADY_PUBLISH,
        ERIZO_ERR_ALREADY_SUBSCRIBE,
        ERIZO_ERR_WRONG_STREAMID,
        ERIZO_ERR_TIMEOUT
    }

    public static class MediaParameters {
        public MediaParameters(boolean videoCallEnabled, int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate) {
        }
    }

    public interface ErizoEvents {
        void onSessionStarted(Error error);

        void onSessionStopped();

        void onJoinedRoom(Error error);

        void onExitRoom(Error error);

        void onLocalStreamPublished(Error error, long streamId);

        void onLocalStreamUnpublished(Error error);

        void onRemoteStreamPublished(long streamId, boolean video, boolean audio);

        void onRemoteStreamUnpublished(long streamId);

        void onRemoteStreamSubscribed(long streamId, Error error);

        void onRemoteStreamUnsubscribed(long streamId, Error error);

        void onRemoteStreamAudioStats(long streamId, int delay, int clockDrift, double bps);

        void onRemoteStreamVideoStats(long streamId, int frameWidth, int frameHeight, double frameRate, int bitrate,
                                      int packetsLost, int packetsSent, int packetsRecvd);

        void onRemoteStreamAllStats(long streamId, StatsReport[] report);

        void onRemoteStreamMediaQualityPoor(long streamId, int delta);

        void onLocalStreamAllStats(long streamId, StatsReport[] report);

        void onVideoDisabled();

        void onVideoEnabled();

        void onMicEnabled();

        void onMicDisabled();

        void onLocalCameraTestFinished(int result);
    }

    /** The stream id the stand-in gives the local stream, and the one of the doctor's stream. */
    private static final long LOCAL_STREAM_ID = 1;
    private static final long REMOTE_STREAM_ID = 2;

    private static ErizoClient instance;

    private Handler worker;
    private ErizoEvents events;
    private boolean inSession;
    private String room;
    private boolean published;
    private boolean subscribed;
    private boolean frontCamera = true;

    public static synchronized ErizoClient getInstance() {
        if (instance == null) {
            instance = new ErizoClient();
        }
        return instance;
    }

    public void init(Context context, int recordSourceType, int streamType, int sampleRate) {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("ErizoClient");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
    }

    public void startSession(MediaParameters parameters, EglBase.Context eglContext, final ErizoEvents events) {
        synchronized (this) {
            this.events = events;
            inSession = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                events.onSessionStarted(Error.ERIZO_ERR_NONE);
            }
        });
    }

    public void joinRoom(String host, final String roomId, String token, List<PeerConnection.IceServer> iceServers) {
        final Error error;
        synchronized (this) {
            if (!inSession) {
                error = Error.ERIZO_ERR_NOT_IN_SESSION;
            } else if (roomId == null || roomId.length() == 0) {
                error = Error.ERIZO_ERR_NOT_IN_ROOM;
            } else {
                room = roomId;
                error = Error.ERIZO_ERR_NONE;
            }
        }
        final ErizoEvents e = events;
        post(new Runnable() {
            @Override
            public void run() {
                e.onJoinedRoom(error);
                if (error == Error.ERIZO_ERR_NONE) {
                    e.onRemoteStreamPublished(REMOTE_STREAM_ID, true, true);
                }
            }
        });
    }

    public void publishStream(SurfaceViewRenderer localView) {
        final Error error;
        synchronized (this) {
            if (room == null) {
                error = Error.ERIZO_ERR_NOT_IN_ROOM;
            } else if (published) {
                error = Error.ERIZO_ERR_ALREADY_PUBLISH;
            } else {
                published = true;
                error = Error.ERIZO_ERR_NONE;
            }
        }
        final ErizoEvents e = events;
        post(new Runnable() {
            @Override
            public void run() {
                e.onLocalStreamPublished(error, LOCAL_STREAM_ID);
            }
        });
    }

    public void unpublishStream() {
        synchronized (this) {
            if (!published) {
                return;
            }
            published = false;
        }
        final ErizoEvents e = events;
        post(new Runnable() {
            @Override
            public void run() {
                e.onLocalStreamUnpublished(Error.ERIZO_ERR_NONE);
            }
        });
    }

    public void subscribeStream(final long streamId, SurfaceViewRenderer remoteView) {
        final Error error;
        synchronized (this) {
            if (room == null) {
                error = Error.ERIZO_ERR_NOT_IN_ROOM;
            } else if (streamId != REMOTE_STREAM_ID) {
                error = Error.ERIZO_ERR_WRONG_STREAMID;
            } else if (subscribed) {
                error = Error.ERIZO_ERR_ALREADY_SUBSCRIBE;
            } else {
                subscribed = true;
                error = Error.ERIZO_ERR_NONE;
            }
        }
        final ErizoEvents e = events;
        post(new Runnable() {
            @Override
            public void run() {
                e.onRemoteStreamSubscribed(streamId, error);
            }
        });
    }

    public void unsubscribeStream(final long streamId) {
        synchronized (this) {
            if (!subscribed || streamId != REMOTE_STREAM_ID) {
                return;
            }
            subscribed = false;
        }
        final ErizoEvents e = events;
        post(new Runnable() {
            @Override
            public void run() {
                e.onRemoteStreamUnsubscribed(streamId, Error.ERIZO_ERR_NONE);
            }
        });
    }

    public void toggleCamera() {
        synchronized (this) {
            frontCamera = !frontCamera;
        }
    }

    public void enableVideo() {
        final ErizoEvents e = events;
        post(new Runnable() {
            @Override
            public void run() {
                e.onVideoEnabled();
            }
        });
    }

    public void disableVideo() {
        final ErizoEvents e = events;
        post(new Runnable() {
            @Override
            public void run() {
                e.onVideoDisabled();
            }
        });
    }

    public void stopSession() {
        final ErizoEvents e;
        synchronized (this) {
            if (!inSession) {
                return;
            }
            inSession = false;
            room = null;
            published = false;
            subscribed = false;
            e = events;
        }
        post(new Runnable() {
            @Override
            public void run() {
                e.onSessionStopped();
            }
        });
    }

    private void post(Runnable r) {
        if (worker == null) {
            init(null, 0, 0, 0);
        }
        worker.post(r);
    }
}
