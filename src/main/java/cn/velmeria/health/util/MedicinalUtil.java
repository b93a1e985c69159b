package cn.velmeria.health.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Pictures of medicines as the lists show them.
 */
public class MedicinalUtil {

    /**
     * The picture cut to a circle in a width × height square: scaled to fill it when scale is
     * true, else cut from the middle of the picture at its own size.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int width, int height, boolean scale) {
        Bitmap source = scale ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
        int size = Math.min(Math.min(width, height), Math.min(source.getWidth(), source.getHeight()));
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }
}
