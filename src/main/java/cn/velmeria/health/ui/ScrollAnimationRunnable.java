package cn.velmeria.health.ui;

import android.widget.ImageView;

/**
 * One step of the crop screen's move back under the frame: the picture moves by (stepX, stepY),
 * or by what is left when that is less, every animDelay milliseconds; at the target the screen
 * takes touches again.
 */
class ScrollAnimationRunnable implements Runnable {
	private final TopicImgCutUI ui;

	ScrollAnimationRunnable(TopicImgCutUI ui) {
		this.ui = ui;
	}

	@Override
	public void run() {
		float leftX = ui.targetX - ui.imagePos.x;
		float leftY = ui.targetY - ui.imagePos.y;
		float dx = Math.abs(leftX) <= Math.abs(ui.stepX) ? leftX : Math.signum(leftX) * Math.abs(ui.stepX);
		float dy = Math.abs(leftY) <= Math.abs(ui.stepY) ? leftY : Math.signum(leftY) * Math.abs(ui.stepY);
		ui.imageView.setScaleType(ImageView.ScaleType.MATRIX);
		ui.currentMatrix.set(ui.imageView.getImageMatrix());
		ui.currentMatrix.postTranslate(dx, dy);
		ui.imageView.setImageMatrix(ui.currentMatrix);
		ui.imagePos.set(ui.imagePos.x + dx, ui.imagePos.y + dy);
		if (dx == leftX && dy == leftY) {
			ui.idle = false;
		} else {
			ui.getHandler().postDelayed(this, ui.animDelay);
		}
	}
}
