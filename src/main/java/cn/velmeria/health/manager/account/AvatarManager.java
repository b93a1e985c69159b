/*
 * Makes a rounded-corner copy of a bitmap through one shared, eagerly made instance. A black
 * rounded rectangle is drawn on a transparent ARGB canvas as a mask, then the source is drawn over
 * it with SRC_IN.
 */
package cn.velmeria.health.manager.account;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 头像图片处理
 */
public class AvatarManager {
    private static AvatarManager instance = new AvatarManager();

    private AvatarManager() {
    }

    public static AvatarManager getInstance() {
        return instance;
    }

    /**
     * 圆形头像：圆角半径取短边的一半
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // For a 200x100 bitmap the radius is 50, so the short sides become full semicircles; a
        // square bitmap gives a circle.
        return getRoundedCornerBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);
    }

    /**
     * 圆角图片
     *
     * @param roundPx 圆角半径（像素）
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the mask drawn just before has alpha, so this step
        // must follow drawRoundRect.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
