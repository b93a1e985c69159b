/*
 * Collects feedback text from the user and sends it through SuggestionManager along with the
 * user's phone and name. onCreate binds views first, since loadData reads the input field for its
 * context, then loads the count format and a stored report, wires listeners, subscribes to message
 * 7 and opens the keyboard. Submission starts from the action bar's right text, shows a loading
 * dialog, and ends in onGetUserSuggestionChanged or in handleMessage for message 7; either one
 * dismisses the dialog and closes the screen on success.
 */
package cn.velmeria.health.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.entity.UserExperienceReportInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.SuggestionManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserPropertyManger;

/*** 意见反馈 */
public class SuggestionSendBackUI extends BaseActivity implements TextWatcher,
        View.OnClickListener, View.OnKeyListener, HActionBar.OnActionBarClickListerner,
        SuggestionManager.getUserSuggestionListener {

    @SuppressWarnings("unused")
    private final String TAG = SuggestionSendBackUI.class.getSimpleName();
    private LinearLayout allLayout;
    private HActionBar actionBar;
    private EditText inputEdit;
    private InputMethodManager inputMethodManager;
    private TextView countView;
    private String countFormat;
    private CustomProgressDialog loadingDialog;// 加载弹出框
    private UserExperienceReportInfo existingReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggestionsendbackui);
        findViews();
        loadData();
        bindListeners();
        registerMessages();
        // Focus is requested before showSoftInput so that the keyboard opens for the input field.
        inputEdit.requestFocus();
        inputMethodManager.showSoftInput(inputEdit, 0);
    }

    private void findViews() {
        actionBar = (HActionBar) findViewById(R.id.suggestion_ActionBar);
        inputEdit = (EditText) findViewById(R.id.m_suggestion_input);
        countView = (TextView) findViewById(R.id.setting_write_nametv_count);
        allLayout = (LinearLayout) findViewById(R.id.suggestionsendbackui_alllayout);
    }

    private void loadData() {
        inputMethodManager = (InputMethodManager)inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        countFormat = getString(R.string.suggestionnum);
        // Starts the counter at 0 before any text is typed.
        countView.setText(String.format(countFormat, 0));

        existingReport = DBManager.getInstance().getHealthDBHelper().
                getDBUserExperienceReport().loadUserExperienceReportInfo(
                PesLoginManager.getInstance().getUid());
    }

    private void bindListeners() {
        allLayout.setOnClickListener(this);
        actionBar.setOnActionBarClickListerner(this);
        inputEdit.addTextChangedListener(this);
        inputEdit.setOnKeyListener(this);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 7:
                // arg1 0 means success: the dialog is dismissed, a success toast is shown and the
                // screen closes. Any other value dismisses the dialog and shows a failure toast,
                // keeping the text for another try.
                if (msg.arg1 == 0) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(this, "回馈成功！", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    private void registerMessages() {
        // Code 7 is the only what value handleMessage acts on.
        registMessage(7);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.suggestionsendbackui_alllayout:
                // Tapping the background layout hides the keyboard.
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    public void showLoadingDialog() {
        // Built once and reused, so repeated submits show the same dialog.
        if (loadingDialog == null) {
            loadingDialog = CustomProgressDialog.createDialog(this);
            loadingDialog.setMessage(getResources().getString(
                    R.string.feeding_back));
        }
        loadingDialog.show();
    }

    /**
     * 当beforeTextChanged在TextView内容改变之前调用，方法里接收的参数含义是：（s:改变之前的内容，start:内容改变的起始位置，
     * count:被替换的字符的个数。after：新添加的字符的个数。）
     * 当onTextChanged在TextView内容改变时调用，方法里接收的参数意义：(s:改变之后的内容，start:内容改变的起始位置，
     * before:被替换的字符的个数。count:新添加的字符的个数。）
     * 当afterTextChanged在TextView内容改变之后调用。
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the current length through countFormat; for example, 12 typed characters give
        // String.format(countFormat, 12).
        countView.setText(String.format(countFormat, s.length()));
    }

    @Override
    public boolean onActionBarClickListener(int rightOrLeft) {
        switch (rightOrLeft) {
            case HActionBar.FUNCTION_RIGHT_TEXT:
                // A uid of 120 gets the no-network tip, and nothing is sent.
                if (PesLoginManager.getInstance().getUid() == 120) {
                    Toast.makeText(this, this.getString(R.string.net_nonet_tip),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String suggestion_content = inputEdit.getText().toString().trim();
                    // The emptiness check uses the trimmed text, so input of only spaces is
                    // refused, but the untrimmed text is what gets sent; for example, '  hi '
                    // passes as 'hi' and is sent with its spaces.
                    if (suggestion_content != null && !"".equals(suggestion_content)) {
                        showLoadingDialog();
                        String telNum = PesLoginManager.getInstance().getPesUserInfo().getPhoneNum(); //手机号码
                        String examinee_name = UserPropertyManger.getInstance().getBusinessCardFromLocal(
                                PesLoginManager.getInstance().getUid()).getName();//用户姓名

                        // This activity is passed as the listener, so the result comes back to
                        // onGetUserSuggestionChanged; apart from the name, phone and text, the
                        // arguments are fixed values.
                        SuggestionManager.getUserSuggestionResult("1029", examinee_name, 1, "",
                                telNum, "1", "1", "1", inputEdit.getText().toString(), this);
                    } else {
                        showToast(getResources().getString(R.string.set_plese_input_your_suggestions));
                    }
                }
                break;
            case HActionBar.FUNCTION_BACK:
                finish();
                break;
            default:
                break;
        }
        // Always returns false, whichever button was handled.
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true consumes Enter's key-down, so the field does not act on it; key-up and
        // other keys return false and are handled as usual.
        return keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    @Override
    public void onGetUserSuggestionChanged(int reStatus) {
        // The dialog is dismissed whatever the status. A status of 0 shows the success tip and
        // closes the screen; any other status shows the no-network tip and keeps the text.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (reStatus == 0) {
            showToast(getResources().getString(
                    R.string.set_your_suggestions_success_submit));
            finish();
        } else {
            Toast.makeText(this, this.getString(R.string.net_nonet_tip),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
