package cn.velmeria.health.market;

import static cn.velmeria.health.market.MarketTestSupport.market;
import static cn.velmeria.health.market.MarketTestSupport.uid;
import static cn.velmeria.health.market.MarketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.dialog.AddressPickerDialog;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.integral.IntegralOperator;
import cn.velmeria.health.manager.account.integral.IntegralTask;
import cn.velmeria.health.ui.mine.score.market.GreatHealthMarketUI;
import cn.velmeria.health.ui.mine.score.market.HealthMarketGoodsDetailUI;
import cn.velmeria.health.ui.mine.score.market.myorder.MyOrderListUI;
import cn.velmeria.health.ui.mine.score.market.shippingaddress.PersonalShippingAddressUI;
import cn.velmeria.health.ui.mine.score.market.shippingaddress.ShippingAddressDetailUI;
import cn.velmeria.health.ui.mine.taskcenter.TaskCenterUI;
import cn.velmeria.health.customView.HActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The points and market jobs, each through the program's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

    @Before
    public void setUp() throws Exception {
        MarketTestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        MarketTestSupport.stopServer();
    }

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
        final TaskCenterUI center = Robolectric.buildActivity(TaskCenterUI.class).setup().get();
        waitFor(() -> center.findViewById(R.id.container).getVisibility() == View.VISIBLE);

        // the daily sign-in, which the task list refresh finished: a tap collects it
        waitFor(() -> operator().getLocalTaskById(IntegralTask.TASK_ID_SIGN).getTaskState()
                == IntegralTask.TASK_STATE_CAN_COLLECT);
        center.findViewById(R.id.item_daily_sign).performClick();
        waitFor(() -> market.integral(uid) == 5 && balance() == 5);

        // the register task was finished by the task list refresh; a tap collects it
        waitFor(() -> operator().getLocalTaskById(IntegralTask.TASK_ID_REGISTER).getTaskState()
                == IntegralTask.TASK_STATE_CAN_COLLECT);
        center.findViewById(R.id.item_new_register).performClick();
        waitFor(() -> market.integral(uid) == 55 && balance() == 55);
        assertTrue(((TextView) center.findViewById(R.id.tv_total_score)).getText().toString().startsWith("55"));
    }

    @Test
    public void userAddsAShippingAddress() throws Exception {
        PersonalShippingAddressUI list = Robolectric.buildActivity(PersonalShippingAddressUI.class,
                new Intent().putExtra(PersonalShippingAddressUI.START_ACTION, PersonalShippingAddressUI.ACTION_OPERATE))
                .setup().get();
        list.findViewById(R.id.activity_user_shipping_address_create_new_one).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ShippingAddressDetailUI.class.getName(), next.getComponent().getClassName());

        final ShippingAddressDetailUI detail = Robolectric.buildActivity(ShippingAddressDetailUI.class, next).setup().get();
        ((EditText) detail.findViewById(R.id.activity_shipping_address_name_editText)).setText("张三");
        ((EditText) detail.findViewById(R.id.activity_shipping_address_phone_editText)).setText("13800138000");
        ((EditText) detail.findViewById(R.id.activity_shipping_address_street_editText)).setText("健康路8号");
        detail.findViewById(R.id.activity_shipping_address_area_arrow_edittext).performClick();
        final AddressPickerDialog picker = (AddressPickerDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !isEmpty(picker.province.getSelectedText()) && !isEmpty(picker.city.getSelectedText())
                && !isEmpty(picker.area.getSelectedText()));
        picker.finish.performClick();
        ((HActionBar) detail.findViewById(R.id.activity_shipping_address_detail_actionbar))
                .findViewWithTag(HActionBar.FUNCTION_RIGHT_TEXT).performClick();
        waitFor(detail::isFinishing);

        assertEquals(1, market.addresses(uid).size());
        assertEquals("张三", market.addresses(uid).get(0).consignee);
        assertEquals(1, market.addresses(uid).get(0).isDefault);
        final ListView addresses = (ListView) list.findViewById(R.id.activity_user_shipping_address_list_view);
        waitFor(() -> addresses.getAdapter().getCount() - addresses.getHeaderViewsCount()
                - addresses.getFooterViewsCount() == 1);
    }

    @Test
    public void userOrdersGoodsWithPointsAndSeesTheOrderAndTheLowerBalance() throws Exception {
        // points earned by a finished task
        market.completeTask(uid, IntegralTask.TASK_ID_REGISTER);
        final boolean[] collected = {false};
        operator().collectIntegral(IntegralTask.TASK_ID_REGISTER, (code, v) -> collected[0] = code == 0);
        waitFor(() -> collected[0] && balance() == 50);

        // the market lists the goods two a row; the video inquiry voucher (30 points) is the
        // left one of the second row
        final GreatHealthMarketUI marketUi = Robolectric.buildActivity(GreatHealthMarketUI.class).setup().get();
        final ListView goods = (ListView) marketUi.findViewById(R.id.activity_great_health_market_list_view);
        waitFor(() -> goods.getAdapter().getCount() - goods.getHeaderViewsCount() - goods.getFooterViewsCount() >= 2);
        goods.getAdapter().getView(goods.getHeaderViewsCount() + 1, null, goods)
                .findViewById(R.id.view_health_market_content_left_all).performClick();
        Intent intent = shadowOf(marketUi).getNextStartedActivity();
        final HealthMarketGoodsDetailUI detail = Robolectric.buildActivity(HealthMarketGoodsDetailUI.class, intent)
                .setup().get();
        final View buy = detail.findViewById(R.id.activity_health_market_goods_cost_score);
        waitFor(() -> buy.getVisibility() == View.VISIBLE && buy.isEnabled());
        buy.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> market.integral(uid) == 20 && balance() == 20);
        assertEquals(1, market.orders(uid).size());

        final MyOrderListUI orders = Robolectric.buildActivity(MyOrderListUI.class).setup().get();
        final ListView list = (ListView) orders.findViewById(R.id.my_order_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 1);
    }
}
