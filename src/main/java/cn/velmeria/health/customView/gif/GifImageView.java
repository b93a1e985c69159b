package cn.velmeria.health.customView.gif;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view for animated pictures: its image (an animation-list drawable for the playing
 * disc) runs while the view is visible and stops when it is hidden.
 */
public class GifImageView extends ImageView {

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		Drawable drawable = getDrawable();
		if (drawable instanceof AnimationDrawable) {
			if (visibility == VISIBLE) {
				((AnimationDrawable) drawable).start();
			} else {
				((AnimationDrawable) drawable).stop();
			}
		}
	}
}
