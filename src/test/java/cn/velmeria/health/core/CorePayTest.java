package cn.velmeria.health.core;

import static cn.velmeria.health.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.mine.pay.OnPayResultListener;
import cn.velmeria.health.manager.registration.OnOrderStateChangeListener;
import cn.velmeria.health.manager.registration.PayOrderManager;
import cn.velmeria.stub.pay.PayChannels;
import cn.velmeria.stub.server.CoreModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Paying an order against the stand-in server: the pay state rule. */
@RunWith(RobolectricTestRunner.class)
public class CorePayTest {
    private StubServer server;
    private CoreModule core;
    private HApplication app;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        core = server.module(CoreModule.class);
        app = (HApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * An order stays unpaid until the test pays it, even when the channel says it paid; then it
     * is paid and the order listeners hear of it. Mall orders read 1 unpaid / 4 paid, registration
     * orders 2 unpaid / 0 paid.
     */
    @Test
    public void anOrderIsPaidOnlyThroughTheTestsOwnCall() throws Exception {
        PayOrderManager orders = app.getManager(PayOrderManager.class);
        final List<String> heard = new ArrayList<>();
        orders.addOnOrderStateChangeListener(new OnOrderStateChangeListener() {
            @Override
            public void onOrderStateChange(String orderId, int orderState) {
                heard.add(orderId + " state " + orderState);
            }

            @Override
            public void onOrderPayStateChange(String orderId, int payState) {
                heard.add(orderId + " pay " + payState);
            }

            @Override
            public void onOrderDelete(String orderId) {
            }
        });

        assertEquals(PayOrderManager.JS_PAY_STATE_UNPAID, pay(orders, false, "M1001"));
        PayChannels.setNextPayResult(PayChannels.RESULT_PAID);
        assertEquals(PayOrderManager.JS_PAY_STATE_UNPAID, pay(orders, false, "M1001"));
        assertEquals(true, core.payOrder("M1001"));
        PayChannels.setNextPayResult(PayChannels.RESULT_PAID);
        assertEquals(PayOrderManager.JS_PAY_STATE_PAID, pay(orders, false, "M1001"));

        assertEquals(PayOrderManager.PAY_STATE_UNPAID, pay(orders, true, "R2001"));
        assertEquals(true, core.payOrder("R2001"));
        PayChannels.setNextPayResult(PayChannels.RESULT_PAID);
        assertEquals(PayOrderManager.PAY_STATE_PAID, pay(orders, true, "R2001"));

        assertEquals(false, core.payOrder("M9999"));
        assertEquals(List.of("M1001 pay 4", "R2001 pay 0", "R2001 state 4"), heard);
    }

    private int pay(PayOrderManager orders, boolean registration, String orderNo) throws Exception {
        final int[] result = {-100};
        OnPayResultListener listener = new OnPayResultListener() {
            @Override
            public void onPayResult(int r) {
                result[0] = r;
            }
        };
        if (registration) {
            orders.registrationPayOrder(app, "2", "1000", orderNo, listener);
        } else {
            orders.commonPayOrder(app, "1", "1000", orderNo, listener);
        }
        waitFor(() -> result[0] != -100);
        return result[0];
    }
}
