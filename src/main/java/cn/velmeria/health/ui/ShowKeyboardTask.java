package cn.velmeria.health.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Opens the soft keyboard for the search input once the screen has settled.
 */
class ShowKeyboardTask extends TimerTask {
    private final HotWordSearchInputUI ui;

    ShowKeyboardTask(HotWordSearchInputUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) ui.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(ui.inputEditText, 0);
        }
    }
}
