package cn.velmeria.health.customView;

import android.view.View;

/**
 * Shows the clear button only while the edit text has focus and text.
 */
class EditFocusChangeListener implements View.OnFocusChangeListener {
    private final EditTextClear editTextClear;

    EditFocusChangeListener(EditTextClear editTextClear) {
        this.editTextClear = editTextClear;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        editTextClear.updateClearVisibility(editTextClear.editText.getText().length());
    }
}
