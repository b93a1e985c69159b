/*
 * Ties a clear button to an edit text by registering itself as the text watcher, plus click and
 * focus listeners. The button shows only while the field has both text and focus, and the initial
 * state is set at once for text already present.
 */
package cn.velmeria.health.customView;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.velmeria.health.util.SimpleTextWatcher;

/* 编辑框清除的辅助类 **/
public class EditTextClear extends SimpleTextWatcher {

	private View clearButton;
	EditText editText;

	public EditTextClear(View clearButton, EditText editText) {
		super();
		this.clearButton = clearButton;
		this.editText = editText;

		clearButton.setOnClickListener(new ClearButtonClickListener(this));
		editText.addTextChangedListener(this);
		editText.setOnFocusChangeListener(new EditFocusChangeListener(this));

		updateClearVisibility(editText.getText().length());
	}

	/**
	 * E.g. three characters with focus show the button; three characters without focus, or zero
	 * characters, hide it with GONE so it takes no space.
	 */
	final void updateClearVisibility(int nLength) {
		boolean visibale;
		if (nLength != 0 && editText.hasFocus()) {
			visibale = true;
		} else {
			visibale = false;
		}
		clearButton.setVisibility(visibale ? View.VISIBLE : View.GONE);
	}

	@Override
	public void afterTextChanged(Editable s) {
		int nLength = s.length();
		updateClearVisibility(nLength);

	}

}
