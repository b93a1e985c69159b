package cn.velmeria.health.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.velmeria.health.util.json.JsonField;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.OnClick;
import cn.velmeria.health.util.viewinject.ViewInjecter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The rules of the shared core: date parsing and formatting, JSON mapping, view injection. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void datesParseInEveryFormTheServerSendsAndFormatBack() {
        long full = DateUtils.formatedateToLong("2024-03-05 08:09:10");
        assertEquals("2024-03-05 08:09:10", DateUtils.millisecondToStandardDate(full));
        assertEquals("2024-03-05", DateUtils.millisecondToDate(DateUtils.formatedateToLong("2024-03-05")));
        assertEquals("2024-03-05 22:00:00",
                DateUtils.millisecondToStandardDate(DateUtils.formatedateToLong("2024-03-05 22:00")));
        assertEquals(0, DateUtils.formatedateToLong("0"));
        assertEquals(0, DateUtils.formatedateToLong("2024-13-45"));
        assertEquals("1990/01/02", DateUtils.dateFormatWithSlash("19900102"));
        assertEquals("1990-01-02", DateUtils.formateBirthdayForRequst(19900102));
        assertEquals("周一", DateUtils.getWeeks("20240101"));
        assertEquals("", DateUtils.getWeeks("bad"));
        assertEquals("05:07", DateUtils.getTimeDurationBySecond(307));
        assertEquals("01:00:01", DateUtils.getTimeDurationBySecond(3601));

        Context context = RuntimeEnvironment.getApplication();
        Calendar today = Calendar.getInstance();
        String birthdayPassed = String.format("%04d0101", today.get(Calendar.YEAR) - 30);
        String tomorrowThirtyYearsAgo;
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowThirtyYearsAgo = String.format("%04d%02d%02d", tomorrow.get(Calendar.YEAR) - 30,
                tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
        assertEquals(30, DateUtils.getAge(context, birthdayPassed));
        int expected = tomorrow.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? 29 : 30;
        assertEquals(expected, DateUtils.getAge(context, tomorrowThirtyYearsAgo));
        assertEquals(0, DateUtils.getAge(context, "not a date"));
        assertTrue(DateUtils.isSameDay(DateUtils.getTimesmorning(), DateUtils.getTodayTime(12)));
        assertFalse(DateUtils.isSameDay(DateUtils.getYesterdayTimesmorning(), DateUtils.getTimesmorning()));
    }

    public static class Item {
        @JsonField("item_id")
        private int id;
        @JsonField("name")
        private String name;
    }

    public static class Order {
        @JsonField("order_id")
        private long orderId;
        @JsonField("price")
        private double price;
        @JsonField("paid")
        private boolean paid;
        @JsonField("note")
        private String note = "none";
        @JsonField("items")
        private List<Item> items;
        @JsonField("tags")
        private String[] tags;
        private String notMapped;
    }

    @Test
    public void jsonMapsAnnotatedFieldsBothWays() throws Exception {
        JSONObject json = new JSONObject("{\"order_id\":\"12345678901\",\"price\":\"9.5\",\"paid\":1,"
                + "\"items\":[{\"item_id\":7,\"name\":\"a\"},{\"item_id\":\"8\"}],\"tags\":[\"x\",\"y\"],"
                + "\"notMapped\":\"ignored\"}");
        Order order = JsonHelper.toObject(json, Order.class);
        assertEquals(12345678901L, order.orderId);
        assertEquals(9.5, order.price, 0);
        assertTrue(order.paid);
        assertEquals("none", order.note);
        assertEquals(2, order.items.size());
        assertEquals(7, order.items.get(0).id);
        assertEquals("a", order.items.get(0).name);
        assertEquals(8, order.items.get(1).id);
        assertNull(order.items.get(1).name);
        assertEquals("y", order.tags[1]);
        assertNull(order.notMapped);

        JSONObject back = JsonHelper.toJSONObject(order);
        assertEquals(12345678901L, back.getLong("order_id"));
        assertEquals(7, back.getJSONArray("items").getJSONObject(0).getInt("item_id"));
        assertFalse(back.getJSONArray("items").getJSONObject(1).has("name"));
        assertFalse(back.has("notMapped"));

        assertNull(JsonHelper.toObject(new JSONObject("{\"order_id\":\"abc\"}"), Order.class));
        List<Integer> numbers = JsonHelper.toList(new JSONArray("[1,\"2\"]"), Integer.class);
        assertEquals(Integer.valueOf(2), numbers.get(1));
        List<Item> items = new ArrayList<>(order.items);
        assertEquals(2, JsonHelper.toJSONArray(items).length());
    }

    public static class Holder {
        @FindViewById(1001)
        private TextView title;
        @FindViewById(1003)
        private View missing;
        private final List<View> clicked = new ArrayList<>();
        private int plainClicks;

        @OnClick({1001, 1002})
        private void onItemClick(View view) {
            clicked.add(view);
        }

        @OnClick(1004)
        private void onPlainClick() {
            plainClicks++;
        }
    }

    @Test
    public void injectionFillsFieldsAndWiresPrivateClickMethods() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setId(1001);
        View button = new View(context);
        button.setId(1002);
        View plain = new View(context);
        plain.setId(1004);
        root.addView(title);
        root.addView(button);
        root.addView(plain);

        Holder holder = new Holder();
        ViewInjecter.inject(holder, root);
        assertSame(title, holder.title);
        assertNull(holder.missing);

        title.performClick();
        button.performClick();
        assertEquals(2, holder.clicked.size());
        assertSame(title, holder.clicked.get(0));
        assertSame(button, holder.clicked.get(1));
        plain.performClick();
        assertEquals(1, holder.plainClicks);
        assertEquals(2, holder.clicked.size());
    }
}
