/*
 * Runs one 60-second countdown after an SMS code is requested and reports it to every registered
 * listener. startTime builds a fresh CountDownTimer, each tick reports the remaining whole
 * seconds, and the finish clears the flag and the timer before announcing the end. The timer and
 * flag live in this manager rather than in a screen. A screen that registers again can therefore
 * read isTimerRunning and receive the ticks still to come.
 */
package cn.velmeria.health.manager.account;

import android.os.CountDownTimer;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信验证码发送后的倒计时：一个应用内共用的计时器，界面重新打开时仍能看到剩余时间
 */
public class SendSmsAuthCodeManager extends BaseManager {
    /** 两次获取验证码之间的间隔（秒） */
    private static final int SEND_INTERVAL_SECONDS = 60;

    private List<OnSendSmsAuthCodeStateChangeListener> listeners = new ArrayList<>();
    private CountDownTimer timer;
    private boolean timerRunning = false;

    @Override
    public void onManagerCreate(HApplication application) {
    }

    public boolean isTimerRunning() {
        return timerRunning;
    }

    /**
     * 开始倒计时，已在计时时重新开始
     */
    public void startTime() {
        // Cancelling the previous timer keeps a single countdown alive, and a cancelled
        // CountDownTimer never reaches onFinish, so a restart announces no false end.
        if (timer != null) {
            timer.cancel();
        }
        timerRunning = true;
        notifyStateChange(true);
        timer = new CountDownTimer(SEND_INTERVAL_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The division truncates: 59,400 ms left is reported as 59.
                notifyTimeChange((int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                timerRunning = false;
                timer = null;
                notifyStateChange(false);
            }
        };
        timer.start();
    }

    public void addOnSendSmsAuthCodeStateChangeListener(OnSendSmsAuthCodeStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnSendSmsAuthCodeStateChangeListener(OnSendSmsAuthCodeStateChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyTimeChange(int restTime) {
        // Iterating over a copy lets a listener remove itself inside its callback without a
        // ConcurrentModificationException.
        for (OnSendSmsAuthCodeStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onSendSmsAuthCodeTimeChange(restTime);
        }
    }

    private void notifyStateChange(boolean isStart) {
        for (OnSendSmsAuthCodeStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onSendSmsAuthCodeStateChange(isStart);
        }
    }

    public interface OnSendSmsAuthCodeStateChangeListener {
        /** 剩余秒数 */
        void onSendSmsAuthCodeTimeChange(int restTime);

        /** true：开始计时；false：计时结束，可再次获取 */
        void onSendSmsAuthCodeStateChange(boolean isStart);
    }
}
