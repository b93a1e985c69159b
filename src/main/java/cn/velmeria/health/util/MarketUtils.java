package cn.velmeria.health.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in an app market, for the user to rate the app.
 */
public class MarketUtils {

    /** A "market://details" intent for this app's package. */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** True when some installed app (a market) can open the intent. */
    public static boolean judge(Context context, Intent intent) {
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
