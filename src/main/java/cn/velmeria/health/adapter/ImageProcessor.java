/*
 * Turns an avatar into a circle whose diameter is the picture's shorter side, drawn on a
 * transparent square.
 */
package cn.velmeria.health.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import cn.velmeria.health.manager.img.ImgLoader;

/**
 * Cuts a doctor's avatar to a circle (the largest that fits the picture).
 */
class ImageProcessor implements ImgLoader.ImgProcesser {
	private final UserCollectionDoctorAdapter adapter;

	ImageProcessor(UserCollectionDoctorAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public Bitmap processBitmap(Bitmap img) {
		if (img == null) {
			return null;
		}
		// Example: a 200x120 image gives a size of 120 and a 120x120 output.
		int size = Math.min(img.getWidth(), img.getHeight());
		// ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Because the radius is half the shorter side, the circle never leaves the source, so
		// every drawn pixel comes from the image rather than from the clamped edge.
		paint.setShader(new BitmapShader(img, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The shift moves the source's centre onto the output's centre. For 200x120 it is -40
		// across and 0 down, so the circle centred at (100,60) with radius 60 lands at (60,60).
		canvas.translate(-(img.getWidth() - size) / 2f, -(img.getHeight() - size) / 2f);
		canvas.drawCircle(img.getWidth() / 2f, img.getHeight() / 2f, size / 2f, paint);
		return out;
	}
}
