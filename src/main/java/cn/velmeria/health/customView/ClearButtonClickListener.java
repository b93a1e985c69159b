package cn.velmeria.health.customView;

import android.view.View;

/**
 * Empties the edit text when its clear button is clicked.
 */
class ClearButtonClickListener implements View.OnClickListener {
    private final EditTextClear editTextClear;

    ClearButtonClickListener(EditTextClear editTextClear) {
        this.editTextClear = editTextClear;
    }

    @Override
    public void onClick(View v) {
        editTextClear.editText.setText("");
    }
}
