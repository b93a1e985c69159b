/*
 * Turns the phone's call-state changes into ring, connect and hang-up calls on registered
 * listeners. The platform listener is attached when the first listener is added and detached when
 * the last one is removed, so call state is watched only while someone needs it. onManagerCreate
 * must have run first to supply the TelephonyManager; without it no listening starts.
 */
package cn.velmeria.health.manager.av.systemcall;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the phone's call state while listeners are registered and passes ringing, answered and
 * idle on to them.
 */
public class SystemCallManager extends BaseManager {

    private final List<OnSystemCallListener> listeners = new ArrayList<>();
    private TelephonyManager telephonyManager;

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Iterates a copy so a listener may remove itself from inside its callback without
            // breaking the loop.
            for (OnSystemCallListener l : new ArrayList<>(listeners)) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        l.onSystemCallRing();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        l.onSystemCallConnect();
                        break;
                    // CALL_STATE_IDLE and any other state are reported as a hang-up.
                    default:
                        l.onSystemCallHangup();
                        break;
                }
            }
        }
    };

    @Override
    public void onManagerCreate(HApplication application) {
        telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void addSystemCallListener(OnSystemCallListener listener) {
        // Duplicates are ignored, which keeps the size-one check below tied to the first real
        // listener.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1 && telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void removeSystemCallListener(OnSystemCallListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
}
