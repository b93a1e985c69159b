package cn.velmeria.health.ui;

import android.os.Bundle;

import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.ui.tab.MineFragment;

/**
 * The signed-in user's own page ("me") as a screen of its own: the mine tab's page.
 */
public class MeUI extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MineFragment())
                    .commit();
        }
    }
}
