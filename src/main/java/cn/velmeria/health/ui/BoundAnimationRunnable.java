package cn.velmeria.health.ui;

import android.graphics.Matrix;

/**
 * One frame of the animation that brings the picture back under the crop frame: each frame moves
 * it by the step towards the target and grows it to the smallest allowed scale; the last frame
 * puts it exactly on the target and ends the animation.
 */
class BoundAnimationRunnable implements Runnable {
	private final PictureCutUI ui;

	BoundAnimationRunnable(PictureCutUI ui) {
		this.ui = ui;
	}

	@Override
	public void run() {
		float[] values = new float[9];
		ui.currentMatrix.getValues(values);
		boolean moveX = Math.abs(ui.offsetX) > Math.abs(ui.stepX);
		boolean moveY = Math.abs(ui.offsetY) > Math.abs(ui.stepY);
		boolean grow = ui.currentScale < ui.minScale;
		if (moveX || moveY || grow) {
			if (moveX) {
				ui.offsetX -= ui.stepX;
				ui.imagePosition.x += ui.stepX;
				values[Matrix.MTRANS_X] = ui.imagePosition.x;
			}
			if (moveY) {
				ui.offsetY -= ui.stepY;
				ui.imagePosition.y += ui.stepY;
				values[Matrix.MTRANS_Y] = ui.imagePosition.y;
			}
			if (grow) {
				ui.currentScale = Math.min(ui.minScale, ui.currentScale + ui.damping);
				values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = ui.currentScale;
			}
			ui.currentMatrix.setValues(values);
			ui.pictureView.setImageMatrix(ui.currentMatrix);
			ui.lastActionTime = System.currentTimeMillis();
			ui.pictureView.postDelayed(this, ui.animDelay);
		} else {
			values[Matrix.MTRANS_X] = ui.imagePosition.x = ui.targetX;
			values[Matrix.MTRANS_Y] = ui.imagePosition.y = ui.targetY;
			ui.currentMatrix.setValues(values);
			ui.pictureView.setImageMatrix(ui.currentMatrix);
			ui.offsetX = 0;
			ui.offsetY = 0;
			ui.animating = false;
		}
	}
}
