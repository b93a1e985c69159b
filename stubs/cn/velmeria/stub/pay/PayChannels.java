// Stand-in for the payment channels' SDKs (Alipay, WeChat Pay): no money moves and no app is opened. Unpaid unless a test's own call says otherwise.
package cn.velmeria.stub.pay;

/**
 * The pay channels as the app sees them: both channels' apps are installed and can pay, and the
 * channel answers when asked to pay. Every payment ends unpaid unless a test calls
 * {@link #setNextPayResult(int)} with {@link #RESULT_PAID} first; that answer is used once.
 */
public final class PayChannels {
    public static final String ALIPAY = "alipay";
    public static final String WECHAT = "wechat";

    public static final int RESULT_PAID = 0;
    public static final int RESULT_UNPAID = 1;

    private static volatile int nextPayResult = RESULT_UNPAID;

    private PayChannels() {
    }

    /** Both channels' apps are installed. */
    public static boolean isInstalled(String channel) {
        return true;
    }

    /** Whether the installed WeChat is recent enough to pay: it is. */
    public static boolean isPaySupported(String channel) {
        return true;
    }

    /** Asks the channel to pay with the server's pay request; answers RESULT_PAID or RESULT_UNPAID. */
    public static synchronized int pay(String channel, String payInfo) {
        int result = payInfo != null && !payInfo.isEmpty() ? nextPayResult : RESULT_UNPAID;
        nextPayResult = RESULT_UNPAID;
        return result;
    }

    // ------------------------------------------------------------------ for tests

    public static synchronized void setNextPayResult(int result) {
        nextPayResult = result;
    }
}
