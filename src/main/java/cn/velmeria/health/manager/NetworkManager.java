/*
 * A lazily created singleton reads the active network from the system connectivity service and,
 * when it is first created, registers a broadcast receiver on the application context. Each
 * broadcast recomputes the type, and listeners are notified only when it differs from the last
 * type seen, so repeated broadcasts for the same state are dropped. The static queries work
 * without creating the instance.
 */
package cn.velmeria.health.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.velmeria.health.app.HApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's network: whether one is connected and of which type, and listeners told when that
 * changes (from the system's connectivity broadcast).
 */
public class NetworkManager {

    /** No network connected. */
    public static final int NETWORK_TYPE_NONE = 0;
    /** Connected by Wi-Fi. */
    public static final int NETWORK_TYPE_WIFI = 1;
    /** Connected by another network (mobile data, ...). */
    public static final int NETWORK_TYPE_MOBILE = 2;

    /** Told when the network comes, goes or changes type. */
    public interface OnNetworkChangeListener {
        void onNetworkChange(boolean hasNet, int netWorkType);
    }

    private static NetworkManager instance;

    private final List<OnNetworkChangeListener> listeners = new ArrayList<>();

    /**
     * The type seen at construction or at the last notification; a broadcast that reads the same
     * type is ignored, so two broadcasts that both read Wi-Fi give at most one callback.
     */
    private int lastType;

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    private NetworkManager() {
        // This is read before the receiver is registered, so the first broadcast is compared
        // against the state at startup.
        lastType = getNetWorkType();
        HApplication.getAppApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectivityChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static boolean hasNet() {
        return getNetWorkType() != NETWORK_TYPE_NONE;
    }

    /** {@link #NETWORK_TYPE_NONE}, {@link #NETWORK_TYPE_WIFI} or {@link #NETWORK_TYPE_MOBILE}. */
    public static int getNetWorkType() {
        ConnectivityManager manager = (ConnectivityManager) HApplication.getAppApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service, no active network and a network that is not connected all count as
        // NETWORK_TYPE_NONE; any connected type other than Wi-Fi counts as mobile.
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_TYPE_WIFI : NETWORK_TYPE_MOBILE;
    }

    public void addOnNetworkChangeListener(OnNetworkChangeListener listener) {
        synchronized (listeners) {
            // Adding the same listener twice keeps one entry, so it is told once per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    void onConnectivityChanged() {
        int type = getNetWorkType();
        if (type == lastType) {
            return;
        }
        lastType = type;
        List<OnNetworkChangeListener> targets;
        synchronized (listeners) {
            // Listeners are copied under the lock and called outside it, so a listener can
            // register another listener during its call without blocking.
            targets = new ArrayList<>(listeners);
        }
        for (OnNetworkChangeListener listener : targets) {
            listener.onNetworkChange(type != NETWORK_TYPE_NONE, type);
        }
    }
}
