package cn.velmeria.health.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Small helpers the screens share: number and time text, hex strings, sizes, the soft keyboard,
 * the network type, confirm dialogs and click statistics.
 */
public class CommonUtils {

    /** Query parameters that carry the signed-in user; a link that is shared leaves them out. */
    private static final String[] USER_PARAMETERS = {"user_id", "uid", "token", "login_auth_key"};

    /** The value rounded half up to the given number of decimals, e.g. (2, 3.005) gives "3.01". */
    public static String getDoubleWithDigit(int digit, double value) {
        return BigDecimal.valueOf(value).setScale(digit, RoundingMode.HALF_UP).toPlainString();
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isStringEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** Whether the text is one or more decimal digits. */
    public static boolean isNumeric(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /** "0240dc01" gives {0x02, 0x40, 0xdc, 0x01}; either letter case is read. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }
        hex = hex.toUpperCase(Locale.US);
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    /** The first length bytes as upper-case hex, two digits each, e.g. "5B0100". */
    public static String bytesToHexString(byte[] bytes, int length) {
        StringBuilder builder = new StringBuilder();
        if (bytes == null) {
            return builder.toString();
        }
        for (int i = 0; i < length && i < bytes.length; i++) {
            builder.append(String.format(Locale.US, "%02X", bytes[i] & 0xff));
        }
        return builder.toString();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return HApplication.getInstance().getResources().getDisplayMetrics();
    }

    /** The width the text view's whole text takes in its paint. */
    public static int getTextWidth(TextView textView) {
        return (int) textView.getPaint().measureText(textView.getText().toString());
    }

    public static void hideSoftPad(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void hideSoftInput(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Whether none of the app's screens is visible. */
    public static boolean isBackground(Context context) {
        return !((HApplication) context.getApplicationContext()).isAppOnForeground();
    }

    /** The name of the process this code runs in (the package name in the main process). */
    public static String getUIPName(Context context) {
        int pid = android.os.Process.myPid();
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * Counts a click on a piece of content at the server: type 1 an article, 4 an event, 5 the
     * start advertisement; id names the content. The answer is not waited for.
     */
    public static void sendClickCount(int type, String id) {
        new ClickCountRequester(type, id).execute();
    }

    /** The doctor's number of inquiries as shown; from 10000 on in ten-thousands with one decimal. */
    public static String getInquiryNumberString(Context context, int number) {
        if (number < 10000) {
            return context.getString(R.string.common_inquiry_number, String.valueOf(number));
        }
        return context.getString(R.string.common_inquiry_number_ten_thousand, getDoubleWithDigit(1, number / 10000.0));
    }

    /** A count-down of seconds as minutes and seconds, e.g. 605 gives "10:05" in the format. */
    public static String getShowTime(Context context, int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return context.getString(R.string.common_show_time_minute_second, seconds / 60, seconds % 60);
    }

    /**
     * A device code that holds a letter (the newer devices' codes) rather than digits only; the
     * binding type of a scanned 9-character code follows it.
     */
    public static boolean checkCodeStrting(String code) {
        if (code == null) {
            return false;
        }
        for (int i = 0; i < code.length(); i++) {
            if (Character.isLetter(code.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The link to share: the query parameters that carry the signed-in user are left out. */
    public static String replaceUrlParameter(String url) {
        if (TextUtils.isEmpty(url) || url.indexOf('?') < 0) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            boolean userParameter = false;
            for (String userName : USER_PARAMETERS) {
                if (userName.equalsIgnoreCase(name)) {
                    userParameter = true;
                    break;
                }
            }
            if (!userParameter) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }

    /** Shows the doctor's picture from its address, the default doctor picture until then. */
    public static void showAvatar(AsyncImageView view, String url) {
        view.setImageLoadingDrawable(view.getResources().getDrawable(R.drawable.doctor_default_avatar));
        view.setImageLoadFailedDrawable(view.getResources().getDrawable(R.drawable.doctor_default_avatar));
        view.loadUrlImage(url);
    }

    public static void showSureDialog(Context context, String message, DialogInterface.OnClickListener sureListener) {
        showSureDialog(context, null, message, context.getString(android.R.string.ok),
                context.getString(android.R.string.cancel), sureListener);
    }

    /** A confirm dialog with one button when showCancel is false. */
    public static void showSureDialog(Context context, String message, String sureText,
            DialogInterface.OnClickListener sureListener, boolean showCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(sureText, sureListener);
        if (showCancel) {
            builder.setNegativeButton(context.getString(android.R.string.cancel), null);
        }
        show(context, builder);
    }

    public static void showSureDialog(Context context, String title, String message, String sureText,
            String cancelText, DialogInterface.OnClickListener sureListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(sureText, sureListener)
                .setNegativeButton(cancelText, null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        show(context, builder);
    }

    /** Tells the user this version is too old for the service; the button runs the listener. */
    public static void showVersionUpdateDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.clientversionistoolow))
                .setPositiveButton(context.getString(android.R.string.ok), listener)
                .setCancelable(false);
        show(context, builder);
    }

    private static void show(Context context, AlertDialog.Builder builder) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        builder.show();
    }
}
