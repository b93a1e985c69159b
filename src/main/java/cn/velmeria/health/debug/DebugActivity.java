package cn.velmeria.health.debug;

import android.os.Bundle;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.hwp.config.HttpUrlConfig;

/**
 * The developers' page behind the (hidden) debug entry of the settings: shows the server address
 * the app talks to.
 */
public class DebugActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        TextView serverText = (TextView) findViewById(R.id.debug_server_address);
        serverText.setText(HttpUrlConfig.getServerBase());
    }
}
