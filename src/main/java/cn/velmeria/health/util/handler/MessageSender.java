package cn.velmeria.health.util.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application-wide messages by id ("what"): handlers register for the ids they want, and each
 * message sent goes to every handler registered for its id. On the UI thread the handlers get it
 * at once; from other threads it is posted to them.
 */
public class MessageSender {

    private static final Map<Integer, List<Handler>> handlers = new HashMap<>();

    public static void register(int what, Handler handler) {
        synchronized (handlers) {
            List<Handler> list = handlers.get(what);
            if (list == null) {
                list = new ArrayList<>();
                handlers.put(what, list);
            }
            if (!list.contains(handler)) {
                list.add(handler);
            }
        }
    }

    public static void unregister(int what, Handler handler) {
        synchronized (handlers) {
            List<Handler> list = handlers.get(what);
            if (list != null) {
                list.remove(handler);
                if (list.isEmpty()) {
                    handlers.remove(what);
                }
            }
        }
    }

    public static void sendEmptyMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        sendMessage(msg);
    }

    /** Sends a message with the given id and arg1. */
    public static void send(int what, int arg1) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        sendMessage(msg);
    }

    /** Sends a message with the given id carrying the bundle as its data. */
    public static void sendMessage(int what, Bundle data) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.setData(data);
        sendMessage(msg);
    }

    public static void sendMessage(Message msg) {
        List<Handler> targets;
        synchronized (handlers) {
            List<Handler> list = handlers.get(msg.what);
            targets = list == null ? new ArrayList<Handler>() : new ArrayList<>(list);
        }
        boolean onUIThread = HHandlerProxy.isOnUIThread();
        for (Handler handler : targets) {
            Message copy = Message.obtain(msg);
            copy.setTarget(handler);
            if (onUIThread && handler.getLooper() == android.os.Looper.myLooper()) {
                handler.dispatchMessage(copy);
            } else {
                handler.sendMessage(copy);
            }
        }
    }
}
