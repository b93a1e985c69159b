package cn.velmeria.health.ui.patient;

import android.view.View;

/** A tap on the name puts the cursor after its last character. */
class ModifyNameClickListener implements View.OnClickListener {
	private final ModifyVisitingPerson activity;

	ModifyNameClickListener(ModifyVisitingPerson activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.nameEdit.setSelection(activity.nameEdit.getText().length());
	}
}
