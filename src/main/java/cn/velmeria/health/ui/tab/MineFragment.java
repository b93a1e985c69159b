package cn.velmeria.health.ui.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.ui.mine.about.CheckUpdateUI;
import cn.velmeria.health.ui.mine.setting.SettingUI;
import cn.velmeria.health.util.ActivitySwitcher;

/**
 * 我的选项卡：账号（未登录时点击去登录）、收藏、设置、检查更新
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    @HApplication.Manager
    private PesUserManager userManager;

    private TextView accountText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        accountText = (TextView) view.findViewById(R.id.mine_account);
        accountText.setOnClickListener(this);
        view.findViewById(R.id.mine_collection).setOnClickListener(this);
        view.findViewById(R.id.mine_setting).setOnClickListener(this);
        view.findViewById(R.id.mine_check_update).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userManager.isNeedLogin()) {
            accountText.setText(R.string.mine_login_register);
        } else {
            accountText.setText(userManager.getPesUserInfo().getPhoneNum());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mine_account) {
            if (userManager.isNeedLogin()) {
                ActivitySwitcher.triggerLogin(getActivity(), -1);
            }
        } else if (id == R.id.mine_collection) {
            if (userManager.isNeedLogin()) {
                ActivitySwitcher.triggerLogin(getActivity(), -1);
            } else {
                // Opened by class name, as HomeDataManager opens pages.
                startActivity(new Intent().setClassName(getActivity(), "cn.velmeria.health.ui.mine.collection.UserCollectionUI"));
            }
        } else if (id == R.id.mine_setting) {
            startActivity(new Intent(getActivity(), SettingUI.class));
        } else if (id == R.id.mine_check_update) {
            startActivity(new Intent(getActivity(), CheckUpdateUI.class));
        }
    }
}
