/*
 * Ties a password field to an icon showing whether its text is hidden. Clicks on the icon go to a
 * PwdToggleClickListener that holds this controller.
 */
package cn.velmeria.health.customView;

import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;

import cn.velmeria.health.R;

public class PwdHindStateController {

	EditText passwordEdit;
	private ImageView toggleIcon;

	public PwdHindStateController(EditText passwordEdit, ImageView view){

		this.passwordEdit = passwordEdit;
		toggleIcon = view;
		updateToggleIcon();

		toggleIcon.setOnClickListener(new PwdToggleClickListener(this));
	}

	final void updateToggleIcon(){
		// Masking with the visible-password bits 0x90 leaves 0x80 for a plain password variation,
		// which gives the hidden icon; a visible password leaves 0x90.
		if((passwordEdit.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD){
			//cur hinded
			toggleIcon.setImageResource(R.drawable.ic_user_pwd_hinded);
		}
		else{
			toggleIcon.setImageResource(R.drawable.ic_user_pwd_showed);
		}
	}
}
