/*
 * Shows a short toast at the screen centre whose view is a centred TextView, wrapped in a
 * LinearLayout, with the icon drawn above the text.
 */
package cn.velmeria.health.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts with an icon above the text.
 */
public class ToastUtils {

    public static void toast(Context context, int iconResId, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        // Only the top slot gets a drawable, at its own size; a resource id of 0 leaves no icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(textView);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
