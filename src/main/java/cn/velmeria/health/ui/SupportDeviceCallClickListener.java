package cn.velmeria.health.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The footer of the supported devices: opens the dialer with the service number that the footer
 * text shows (ACTION_DIAL does not place the call).
 */
class SupportDeviceCallClickListener implements View.OnClickListener {

	private final SupportDeviceUI ui;
	private final String callText;

	SupportDeviceCallClickListener(SupportDeviceUI ui, String callText) {
		this.ui = ui;
		this.callText = callText;
	}

	@Override
	public void onClick(View v) {
		String number = callText.replaceAll("[^0-9-]", "");
		ui.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
}
