/*
 * Clips the AsyncImageView's drawing to a circle centred in the view, with a radius of half its
 * shorter side.
 */
package cn.velmeria.health.customView.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import cn.velmeria.health.view.imageloader.view.AsyncImageView;

/**
 * AsyncImageView drawn inside a circle, for user avatars.
 */
public class AvatarImageView extends AsyncImageView {
    private final Path clip = new Path();

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so a change of size takes effect on the next frame.
        clip.reset();
        float r = Math.min(getWidth(), getHeight()) / 2f;
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        // save and restore confine the clip to this draw.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
