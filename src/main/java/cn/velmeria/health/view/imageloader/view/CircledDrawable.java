/*
 * Renders a bitmap cropped to a circle. A BitmapShader on the paint carries the bitmap,
 * onBoundsChange sets the shader's matrix to scale and centre it for the current bounds, and draw
 * paints a circle whose diameter is the shorter side of the bounds. Until bounds are set, the
 * shader has no matrix and the bitmap is drawn unscaled.
 */
package cn.velmeria.health.view.imageloader.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap as a circle filling the middle of its bounds; the bitmap is scaled so that its
 * shorter side fills the circle and centred.
 */
public class CircledDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint;
    private final BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();

    public CircledDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP only matters outside the bitmap, which the circle does not reach because the
        // bitmap's shorter side spans the diameter.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        float diameter = Math.min(bounds.width(), bounds.height());
        // Example: bounds of 200 by 100 and a 400 by 300 bitmap give a diameter of 100 and a scale
        // of 100/300, about 0.33, so the bitmap is about 133 by 100. Translating by (100 - 66.7,
        // 50 - 50) = (33.3, 0) centres it on (100, 50).
        float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(bounds.exactCenterX() - bitmap.getWidth() * scale / 2f,
                bounds.exactCenterY() - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the circle is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
