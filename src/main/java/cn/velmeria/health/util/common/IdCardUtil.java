package cn.velmeria.health.util.common;

import java.util.Calendar;

/**
 * Resident identity card numbers (18 characters, or the older 15-digit form) and the masking of
 * personal numbers for display.
 */
public class IdCardUtil {

    /** Weights of the first 17 digits for the check character. */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** The check character for each remainder of the weighted sum divided by 11. */
    private static final char[] CHECK_CHARS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /** The province codes the first two digits may hold. */
    private static final int[] PROVINCES = {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82};

    /**
     * Whether the number is a valid card: 18 characters (17 digits and the right check character,
     * 'x' or 'X' for ten) or 15 digits, a known province and a real birth date not in the future.
     */
    public static boolean isIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        if (idCard.length() == 15) {
            return isDigits(idCard, 15) && isProvince(idCard) && isBirthday("19" + idCard.substring(6, 12));
        }
        if (idCard.length() != 18 || !isDigits(idCard, 17)) {
            return false;
        }
        if (!isProvince(idCard) || !isBirthday(idCard.substring(6, 14))) {
            return false;
        }
        return Character.toUpperCase(idCard.charAt(17)) == getCheckChar(idCard);
    }

    /** The 18-character form of a 15-digit card: "19" before the year and the check character. */
    public static String parse1stTo2ndIdCard(String idCard) {
        if (idCard == null || idCard.length() != 15) {
            return idCard;
        }
        String body = idCard.substring(0, 6) + "19" + idCard.substring(6);
        if (!isDigits(body, 17)) {
            return idCard;
        }
        return body + getCheckChar(body);
    }

    /** 0 for a man, 1 for a woman: the sequence digit (the 17th, the 15th of old cards) odd or even. */
    public static int getGender(String idCard) {
        char digit = idCard.length() == 15 ? idCard.charAt(14) : idCard.charAt(16);
        return (digit - '0') % 2 == 1 ? 0 : 1;
    }

    /** Whole years from the birth date on the card to today. */
    public static int getAge(String idCard) {
        String birthday = idCard.length() == 15 ? "19" + idCard.substring(6, 12) : idCard.substring(6, 14);
        int year = Integer.parseInt(birthday.substring(0, 4));
        int month = Integer.parseInt(birthday.substring(4, 6));
        int day = Integer.parseInt(birthday.substring(6, 8));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    /** A phone number with its middle four digits hidden: "138****0000". */
    public static String replacePhoneNum(String phone) {
        return replaceSymbol(phone, 3, 4, "*");
    }

    /** A card number with all but its first three and last four characters hidden. */
    public static String replaceIcCardNum(String idCard) {
        return replaceSymbol(idCard, 3, 4, "*");
    }

    /**
     * The text with every character but the first front and the last end ones replaced by the
     * symbol, e.g. ("张三丰", 1, 0, "*") gives "张**". Text not longer than front + end stays.
     */
    public static String replaceSymbol(String text, int front, int end, String symbol) {
        if (text == null || text.length() <= front + end) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.substring(0, front));
        for (int i = front; i < text.length() - end; i++) {
            builder.append(symbol);
        }
        builder.append(text.substring(text.length() - end));
        return builder.toString();
    }

    private static char getCheckChar(String idCard) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CHARS[sum % 11];
    }

    private static boolean isDigits(String text, int count) {
        for (int i = 0; i < count; i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    private static boolean isProvince(String idCard) {
        int code = Integer.parseInt(idCard.substring(0, 2));
        for (int province : PROVINCES) {
            if (province == code) {
                return true;
            }
        }
        return false;
    }

    /** Whether yyyyMMdd is a real date from 1900 up to today. */
    private static boolean isBirthday(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, 1);
        if (day > date.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        date.set(Calendar.DAY_OF_MONTH, day);
        return !date.after(Calendar.getInstance());
    }
}
