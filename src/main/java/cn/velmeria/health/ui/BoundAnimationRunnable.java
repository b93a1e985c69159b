package cn.velmeria.health.ui;

import android.graphics.Matrix;

/**
 * One frame of PictureCutUI's slide back into the crop frame: moves the picture by (stepX, stepY)
 * while more than a step of the offset is left, slowing each step by the damping, and posts itself
 * again after animDelay ms; the last frame puts the picture exactly at (targetX, targetY) and ends
 * the animation.
 */
class BoundAnimationRunnable implements Runnable {

	private final PictureCutUI ui;

	BoundAnimationRunnable(PictureCutUI ui) {
		this.ui = ui;
	}

	@Override
	public void run() {
		ui.lastActionTime = System.currentTimeMillis();
		float[] values = new float[9];
		ui.currentMatrix.getValues(values);
		boolean moved = false;
		if (Math.abs(ui.offsetX) > Math.abs(ui.stepX)) {
			ui.offsetX -= ui.stepX;
			ui.imagePosition.x += ui.stepX;
			values[Matrix.MTRANS_X] = ui.imagePosition.x;
			moved = true;
		}
		if (Math.abs(ui.offsetY) > Math.abs(ui.stepY)) {
			ui.offsetY -= ui.stepY;
			ui.imagePosition.y += ui.stepY;
			values[Matrix.MTRANS_Y] = ui.imagePosition.y;
			moved = true;
		}
		if (moved) {
			ui.currentMatrix.setValues(values);
			ui.pictureView.setImageMatrix(ui.currentMatrix);
			ui.stepX = slowDown(ui.stepX);
			ui.stepY = slowDown(ui.stepY);
			ui.getHandler().postDelayed(this, ui.animDelay);
		} else {
			values[Matrix.MTRANS_X] = ui.targetX;
			values[Matrix.MTRANS_Y] = ui.targetY;
			ui.currentMatrix.setValues(values);
			ui.pictureView.setImageMatrix(ui.currentMatrix);
			ui.imagePosition.set(ui.targetX, ui.targetY);
			ui.offsetX = 0;
			ui.offsetY = 0;
			ui.animating = false;
		}
	}

	/** A step shrunk by the damping, never below one pixel. */
	private int slowDown(int step) {
		int slower = (int) (step * (1 - ui.damping));
		if (slower == 0) {
			return step > 0 ? 1 : -1;
		}
		return slower;
	}
}
