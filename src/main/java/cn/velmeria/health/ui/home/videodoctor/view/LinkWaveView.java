/*
 * Draws concentric rings that grow from the view's centre and fade, in an endless loop. start()
 * builds a linear animator from 0 to 1 over two seconds that repeats without end and whose updates
 * store the progress and invalidate; onDraw turns that progress into each ring's radius and alpha.
 * stop() cancels the animator, resets the progress and redraws, and onDraw draws nothing while no
 * animator exists.
 */
package cn.velmeria.health.ui.home.videodoctor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Rings spreading out from the centre and fading, repeated while the call is being connected;
 * start() and stop() run and end the animation.
 */
public class LinkWaveView extends View {

    /**
     * Rings are spread evenly over one cycle; with 3, each runs a third of a cycle behind the one
     * before it.
     */
    private static final int WAVE_COUNT = 3;
    private static final long DURATION = 2000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public LinkWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void start() {
        // Stopping first keeps a second call from leaving an earlier animator running beside the
        // new one.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The largest ring reaches half the shorter side, so the rings stay inside the view.
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < WAVE_COUNT; i++) {
            // Each ring's phase wraps into [0,1): at progress 0.8 the rings sit at 0.8, about
            // 0.133 and about 0.467; radius grows with the phase while alpha falls from 255, so
            // phase 0.5 gives half the radius and alpha 127.
            float p = (progress + (float) i / WAVE_COUNT) % 1f;
            paint.setAlpha((int) (255 * (1 - p)));
            canvas.drawCircle(cx, cy, maxRadius * p, paint);
        }
    }
}
