package cn.velmeria.health.manager.av.systemcall;

/**
 * Hears the phone's own calls: ringing, answered (connected), and back to idle (hung up).
 */
public interface OnSystemCallListener {
    void onSystemCallRing();

    void onSystemCallHangup();

    void onSystemCallConnect();
}
