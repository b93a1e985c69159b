package cn.velmeria.health.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Gives a drawable with its bounds set, ready for TextView.setCompoundDrawables.
 */
public class SetTextViewImg {

	public static Drawable setUploadImg(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}
}
