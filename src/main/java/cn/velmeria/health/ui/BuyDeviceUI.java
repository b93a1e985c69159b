/*
 * Shows a picture of a supported device with a link to buy it. The SupportDevice comes in as a
 * serialized intent extra; without it, the page finishes at once. Tapping the buy text opens
 * BrowserUI on the device's buy URL with the device name as title. The close button, the back key
 * and a registered message with code 19 each close the page.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.util.log.Loger;

/**
 * 购买设备页面 Activity
 */
public class BuyDeviceUI extends BaseActivity implements View.OnClickListener {

    private final String logTag = BuyDeviceUI.class.getSimpleName();
    /**
     * Key under which callers put the SupportDevice. The value must be Serializable, since it is
     * read with getSerializableExtra.
     */
    public static final String EXTRA_DATA_KEY_DEVICE = "cn.velmeria.health.ui.BindDeviceUI.extra_data_key_device";

    private SupportDevice device;

    private Button closeButton;
    private ImageView thumbView;
    private TextView buyView;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 19: // 关闭页面
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_device);

        initData();
        // finish() inside initData does not stop onCreate, so this return keeps the later steps
        // from reading a null device.
        if (device == null) {
            return;
        }
        initViews();
        setListeners();
        registerMessages();
        showDeviceImage();
    }

    private void initData() {
        device = (SupportDevice) getIntent().getSerializableExtra(EXTRA_DATA_KEY_DEVICE);

        if (device == null) {
            finish();
            return;
        }

        Loger.log(logTag, logTag + "->device:" + device.toString());
    }

    private void initViews() {
        closeButton = (Button) findViewById(R.id.acitivity_buy_device_close_btn);
        thumbView = (ImageView) findViewById(R.id.acitivity_buy_device_thumb_iv);
        buyView = (TextView) findViewById(R.id.acitivity_buy_device_buy_tv);
        buyView.setText(R.string.support_equipment_click_buy);
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
        thumbView.setOnClickListener(this);
        buyView.setOnClickListener(this);
    }

    private void registerMessages() {
        registMessage(19);
    }

    private void showDeviceImage() {
        // Picks the picture by device id. Any id not listed leaves whatever image the layout set.
        switch (device.getDeviceId()) {
            case 1:// 血压计
                thumbView.setImageResource(R.drawable.bg_bind_device_bpmeter);
                break;
            case 2:// 体重秤
                thumbView.setImageResource(R.drawable.bg_bind_device_scale);
                break;
            case 7:// 血糖仪
                thumbView.setImageResource(R.drawable.bg_bind_device_bgmeter);
                break;
            case 4:// 手环
                thumbView.setImageResource(R.drawable.bg_bind_device_bracelet);
                break;
            case 8:// GSM血压计
                thumbView.setImageResource(R.drawable.bg_bind_device_gsm_bp);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acitivity_buy_device_close_btn:// 关闭
                // The top-slide transition is set right after finish(), the same as on the
                // back-key path.
                finish();
                overridePendingTransition(R.anim.move_top_in_activity, R.anim.move_top_out_activity);
                break;
            case R.id.acitivity_buy_device_buy_tv:// 购买
                openBuyPage();

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the top-slide transition, and the event is still passed to the base
        // handler afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.move_top_in_activity, R.anim.move_top_out_activity);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openBuyPage() {
        Intent intent = new Intent(this, BrowserUI.class);
        // Uses the same url_name and title extras as BrowserUI.startActivity, so placeholders in
        // the buy URL are filled there. showOtherControl is not set, so no bottom bar appears.
        intent.putExtra("url_name", device.getBuyUrl());
        intent.putExtra("title", device.getDeviceName());
        this.startActivity(intent);
    }
}
