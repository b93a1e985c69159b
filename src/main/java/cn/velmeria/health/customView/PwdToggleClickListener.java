/*
 * Switches the controller's password field between masked and plain text on each click, then
 * restores the cursor and refreshes the toggle icon.
 */
package cn.velmeria.health.customView;

import android.text.InputType;
import android.view.View;

/**
 * Switches the password field between hidden and shown, keeping the cursor at the end.
 */
class PwdToggleClickListener implements View.OnClickListener {
    private final PwdHindStateController controller;

    PwdToggleClickListener(PwdHindStateController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        int type = controller.passwordEdit.getInputType();
        // VISIBLE_PASSWORD carries PASSWORD's bit plus one more, so this test is true for the
        // masked variation and false once the extra bit is set.
        if ((type & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            controller.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            controller.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is put back after the last character.
        controller.passwordEdit.setSelection(controller.passwordEdit.getText().length());
        controller.updateToggleIcon();
    }
}
