/*
 * Checks the pure helpers of the shared core under Robolectric, one test per area, with no server
 * involved. The date, ID card, number, colour and masking helpers are static, so each assertion
 * feeds in a literal and compares the output. Item, Order and Holder are fixtures whose
 * annotations drive JsonHelper's mapping and ViewInjecter's wiring. Results that depend on today,
 * such as ages and yesterday's date, are built from Calendar inside the test.
 */
package cn.velmeria.health.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.IPUtils;
import cn.velmeria.health.util.common.IdCardUtil;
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

/**
 * The rules of the shared core: date parsing and formatting, ID card checks, number and text
 * helpers, rating colours, JSON mapping, view injection.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void datesParseInEveryFormTheServerSendsAndFormatBack() {
        // A full "yyyy-MM-dd HH:mm:ss" string parses to milliseconds and formats back to the same
        // text.
        long full = DateUtils.formatedateToLong("2024-03-05 08:09:10");
        assertEquals("2024-03-05 08:09:10", DateUtils.millisecondToStandardDate(full));
        assertEquals("2024-03-05", DateUtils.millisecondToDate(DateUtils.formatedateToLong("2024-03-05")));
        // A time given only to the minute comes back with seconds "00", e.g. "22:00" becomes
        // "22:00:00".
        assertEquals("2024-03-05 22:00:00",
                DateUtils.millisecondToStandardDate(DateUtils.formatedateToLong("2024-03-05 22:00")));
        // Inputs that do not parse, such as "0", give 0 rather than an exception.
        assertEquals(0, DateUtils.formatedateToLong("0"));
        // the measure time picker writes two spaces between date and time
        assertEquals(DateUtils.formatedateToLong("2024-03-05 08:09"), DateUtils.formatMeasureDtToLong("2024/03/05  08:09"));
        // Month 13 and day 45 give 0, so an impossible date is rejected and not rolled over into a
        // later month.
        assertEquals(0, DateUtils.formatedateToLong("2024-13-45"));
        assertEquals("1990/01/02", DateUtils.dateFormatWithSlash("19900102"));
        assertEquals("1990-01-02", DateUtils.formateBirthdayForRequst(19900102));
        // 1 January 2024 was a Monday; input that is not a date gives the empty string.
        assertEquals("周一", DateUtils.getWeeks("20240101"));
        assertEquals("", DateUtils.getWeeks("bad"));
        // 307 seconds is 5 minutes 7 seconds, giving "05:07"; 3601 seconds is 1 hour 0 minutes 1
        // second, and the hours field only appears when it is not zero.
        assertEquals("05:07", DateUtils.getTimeDurationBySecond(307));
        assertEquals("01:00:01", DateUtils.getTimeDurationBySecond(3601));

        Context context = RuntimeEnvironment.getApplication();
        Calendar today = Calendar.getInstance();
        // A birthday on 1 January thirty years back has already come this year, even on 1 January
        // itself, so the age is 30.
        String birthdayPassed = String.format("%04d0101", today.get(Calendar.YEAR) - 30);
        String tomorrowThirtyYearsAgo;
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowThirtyYearsAgo = String.format("%04d%02d%02d", tomorrow.get(Calendar.YEAR) - 30,
                tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
        assertEquals(30, DateUtils.getAge(context, birthdayPassed));
        // When tomorrow is still in this year, the birthday thirty years back has not come yet and
        // the age is 29; on 31 December tomorrow's year is next year and the test expects 30.
        int expected = tomorrow.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? 29 : 30;
        assertEquals(expected, DateUtils.getAge(context, tomorrowThirtyYearsAgo));
        // A birthday that does not parse gives age 0, and so does one in the future.
        assertEquals(0, DateUtils.getAge(context, "not a date"));
        // Midnight today and noon today are the same day, while yesterday's midnight and today's
        // are not.
        assertTrue(DateUtils.isSameDay(DateUtils.getTimesmorning(), DateUtils.getTodayTime(12)));
        assertFalse(DateUtils.isSameDay(DateUtils.getYesterdayTimesmorning(), DateUtils.getTimesmorning()));

        Calendar future = Calendar.getInstance();
        future.add(Calendar.YEAR, 1);
        assertEquals(0, DateUtils.getAge(context, String.format("%04d0101", future.get(Calendar.YEAR))));
        // The slash form "yyyy/01/01" is accepted too, and this variant returns the age as text.
        assertEquals("30", DateUtils.getAgeFromBirthday(context, birthdayPassed.substring(0, 4) + "/01/01"));
        assertEquals("1990-01-02", DateUtils.dateFormat("19900102"));
        // An 8-digit compact date gets dashes inserted, while text that is already dashed comes
        // back unchanged.
        assertEquals("1990-1-2", DateUtils.dateFormat("1990-1-2"));
        long noon = DateUtils.getTodayTime(12);
        // getDateFormatNoToday takes seconds, hence the division by 1000; a time today shows as
        // "HH:mm", and any other day shows as "yyyy-MM-dd".
        assertEquals("12:00", DateUtils.getDateFormatNoToday(noon / 1000));
        assertEquals("2024-03-05", DateUtils.getDateFormatNoToday(DateUtils.formatedateToLong("2024-03-05 12:00:00") / 1000));
        // Any time of today, here 3 o'clock, maps to noon of the same day.
        assertEquals(noon, DateUtils.getSomeDayTwelveOclock(DateUtils.getTodayTime(3)));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // One day back is formatted with a two-digit year, e.g. "24-03-04".
        assertEquals(String.format("%02d-%02d-%02d", yesterday.get(Calendar.YEAR) % 100,
                yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH)), DateUtils.getFewDaysAgo(1));

        // the month tables: leap years every 4th year but centuries only every 400th
        assertTrue(SpecialCalendarUtils.isLeapYear(2024));
        assertFalse(SpecialCalendarUtils.isLeapYear(1900));
        assertTrue(SpecialCalendarUtils.isLeapYear(2000));
        // Months are numbered from 1, so 2 is February and 12 is December.
        assertEquals(29, SpecialCalendarUtils.getDaysOfMonth(true, 2));
        assertEquals(28, SpecialCalendarUtils.getDaysOfMonth(false, 2));
        assertEquals(30, SpecialCalendarUtils.getDaysOfMonth(false, 11));
        assertEquals(31, SpecialCalendarUtils.getDaysOfMonth(false, 12));
        // 3 March 2024 was a Sunday (0), the 4th a Monday (1)
        assertEquals(0, SpecialCalendarUtils.judgeWeekOfMonth(2024, 3, 3));
        assertEquals(1, SpecialCalendarUtils.judgeWeekOfMonth(2024, 3, 4));
    }

    @Test
    public void idCardsAreCheckedByCheckCharacterProvinceAndBirthDate() {
        // The check character may be an upper or lower case X.
        assertTrue(IdCardUtil.isIdCard("11010519491231002X"));
        assertTrue(IdCardUtil.isIdCard("11010519491231002x"));
        assertTrue(IdCardUtil.isIdCard("440304199003073710"));
        // Changing only the last character of a valid number makes it fail, so the check character
        // is verified.
        assertFalse(IdCardUtil.isIdCard("440304199003073711"));
        // 29 February 1980 exists, 1981 has none; province 99 does not exist
        assertTrue(IdCardUtil.isIdCard("110101198002290018"));
        assertFalse(IdCardUtil.isIdCard("110101198102290018"));
        // 990304199003073710 is the valid number above with the province digits changed to 99.
        assertFalse(IdCardUtil.isIdCard("990304199003073710"));
        // A 16-digit number fails on length, and a letter other than X fails as a check character.
        assertFalse(IdCardUtil.isIdCard("4403041990030737"));
        assertFalse(IdCardUtil.isIdCard("44030419900307371A"));
        assertFalse(IdCardUtil.isIdCard(null));
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        // The birth date is 1 January of next year, and the real check character is appended, so
        // only the date can make this fail.
        String future = "110101" + String.format("%04d0101", next.get(Calendar.YEAR)) + "001";
        assertFalse(IdCardUtil.isIdCard(future + checkChar(future)));

        // the 15-digit form: "19" before the year, the check character after
        assertTrue(IdCardUtil.isIdCard("110105491231002"));
        assertEquals("11010519491231002X", IdCardUtil.parse1stTo2ndIdCard("110105491231002"));
        // Input that is not a 15-digit number comes back unchanged.
        assertEquals("1234", IdCardUtil.parse1stTo2ndIdCard("1234"));

        // sequence digit odd: a man (0), even: a woman (1)
        assertEquals(1, IdCardUtil.getGender("11010519491231002X"));
        assertEquals(0, IdCardUtil.getGender("440304199003073710"));
        // In the 15-digit form the sequence digit is the last one, here 2, which is even.
        assertEquals(1, IdCardUtil.getGender("110105491231002"));
        // born 31 December 1949: the year's birthday comes on its last day
        Calendar today = Calendar.getInstance();
        boolean birthdayCame = today.get(Calendar.MONTH) == Calendar.DECEMBER && today.get(Calendar.DAY_OF_MONTH) == 31;
        // For example, on any day of 2025 but 31 December the age is 2025 - 1949 - 1 = 75.
        int age = today.get(Calendar.YEAR) - 1949 - (birthdayCame ? 0 : 1);
        assertEquals(age, IdCardUtil.getAge("11010519491231002X"));
        assertEquals(age, IdCardUtil.getAge("110105491231002"));

        // Phone and ID numbers keep their first three and last four characters, so 11 digits get 4
        // stars and 18 characters get 11.
        assertEquals("138****0000", IdCardUtil.replacePhoneNum("13800000000"));
        assertEquals("110***********002X", IdCardUtil.replaceIcCardNum("11010519491231002X"));
        // replaceSymbol keeps the given counts of leading and trailing characters and stars the
        // rest; a one-character name with one kept leading character is returned unchanged.
        assertEquals("张**", IdCardUtil.replaceSymbol("张三丰", 1, 0, "*"));
        assertEquals("************1234", IdCardUtil.replaceSymbol("6222021234561234", 0, 4, "*"));
        assertEquals("张", IdCardUtil.replaceSymbol("张", 1, 0, "*"));
    }

    /**
     * Builds the check character for 17 digits so the test can make a number that is valid apart
     * from whatever is being tested: each digit is multiplied by its weight, the products are
     * summed, and the sum modulo 11 picks a character from the table.
     */
    private static char checkChar(String first17) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    @Test
    public void numbersHexAndLinksFollowTheAppsRules() {
        // 3.005 is stored as a double just below 3.005, yet the expected text is "3.01"; zero
        // still gets both decimal places.
        assertEquals("3.01", CommonUtils.getDoubleWithDigit(2, 3.005));
        assertEquals("0.00", CommonUtils.getDoubleWithDigit(2, 0));
        assertEquals("3.00", CommonUtils.getDoubleWithDigit(2, 300 * 0.01));
        // amounts in cents: 100.61 yuan is "10061", 10.07 is "1007"
        assertEquals("10061", CommonUtils.getDoubleWithDigit(0, 100.61 * 100));
        assertEquals("1007", CommonUtils.getDoubleWithDigit(0, 10.07 * 100));

        // Twelve hex digits of mixed case give six bytes; the third, "dc", becomes 0xdc.
        byte[] bytes = CommonUtils.hexStringToBytes("0240dc01A33E");
        assertEquals(6, bytes.length);
        assertEquals((byte) 0xdc, bytes[2]);
        // The text comes back in upper case, and the length argument limits how many bytes are
        // written, e.g. 2 gives "0240".
        assertEquals("0240DC01A33E", CommonUtils.bytesToHexString(bytes, bytes.length));
        assertEquals("0240", CommonUtils.bytesToHexString(bytes, 2));

        assertTrue(CommonUtils.isNumeric("13800000000"));
        assertFalse(CommonUtils.isNumeric("138-0000"));
        // An empty string is not numeric, and a string of spaces counts as empty.
        assertFalse(CommonUtils.isNumeric(""));
        assertTrue(CommonUtils.isStringEmpty("  "));
        assertFalse(CommonUtils.isStringEmpty("a"));
        assertTrue(CommonUtils.checkCodeStrting("A12345678"));
        // The nine-character string starting with a letter passes, and the all-digit one fails.
        assertFalse(CommonUtils.checkCodeStrting("123456789"));

        // The user_id and token parameters are taken out, the others keep their order, and a link
        // without a query is returned unchanged.
        assertEquals("http://h/p?id=3&x=1", CommonUtils.replaceUrlParameter("http://h/p?id=3&user_id=9&token=abc&x=1"));
        assertEquals("http://h/p", CommonUtils.replaceUrlParameter("http://h/p"));

        // the session server's address: first part in the lowest byte; none for an empty name
        assertEquals(0x0100007F, IPUtils.getIpAddressByDomainName("127.0.0.1"));
        assertEquals(0, IPUtils.getIpAddressByDomainName(""));

        Context context = RuntimeEnvironment.getApplication();
        // 605 seconds is 10 minutes 5 seconds; negative seconds show as "00:00".
        assertEquals("10:05", CommonUtils.getShowTime(context, 605));
        assertEquals("00:00", CommonUtils.getShowTime(context, -3));
        assertEquals(context.getString(R.string.common_inquiry_number, "9999"),
                CommonUtils.getInquiryNumberString(context, 9999));
        // From ten thousand up, the count is given in ten-thousands with one decimal: 12500 is
        // 1.25, shown as "1.3".
        assertEquals(context.getString(R.string.common_inquiry_number_ten_thousand, "1.3"),
                CommonUtils.getInquiryNumberString(context, 12500));
    }

    @Test
    public void ratingsFindTheirPlaceOnTheirKindsRangeBar() {
        // blood pressure: low 2 first, grade 3 hypertension 11 last; heart rate has no 11
        assertEquals(1, ColorUtil.getBloodPressureIndexByColor(2));
        assertEquals(7, ColorUtil.getBloodPressureIndexByColor(11));
        assertEquals(0, ColorUtil.getHeartRateIndexByColor(11));
        // There are seven blood pressure colours, indexed 1 to 7 above, while a colour value a
        // kind lacks gives 0.
        assertEquals(ColorUtil.getBloodPressureRangeColor().size(), 7);
        assertEquals(ColorUtil.getColorByNum(6), (int) ColorUtil.getBMIRangeColor().get(1));

        BloodPressureInfo pressure = new BloodPressureInfo();
        pressure.setColorValue(9);
        // getRangeViewIndexByInfo picks the index by the kind of record: a blood pressure value of
        // 9 lands at 5, while a weight record uses the BMI index.
        assertEquals(5, ColorUtil.getRangeViewIndexByInfo(pressure));
        WeightInfo weight = new WeightInfo();
        weight.setColorValue(9);
        assertEquals(ColorUtil.getBMIIndexByColor(9), ColorUtil.getRangeViewIndexByInfo(weight));

        // steps: ranges of 5000 up to the 10000 goal, the last one full from 15000 on
        assertEquals(1, ColorUtil.getStepCountIndexByStepValue(2500));
        assertEquals(0.5f, ColorUtil.getStepPerByStepValue(2500), 0.0001f);
        assertEquals(2, ColorUtil.getStepCountIndexByStepValue(5000));
        assertEquals(0f, ColorUtil.getStepPerByStepValue(5000), 0.0001f);
        // 30000 steps is past 15000, so the last range is full.
        assertEquals(3, ColorUtil.getStepCountIndexByStepValue(30000));
        assertEquals(1f, ColorUtil.getStepPerByStepValue(30000), 0.0001f);

        // the WHO chart: both values must be under a band's limits to be in it
        assertEquals(Color.parseColor("#72ca0a"), ColorUtil.getWhoColor(115, 75));
        // With the same systolic 115, moving the diastolic from 75 to 88 changes the band, so
        // either value alone can push a reading up.
        assertEquals(Color.parseColor("#ffec15"), ColorUtil.getWhoColor(115, 88));
        assertEquals(Color.parseColor("#d31313"), ColorUtil.getWhoColor(185, 70));
        // A number with no colour of its own falls back to colour 0's.
        assertEquals(ColorUtil.getColorByNum(0), ColorUtil.getColorByNum(42));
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
        // Numbers arrive as strings ("12345678901", "9.5", "8") and the boolean as 1, so toObject
        // has to convert by the field's type.
        JSONObject json = new JSONObject("{\"order_id\":\"12345678901\",\"price\":\"9.5\",\"paid\":1,"
                + "\"items\":[{\"item_id\":7,\"name\":\"a\"},{\"item_id\":\"8\"}],\"tags\":[\"x\",\"y\"],"
                + "\"notMapped\":\"ignored\"}");
        Order order = JsonHelper.toObject(json, Order.class);
        assertEquals(12345678901L, order.orderId);
        assertEquals(9.5, order.price, 0);
        assertTrue(order.paid);
        // The JSON has no "note" key, so the default assigned in the field stays.
        assertEquals("none", order.note);
        assertEquals(2, order.items.size());
        assertEquals(7, order.items.get(0).id);
        assertEquals("a", order.items.get(0).name);
        // The second item's id came as the string "8", and its missing name stays null.
        assertEquals(8, order.items.get(1).id);
        assertNull(order.items.get(1).name);
        assertEquals("y", order.tags[1]);
        assertNull(order.notMapped);

        // Writing back emits order_id as a number, skips the null name and leaves out the field
        // without an annotation.
        JSONObject back = JsonHelper.toJSONObject(order);
        assertEquals(12345678901L, back.getLong("order_id"));
        assertEquals(7, back.getJSONArray("items").getJSONObject(0).getInt("item_id"));
        assertFalse(back.getJSONArray("items").getJSONObject(1).has("name"));
        assertFalse(back.has("notMapped"));

        // One value that cannot be converted, "abc" for a long, makes the whole result null, not a
        // partly filled object.
        assertNull(JsonHelper.toObject(new JSONObject("{\"order_id\":\"abc\"}"), Order.class));
        // toList converts each element to the requested class, so the string "2" becomes Integer
        // 2.
        List<Integer> numbers = JsonHelper.toList(new JSONArray("[1,\"2\"]"), Integer.class);
        assertEquals(Integer.valueOf(2), numbers.get(1));
        List<Item> items = new ArrayList<>(order.items);
        assertEquals(2, JsonHelper.toJSONArray(items).length());
    }

    /**
     * Fixture for ViewInjecter: fields are filled from the view with the given id, and the private
     * methods are wired as click listeners.
     */
    public static class Holder {
        @FindViewById(1001)
        private TextView title;
        /**
         * No view in the test tree has id 1003, so this field must stay null.
         */
        @FindViewById(1003)
        private View missing;
        private final List<View> clicked = new ArrayList<>();
        private int plainClicks;

        /**
         * One method serves two ids and receives the view that was clicked.
         */
        @OnClick({1001, 1002})
        private void onItemClick(View view) {
            clicked.add(view);
        }

        /**
         * A click method with no parameter is wired as well.
         */
        @OnClick(1004)
        private void onPlainClick() {
            plainClicks++;
        }
    }

    @Test
    public void injectionFillsFieldsAndWiresPrivateClickMethods() {
        Context context = RuntimeEnvironment.getApplication();
        // The tree holds views with ids 1001, 1002 and 1004, but none with 1003.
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

        // Clicks on 1001 and 1002 add their views in click order, while a click on 1004 only
        // counts and leaves the list at two.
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
