/*
 * Draws the scan overlay from CameraManager's framing rect on every frame: a translucent mask
 * around the rect, a white outline, a laser line stepping down 4 px per frame and wrapping, and
 * the decoder's candidate points. Each draw schedules a redraw of the rect 30 ms later, so the
 * view animates itself. Decode threads feed points in through addPossibleResultPoint.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.health.manager.camera.CameraManager;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything outside the scan square, outlines the square,
 * sweeps a line through it and marks the points the decoder thinks may belong to a code.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 30L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = Color.WHITE;
    private static final int LASER_COLOR = 0xFF1DB88B;
    private static final int POINT_COLOR = 0xC0FFBD21;
    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
    private int laserOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        // With no camera manager or no rect, nothing is drawn and no next frame is scheduled, so
        // animation resumes only on another invalidate, such as drawViewfinder.
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four rectangles cover the areas above, left of, right of and below the frame, leaving
        // the frame itself clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(LASER_COLOR);
        int laserY = frame.top + laserOffset;
        canvas.drawRect(frame.left + 2, laserY - 1, frame.right - 2, laserY + 1, paint);
        // Example: with a frame height of 300 and an offset of 296, the offset becomes 300 % 300 =
        // 0, back at the top. Math.max(1, …) keeps a zero-height frame from causing a modulo by
        // zero.
        laserOffset = (laserOffset + 4) % Math.max(1, frame.height());

        paint.setColor(POINT_COLOR);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                // Point coordinates are taken relative to the frame's top-left corner.
                canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 4.0f, paint);
            }
            possibleResultPoints.clear();
        }

        // Only the frame area is invalidated for the next frame.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    public void drawViewfinder() {
        invalidate();
    }

    /**
     * Called from the decode thread; the points are drawn, then dropped, on the next frame.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            // Once MAX_POINTS are waiting, further points are dropped until the next draw clears
            // the list.
            if (possibleResultPoints.size() < MAX_POINTS) {
                possibleResultPoints.add(point);
            }
        }
    }
}
