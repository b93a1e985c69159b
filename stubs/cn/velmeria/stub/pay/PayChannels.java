// Stand-in for the payment channels' SDKs (Alipay, WeChat Pay): no money moves and no app is opened. Unpaid unless a test's own call says otherwise.
package cn.velmeria.stub.pay;

/**
 * The pay channels as the app sees them: whether the channel's app is installed and can pay, and
 * what the channel answers when asked to pay. Every payment ends unpaid unless a test calls
 * {@link #setNextPayResult(int)} with {@link #RESULT_PAID} first; that answer is used once.
 */
public final class PayChannels {
    public static final String ALIPAY = "alipay";
    public static final String WECHAT = "wechat";

    public static final int RESULT_PAID = 0;
    public static final int RESULT_UNPAID = 1;

    private static volatile boolean alipayInstalled = true;
    private static volatile boolean wechatInstalled = true;
    private static volatile boolean wechatPaySupported = true;
    private static volatile int nextPayResult = RESULT_UNPAID;

    private PayChannels() {
    }

    public static boolean isInstalled(String channel) {
        return ALIPAY.equals(channel) ? alipayInstalled : wechatInstalled;
    }

    /** Whether the installed WeChat is recent enough to pay. */
    public static boolean isPaySupported(String channel) {
        return ALIPAY.equals(channel) ? alipayInstalled : wechatInstalled && wechatPaySupported;
    }

    /** Asks the channel to pay with the server's pay request; answers RESULT_PAID or RESULT_UNPAID. */
    public static synchronized int pay(String channel, String payInfo) {
        int result = isPaySupported(channel) && payInfo != null && !payInfo.isEmpty() ? nextPayResult : RESULT_UNPAID;
        nextPayResult = RESULT_UNPAID;
        return result;
    }

    // ------------------------------------------------------------------ for tests

    public static synchronized void setNextPayResult(int result) {
        nextPayResult = result;
    }

    public static void setInstalled(String channel, boolean installed) {
        if (ALIPAY.equals(channel)) {
            alipayInstalled = installed;
        } else {
            wechatInstalled = installed;
        }
    }

    public static void setWechatPaySupported(boolean supported) {
        wechatPaySupported = supported;
    }
}
