package cn.velmeria.health.ui;

/**
 * Starts the bracelet scan after its delay, unless the screen has been closed or the measuring
 * cancelled meanwhile.
 */
class DelayedBraceletStartTask implements Runnable {
	private final DeviceMeasureUI ui;
	private final int type;

	DelayedBraceletStartTask(DeviceMeasureUI ui, int type) {
		this.ui = ui;
		this.type = type;
	}

	@Override
	public void run() {
		if (ui.destroyed || ui.measuring) {
			return;
		}
		ui.measureManager.startBleDeviceMeasure(ui, type, false, ui.measureCallback);
	}
}
