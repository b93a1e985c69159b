/*
 * Runs the points and market jobs end to end through the app's activities under Robolectric,
 * against the server that MarketTestSupport starts signed in before each test and stops after it.
 * Balances are checked on both sides: market.integral(uid) on the server and balance() from
 * PesUserManager's cached user info, with waits until the two agree. Many tests first earn 50
 * points through earnRegisterPoints and then open market screens. They follow the Intents those
 * screens start through Robolectric shadows, using startedForResult for screens started for a
 * result, and compare the server's records of orders, addresses and draws. Two cash-order tests
 * also read a private field of FillCashOrderUI by reflection or replace a server path to delay its
 * reply.
 */
package cn.velmeria.health.market;

import static cn.velmeria.health.market.MarketTestSupport.market;
import static cn.velmeria.health.market.MarketTestSupport.open;
import static cn.velmeria.health.market.MarketTestSupport.phone;
import static org.junit.Assert.assertFalse;
import static cn.velmeria.health.market.MarketTestSupport.uid;
import static cn.velmeria.health.market.MarketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.dialog.AddressPickerDialog;
import cn.velmeria.health.manager.account.OnUserInfoChangeListener;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.integral.IntegralOperator;
import cn.velmeria.health.manager.account.integral.IntegralTask;
import cn.velmeria.health.ui.mine.score.IntegralDetailUI;
import cn.velmeria.health.ui.mine.score.market.GreatHealthMarketUI;
import cn.velmeria.health.ui.mine.score.market.HealthMarketGoodsDetailUI;
import cn.velmeria.health.ui.mine.score.market.myorder.MyOrderListUI;
import cn.velmeria.health.ui.mine.score.market.myorder.OrderDetailUI;
import cn.velmeria.health.ui.mine.score.market.shippingaddress.PersonalShippingAddressUI;
import cn.velmeria.health.ui.mine.score.market.shippingaddress.ShippingAddressDetailUI;
import cn.velmeria.health.ui.mine.taskcenter.TaskCenterUI;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.ui.mine.score.market.PledgeIntegralUI;
import cn.velmeria.health.ui.mine.score.market.myorder.FillCashOrderUI;
import cn.velmeria.health.ui.mine.score.market.myorder.IntegralLotteryUI;
import cn.velmeria.health.view.CheckableImageView;
import cn.velmeria.stub.server.CoreModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The points and market jobs, each through the program's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

    @Before
    public void setUp() throws Exception {
        MarketTestSupport.startSignedIn();
    }

    @After
    public void tearDown() throws Exception {
        MarketTestSupport.stopServer();
    }

    /**
     * This is the app's cached balance, not the server's. When it matches market.integral(uid),
     * the app has picked up the change.
     */
    private static int balance() {
        return HApplication.getInstance().getManager(PesUserManager.class).getPesUserInfo().getIntegral();
    }

    private static IntegralOperator operator() {
        return HApplication.getInstance().getManager(PesUserManager.class).getIntegralOperator();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    @Test
    public void signingInAndCollectingTheRegisterTaskEarnsPoints() throws Exception {
        final TaskCenterUI center = open(TaskCenterUI.class, null);
        // A visible container is taken as the sign that the task center has loaded, before any
        // task state is read.
        waitFor(() -> center.findViewById(R.id.container).getVisibility() == View.VISIBLE);

        // the daily sign-in, which the task list refresh finished: a tap collects it
        waitFor(() -> operator().getLocalTaskById(IntegralTask.TASK_ID_SIGN).getTaskState()
                == IntegralTask.TASK_STATE_CAN_COLLECT);
        center.findViewById(R.id.item_daily_sign).performClick();
        // The sign-in gives 5 points on both the server and the app.
        waitFor(() -> market.integral(uid) == 5 && balance() == 5);

        // the register task was finished by the task list refresh; a tap collects it
        waitFor(() -> operator().getLocalTaskById(IntegralTask.TASK_ID_REGISTER).getTaskState()
                == IntegralTask.TASK_STATE_CAN_COLLECT);
        center.findViewById(R.id.item_new_register).performClick();
        // The register task adds 50 more, so 5 + 50 = 55 is expected on both sides and at the
        // start of the total score text.
        waitFor(() -> market.integral(uid) == 55 && balance() == 55);
        assertTrue(((TextView) center.findViewById(R.id.tv_total_score)).getText().toString().startsWith("55"));
    }

    @Test
    public void thePointsDetailListsTheEarnedPointsAndHearsOfNoUnchangedBalance() throws Exception {
        earnRegisterPoints();
        // the screens fetch the balance again; the same balance tells no listener, so the detail loads once
        final int[] notices = {0, 0};
        HApplication.getInstance().getManager(PesUserManager.class).addOnUserInfoChangeListener(
                new OnUserInfoChangeListener.SimpleOnUserInfoChangeListener() {
                    @Override
                    public void onUserVipInfoChange() {
                        notices[0]++;
                    }

                    @Override
                    public void onUserIntegralChange(int integral) {
                        notices[1]++;
                    }
                });
        final TaskCenterUI center = open(TaskCenterUI.class, null);
        center.findViewById(R.id.tv_total_score).performClick();
        final IntegralDetailUI detail = open(IntegralDetailUI.class, shadowOf(center).getNextStartedActivity());
        final ListView lines = (ListView) detail.findViewById(R.id.integral_detail_lv);
        // The wait requires a VIP info notice and exactly one data row, the register task's 50
        // points. The integral notice count must stay 0 because the refetched balance equals the
        // cached 50.
        waitFor(() -> notices[0] > 0 && lines.getAdapter().getCount() - lines.getHeaderViewsCount()
                - lines.getFooterViewsCount() == 1);
        assertEquals(0, notices[1]);
        assertEquals("当前积分：50", text(detail, R.id.current_health_score));
    }

    @Test
    public void userAddsAShippingAddress() throws Exception {
        PersonalShippingAddressUI list = open(PersonalShippingAddressUI.class,
                new Intent().putExtra(PersonalShippingAddressUI.START_ACTION, PersonalShippingAddressUI.ACTION_OPERATE));
        list.findViewById(R.id.activity_user_shipping_address_create_new_one).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ShippingAddressDetailUI.class.getName(), next.getComponent().getClassName());

        final ShippingAddressDetailUI detail = open(ShippingAddressDetailUI.class, next);
        ((EditText) detail.findViewById(R.id.activity_shipping_address_name_editText)).setText("张三");
        ((EditText) detail.findViewById(R.id.activity_shipping_address_phone_editText)).setText("13800138000");
        detail.findViewById(R.id.activity_shipping_address_area_arrow_edittext).performClick();
        // The area arrow opens an AddressPickerDialog. Its province, city and area wheels fill in
        // later, so finish is pressed only after each wheel has a non-empty selection.
        final AddressPickerDialog picker = (AddressPickerDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !isEmpty(picker.province.getSelectedText()) && !isEmpty(picker.city.getSelectedText())
                && !isEmpty(picker.area.getSelectedText()));
        picker.finish.performClick();
        // the bar's save button, as the user sees it
        TextView save = (TextView) ((HActionBar) detail.findViewById(R.id.activity_shipping_address_detail_actionbar))
                .findViewWithTag(HActionBar.FUNCTION_RIGHT_TEXT);
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals("保存", save.getText().toString());
        // no street: the form says so and stays
        save.performClick();
        assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        ((EditText) detail.findViewById(R.id.activity_shipping_address_street_editText)).setText("健康路8号");
        save.performClick();
        // The second tap, with a street filled in, passes validation, and the screen finishes once
        // the server has stored the address.
        waitFor(detail::isFinishing);

        assertEquals(1, market.addresses(uid).size());
        assertEquals("张三", market.addresses(uid).get(0).consignee);
        // The only address the user has is stored as the default, with isDefault equal to 1.
        assertEquals(1, market.addresses(uid).get(0).isDefault);
        final ListView addresses = (ListView) list.findViewById(R.id.activity_user_shipping_address_list_view);
        // The list screen opened at the start must reload to exactly one data row after the detail
        // has closed.
        waitFor(() -> addresses.getAdapter().getCount() - addresses.getHeaderViewsCount()
                - addresses.getFooterViewsCount() == 1);
    }

    @Test
    public void userOrdersGoodsWithPointsAndSeesTheOrderAndTheLowerBalance() throws Exception {
        earnRegisterPoints();

        // the market lists the goods two a row; the video inquiry voucher (30 points) is the
        // left one of the second row
        final GreatHealthMarketUI marketUi = open(GreatHealthMarketUI.class, null);
        final ListView goods = (ListView) marketUi.findViewById(R.id.activity_great_health_market_list_view);
        // Two goods share each adapter position, so position header + 1 is the second row, and its
        // left-hand item is clicked through its left-all view.
        waitFor(() -> goods.getAdapter().getCount() - goods.getHeaderViewsCount() - goods.getFooterViewsCount() >= 2);
        goods.getAdapter().getView(goods.getHeaderViewsCount() + 1, null, goods)
                .findViewById(R.id.view_health_market_content_left_all).performClick();
        Intent intent = shadowOf(marketUi).getNextStartedActivity();
        final HealthMarketGoodsDetailUI detail = open(HealthMarketGoodsDetailUI.class, intent);
        final View buy = detail.findViewById(R.id.activity_health_market_goods_cost_score);
        waitFor(() -> buy.getVisibility() == View.VISIBLE && buy.isEnabled());
        buy.performClick();
        // Buying with points asks for confirmation first, and the positive button confirms the
        // order.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 50 points minus the 30-point voucher leaves 20, waited for on both the server and the
        // app, with exactly one order recorded.
        waitFor(() -> market.integral(uid) == 20 && balance() == 20);
        assertEquals(1, market.orders(uid).size());

        final MyOrderListUI orders = open(MyOrderListUI.class, null);
        final ListView list = (ListView) orders.findViewById(R.id.my_order_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 1);
    }

    /** Points earned by a finished task: the register task's 50. */
    private static void earnRegisterPoints() throws Exception {
        // Marking the task finished on the server lets the collect call succeed without going
        // through the task center screen.
        market.completeTask(uid, IntegralTask.TASK_ID_REGISTER);
        final boolean[] collected = {false};
        // collected becomes true only when the reply code is 0. The wait also requires the cached
        // balance to reach 50.
        operator().collectIntegral(IntegralTask.TASK_ID_REGISTER, (code, v) -> collected[0] = code == 0);
        waitFor(() -> collected[0] && balance() == 50);
    }

    /** The market lists the goods two a row: the checkup package (cash, 199.00) is the left one of the third row. */
    private static HealthMarketGoodsDetailUI openCheckupPackage(GreatHealthMarketUI marketUi) throws Exception {
        final ListView goods = (ListView) marketUi.findViewById(R.id.activity_great_health_market_list_view);
        waitFor(() -> goods.getAdapter().getCount() - goods.getHeaderViewsCount() - goods.getFooterViewsCount() >= 3);
        // Position header + 2 is the third row, whose left-hand item is the cash checkup package.
        goods.getAdapter().getView(goods.getHeaderViewsCount() + 2, null, goods)
                .findViewById(R.id.view_health_market_content_left_all).performClick();
        HealthMarketGoodsDetailUI detail = open(HealthMarketGoodsDetailUI.class, shadowOf(marketUi).getNextStartedActivity());
        final View buy = detail.findViewById(R.id.activity_health_market_goods_cost_score);
        // The buy button is usable only after the goods details have loaded, so callers may click
        // it as soon as this returns.
        waitFor(() -> buy.getVisibility() == View.VISIBLE && buy.isEnabled());
        return detail;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aCashOrderStaysUnpaidWhenThePayChannelDoesNotPay() throws Exception {
        // no points: buying the package orders it at once and opens the cash order
        final GreatHealthMarketUI marketUi = open(GreatHealthMarketUI.class, null);
        HealthMarketGoodsDetailUI detail = openCheckupPackage(marketUi);
        detail.findViewById(R.id.activity_health_market_goods_cost_score).performClick();
        // With no points, the tap creates the order on the server straight away, without a
        // confirmation dialog.
        waitFor(() -> market.orders(uid).size() == 1);
        // The detail starts FillCashOrderUI for a result. startedForResult drops any other screens
        // started for a result on the way.
        Intent next = startedForResult(detail, FillCashOrderUI.class);

        final FillCashOrderUI order = open(FillCashOrderUI.class, next);
        waitFor(() -> text(order, R.id.activity_fill_cash_order_bottom_total).contains("199.00"));
        // taps within 500 ms of opening are ignored
        Field opened = FillCashOrderUI.class.getDeclaredField("lastClickTime");
        opened.setAccessible(true);
        waitFor(() -> System.currentTimeMillis() - (long) opened.get(order) >= 500);
        // Counting toasts before the tap lets the wait detect the reply's toast, whatever its
        // text.
        final int toasts = ShadowToast.shownToastCount();
        order.findViewById(R.id.activity_fill_cash_order_bottom_submit).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);

        String orderId = market.orders(uid).get(0).orderId;
        // dealState 0 is the unpaid state in this test, and it becomes 8 once the order is
        // cancelled below.
        assertEquals(0, market.orders(uid).get(0).dealState);
        assertFalse(server().isPaid(orderId));
        // The failed payment leaves the cash order screen open.
        assertFalse(order.isFinishing());

        // My Orders shows it waiting for payment; its detail cancels it
        order.onBackPressed();
        final MyOrderListUI orders = open(MyOrderListUI.class, null);
        final ListView list = (ListView) orders.findViewById(R.id.my_order_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The row's state text shows the order as waiting for payment, and the detail offers the
        // pay button.
        assertEquals("待支付", ((TextView) row.findViewById(R.id.order_state_txt)).getText().toString());
        row.findViewById(R.id.order_item_all_layout).performClick();
        final OrderDetailUI detailUi = open(OrderDetailUI.class, shadowOf(orders).getNextStartedActivity());
        assertEquals(View.VISIBLE, detailUi.findViewById(R.id.activity_order_go_to_pay).getVisibility());
        detailUi.findViewById(R.id.activity_order_cancel).performClick();
        // Cancelling is confirmed through the dialog's negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "已取消".equals(text(detailUi, R.id.activity_order_detail_state)));
        assertEquals(8, market.orders(uid).get(0).dealState);
    }

    @Test
    public void aPayChannelPickedBeforeTheFeeRatesArriveKeepsTheCashOrderOpen() throws Exception {
        final GreatHealthMarketUI marketUi = open(GreatHealthMarketUI.class, null);
        HealthMarketGoodsDetailUI detail = openCheckupPackage(marketUi);
        detail.findViewById(R.id.activity_health_market_goods_cost_score).performClick();
        Intent next = startedForResult(detail, FillCashOrderUI.class);

        // the fee rates come late, as over a slow network; the user picks Alipay meanwhile
        final JSONObject rates = MarketTestSupport.server.call("/reg/pay/fee_rate", new JSONObject());
        final CountDownLatch late = new CountDownLatch(1);
        MarketTestSupport.server.path("/reg/pay/fee_rate", r -> {
            // The handler blocks on the latch for up to 30 seconds. The countdown comes after the
            // Alipay tap, so the rates always arrive after the user's pick.
            late.await(30, TimeUnit.SECONDS);
            return rates;
        });
        final FillCashOrderUI order = open(FillCashOrderUI.class, next);
        order.findViewById(R.id.payment_choice_alipay_layout).performClick();
        late.countDown();
        // The total shows 199.00 once the late rates have arrived, even though Alipay was already
        // picked.
        waitFor(() -> text(order, R.id.activity_fill_cash_order_bottom_total).contains("199.00"));
        order.findViewById(R.id.payment_choice_alipay_layout).performClick();
        // Picking Alipay again after the rates have arrived applies its fee, raising the total
        // from 199.00 to 200.21, a fee of 1.21.
        assertTrue(text(order, R.id.activity_fill_cash_order_bottom_total).contains("200.21"));
        assertFalse(order.isFinishing());
    }

    @Test
    public void pointsPledgedOnACashOrderLowerItsPrice() throws Exception {
        earnRegisterPoints();
        final GreatHealthMarketUI marketUi = open(GreatHealthMarketUI.class, null);
        final HealthMarketGoodsDetailUI detail = openCheckupPackage(marketUi);
        detail.findViewById(R.id.activity_health_market_goods_cost_score).performClick();
        Intent pledgeIntent = startedForResult(detail, PledgeIntegralUI.class);

        // 50 points are less than the 10.00 the package allows: all 50 are pledged, worth 0.50
        final PledgeIntegralUI pledge = open(PledgeIntegralUI.class, pledgeIntent);
        ((CheckableImageView) pledge.findViewById(R.id.integral_pledge_check)).performClick();
        assertTrue(text(pledge, R.id.integral_pledge_pledge_text).contains("50"));
        assertTrue(text(pledge, R.id.integral_pledge_total_integral).contains("0"));
        pledge.findViewById(R.id.integral_pledge_submit).performClick();
        waitFor(pledge::isFinishing);
        // The pledge screen finishes with RESULT_OK after the server takes the points.
        assertEquals(Activity.RESULT_OK, shadowOf(pledge).getResultCode());
        assertEquals(0, market.integral(uid));
        assertEquals(50, market.orders(uid).get(0).integral);
        // At 100 points to 1.00, the 50 points are worth 0.50, so the order's deal value is 199.00
        // - 0.50 = 198.50 and the server balance drops to 0.
        assertEquals(198.50, market.orders(uid).get(0).dealValue, 0.001);

        // the unpaid order goes on to the cash order, which shows the pledge and the lower total
        shadowOf(detail).receiveResult(pledgeIntent, Activity.RESULT_OK, shadowOf(pledge).getResultIntent());
        Intent next = startedForResult(detail, FillCashOrderUI.class);
        final FillCashOrderUI order = open(FillCashOrderUI.class, next);
        waitFor(() -> text(order, R.id.activity_fill_cash_order_bottom_total).contains("198.50"));
        assertTrue(text(order, R.id.activity_fill_cash_order_integral_pledge_detail).contains("0.50"));
    }

    @Test
    public void aLotteryDrawSpendsPoints() throws Exception {
        earnRegisterPoints();
        final GreatHealthMarketUI marketUi = open(GreatHealthMarketUI.class, null);
        marketUi.findViewById(R.id.market_lottery).performClick();
        Intent lotteryIntent = startedForResult(marketUi, IntegralLotteryUI.class);
        final IntegralLotteryUI lottery = open(IntegralLotteryUI.class, lotteryIntent);
        assertEquals(HConfig.INTEGRAL_LOTTERY_URL,
                shadowOf((WebView) lottery.findViewById(R.id.activity_lottery_web_view)).getLastLoadedUrl());

        // the page's form, filled in and sent as the web view would send it
        String page = fetch(HConfig.INTEGRAL_LOTTERY_URL, null);
        // The regular expression takes the action of the page's post form, which is relative and
        // so is appended to the server address.
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
        assertTrue(action.find());
        String result = fetch(HConfig.mServerAddr + action.group(1), "phone=" + phone + "&password="
                + URLEncoder.encode(MarketTestSupport.PASSWORD, "UTF-8"));
        assertEquals(1, market.draws(uid).size());
        assertTrue(result.contains(market.draws(uid).get(0).prize));
        // A draw costs 10 points and can pay some back. For example, a prize worth 5 points leaves
        // 50 - 10 + 5 = 45.
        final int left = 50 - 10 + market.draws(uid).get(0).integral;
        assertEquals(left, market.integral(uid));

        // backing out of the page refreshes the market's balance
        lottery.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(lottery).getResultCode());
        // The market receives the lottery's RESULT_OK, and the wait then expects its shown score
        // to start with the new balance.
        shadowOf(marketUi).receiveResult(lotteryIntent, Activity.RESULT_OK, null);
        waitFor(() -> balance() == left && text(marketUi, R.id.market_score).startsWith(String.valueOf(left)));
    }

    /** The next screen of that class the program started for a result (the program's replies come later). */
    private static Intent startedForResult(Activity from, Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        // Each round of the wait drains the activity's queue of Intents started for a result.
        // Intents for other classes are thrown away and cannot be read by later calls.
        waitFor(() -> {
            for (ShadowActivity.IntentForResult next;
                 (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next.intent;
                    return true;
                }
            }
            return false;
        });
        // found[0] holds the first Intent whose component matches the requested class.
        return found[0];
    }

    private static CoreModule server() {
        return MarketTestSupport.server.module(CoreModule.class);
    }

    /** GET (form null) or POST a form, as the web view does; the page's text. */
    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With no form the connection is left as a GET. With a form, the body is sent as UTF-8
        // URL-encoded form data.
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reading continues until read reports the end of the stream, and the collected bytes
            // are decoded as UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
