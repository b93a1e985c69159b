/*
 * Checks the market managers' rules directly, without opening any screen: exchanges through
 * HealthMarketManager, address creation through ShippingAddressManager, and cancelling and order
 * details through UserOrderManager. Every test runs against the server MarketTestSupport starts
 * signed in before it. exchange and createAddress turn the managers' callbacks into return values
 * by waiting until the reply holder is filled. The server's records of balance, orders and
 * addresses then confirm that a refused request changed nothing.
 */
package cn.velmeria.health.market;

import static cn.velmeria.health.market.MarketTestSupport.market;
import static cn.velmeria.health.market.MarketTestSupport.uid;
import static cn.velmeria.health.market.MarketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.mine.market.HealthMarketManager;
import cn.velmeria.health.manager.mine.market.UserOrderManager;
import cn.velmeria.health.manager.mine.market.model.GoodAnnotation;
import cn.velmeria.health.manager.mine.market.model.GoodsExchangeResultInfo;
import cn.velmeria.health.manager.mine.market.model.UserOrderInfo;
import cn.velmeria.health.manager.mine.shippingaddress.ShippingAddressInfo;
import cn.velmeria.health.manager.mine.shippingaddress.ShippingAddressManager;
import cn.velmeria.stub.server.MarketModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the market jobs rest on: what an order and an address need, and what a cash order is. */
@RunWith(RobolectricTestRunner.class)
public class MarketRulesTest {

    @Before
    public void setUp() throws Exception {
        MarketTestSupport.startSignedIn();
    }

    @After
    public void tearDown() throws Exception {
        MarketTestSupport.stopServer();
    }

    /** Sends the exchange and waits for its reply: {code, result}. */
    private static Object[] exchange(String goodsId, int goodsType, String addressId, int integral) throws Exception {
        // reply[0] stays null until the callback runs. The code is boxed, so a null reply is
        // distinct from a success code of 0.
        final Object[] reply = new Object[2];
        HApplication.getInstance().getManager(HealthMarketManager.class).doGoodsExchange(goodsId, goodsType, addressId,
                integral, (code, result) -> {
                    reply[0] = code;
                    reply[1] = result;
                });
        waitFor(() -> reply[0] != null);
        return reply;
    }

    private static int createAddress(ShippingAddressInfo info) throws Exception {
        // A boxed Integer, so null means no reply yet and 0 can be told apart as success.
        final Integer[] reply = new Integer[1];
        HApplication.getInstance().getManager(ShippingAddressManager.class).createNewShoppingAddress(info,
                (code, result) -> reply[0] = code);
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    private static ShippingAddressInfo address(String name, String phone, String street) {
        // Province, city and area are fixed, and only name, phone and street vary, so a test can
        // blank or break one field at a time.
        ShippingAddressInfo info = new ShippingAddressInfo();
        info.setShipName(name);
        info.setPhoneNumber(phone);
        info.setProvinces("贵州");
        info.setCity("贵阳市");
        info.setArea("南明区");
        info.setStreet(street);
        return info;
    }

    @Test
    public void anOrderNeedsEnoughPointsAndRealGoodsNeedAnAddress() throws Exception {
        // the wristband (real goods, 100 points) with no address
        Object[] reply = exchange("1001", GoodAnnotation.GOODS_TYPE_REAL, "", 100);
        // With 0 points and an empty address id, the real goods are refused with ADDRESS_ERROR, so
        // the address is checked before the points.
        assertEquals(MarketModule.ADDRESS_ERROR, reply[0]);

        // with an address but no points
        assertEquals(0, createAddress(address("李四", "13900139000", "健康路9号")));
        // The id of the only stored address is sent with the second exchange.
        String addressId = market.addresses(uid).get(0).seqId;
        reply = exchange("1001", GoodAnnotation.GOODS_TYPE_REAL, addressId, 100);
        assertEquals(MarketModule.INTEGRAL_LACK, reply[0]);
        // The refusal code appears both in the callback's code and inside the result object.
        assertEquals(MarketModule.INTEGRAL_LACK, ((GoodsExchangeResultInfo) reply[1]).getCode());
        // The refused exchange leaves the balance at 0 and creates no order.
        assertEquals(0, market.integral(uid));
        assertTrue(market.orders(uid).isEmpty());
    }

    @Test
    public void anAddressWithAnEmptyFieldOrABadPhoneIsRefused() throws Exception {
        // An empty street is refused as PARAM_EMPTY, while a ten-digit phone with every other
        // field filled is refused as PHONE_ERROR.
        assertEquals(MarketModule.PARAM_EMPTY, createAddress(address("王五", "13700137000", "")));
        assertEquals(MarketModule.PHONE_ERROR, createAddress(address("王五", "2370013700", "健康路1号")));
        assertTrue(market.addresses(uid).isEmpty());
        // Neither refusal stores anything, on the server or in the manager's cache.
        assertTrue(HApplication.getInstance().getManager(ShippingAddressManager.class).getListFromCache().isEmpty());
    }

    @Test
    public void aCashOrderStaysUnpaidUntilPaidAndAnUnpaidOneCanBeCancelled() throws Exception {
        // Service goods "2001" exchanged with 0 points succeed with code 0 as an unpaid cash order
        // priced at 199.00.
        Object[] reply = exchange("2001", GoodAnnotation.GOODS_TYPE_SERVICE, "", 0);
        assertEquals(0, reply[0]);
        final UserOrderInfo order = ((GoodsExchangeResultInfo) reply[1]).getOrderInfo();
        assertEquals(GoodAnnotation.DEAL_STATE_NO_PAY, order.getDealState());
        assertEquals(199.00, order.getDealValue(), 0.001);

        final UserOrderInfo[] cancelled = new UserOrderInfo[1];
        HApplication.getInstance().getManager(UserOrderManager.class).cancelOrder(order,
                (code, result) -> cancelled[0] = result);
        waitFor(() -> cancelled[0] != null);
        // The cancel callback returns the order with its cancelled state.
        assertEquals(GoodAnnotation.DEAL_STATE_CANCELED, cancelled[0].getDealState());

        // a second order is paid by the pay channel's notice
        reply = exchange("2001", GoodAnnotation.GOODS_TYPE_SERVICE, "", 0);
        String orderId = ((GoodsExchangeResultInfo) reply[1]).getOrderId();
        // setPaid marks the second order as paid on the server, as the pay channel's notice would.
        // getOrderDetail then reads the new state back.
        market.setPaid(orderId);
        final UserOrderInfo[] paid = new UserOrderInfo[1];
        HApplication.getInstance().getManager(UserOrderManager.class).getOrderDetail(orderId,
                (code, result) -> paid[0] = result);
        waitFor(() -> paid[0] != null);
        assertEquals(GoodAnnotation.DEAL_STATE_PAYED, paid[0].getDealState());
    }
}
