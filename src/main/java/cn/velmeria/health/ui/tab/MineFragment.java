/*
 * Builds the "mine" tab: an account line and a set of entries, all dispatched through one onClick
 * by view id. onResume rewrites the account line each time the tab comes back, so it shows a phone
 * number for a signed-in user and a sign-in prompt otherwise. The collection and record entries
 * send a signed-out user to sign in instead of opening, while the other entries open their pages
 * directly.
 */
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
import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.ui.home.registration.GZAppointmentRecordUI;
import cn.velmeria.health.ui.mine.about.CheckUpdateUI;
import cn.velmeria.health.ui.mine.collection.UserCollectionUI;
import cn.velmeria.health.ui.mine.inquiry.CheckRecordListUI;
import cn.velmeria.health.ui.mine.events.EventListUI;
import cn.velmeria.health.ui.mine.familyrelationship.ArchiveListUI;
import cn.velmeria.health.ui.mine.helpandfeedback.HelpAndFeedBackUI;
import cn.velmeria.health.ui.mine.setting.SettingUI;
import cn.velmeria.health.util.ActivitySwitcher;

/**
 * 我的选项卡：账号（未登录时点击去登录）、收藏、挂号记录、检查记录、家庭档案、活动、帮助与反馈、设置、检查更新
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled through the Manager annotation; read in onResume and in onClick to decide between
     * sign-in and opening a page.
     */
    @HApplication.Manager
    private PesUserManager userManager;

    /**
     * Kept as a field because onResume rewrites its text; the other entries only need their click
     * listener.
     */
    private TextView accountText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        accountText = (TextView) view.findViewById(R.id.mine_account);
        accountText.setOnClickListener(this);
        view.findViewById(R.id.mine_collection).setOnClickListener(this);
        view.findViewById(R.id.mine_registration_records).setOnClickListener(this);
        view.findViewById(R.id.mine_check_records).setOnClickListener(this);
        view.findViewById(R.id.mine_family_archives).setOnClickListener(this);
        view.findViewById(R.id.mine_events).setOnClickListener(this);
        view.findViewById(R.id.mine_help_feedback).setOnClickListener(this);
        view.findViewById(R.id.mine_setting).setOnClickListener(this);
        view.findViewById(R.id.mine_check_update).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Three cases are tried in order: signed out here but signed in as a non-guest on the
        // master session shows the master's phone; signed out of both shows the sign-in prompt;
        // signed in here shows this user's phone.
        if (userManager.isNeedLogin() && !HMasterManager.getInstance().isGuest()) {
            // signed in on the older chain (ui/AccountLoginUI, which leaves the session the guest)
            accountText.setText(HMasterManager.getInstance().getMasterInfo().getPhoneNum());
        } else if (userManager.isNeedLogin()) {
            accountText.setText(R.string.mine_login_register);
        } else {
            accountText.setText(userManager.getPesUserInfo().getPhoneNum());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mine_account) {
            // For a signed-in user a tap on the account line does nothing.
            if (userManager.isNeedLogin()) {
                ActivitySwitcher.triggerLogin(getActivity(), -1);
            }
        } else if (id == R.id.mine_collection) {
            // Collections belong to the signed-in user, so a signed-out user is sent to sign in
            // first.
            if (userManager.isNeedLogin()) {
                ActivitySwitcher.triggerLogin(getActivity(), -1);
            } else {
                startActivity(new Intent(getActivity(), UserCollectionUI.class));
            }
        } else if (id == R.id.mine_registration_records || id == R.id.mine_check_records) {
            // The records of the signed-in user; their back leads to this tab.
            if (userManager.isNeedLogin()) {
                ActivitySwitcher.triggerLogin(getActivity(), -1);
            } else if (id == R.id.mine_registration_records) {
                GZAppointmentRecordUI.startActivity(getActivity());
            } else {
                CheckRecordListUI.startActivity(getActivity());
            }
        } else if (id == R.id.mine_family_archives) {
            // ArchiveListUI sends a signed-out user to sign in itself.
            ArchiveListUI.startActivity(ArchiveListUI.ARCHIVE_LIST, getActivity());
        } else if (id == R.id.mine_events) {
            // Events, settings and the update check open without looking at the sign-in state.
            startActivity(new Intent(getActivity(), EventListUI.class));
        } else if (id == R.id.mine_help_feedback) {
            // No url or title: the page shows the default help page and title.
            HelpAndFeedBackUI.startActivity(getActivity(), null, null);
        } else if (id == R.id.mine_setting) {
            startActivity(new Intent(getActivity(), SettingUI.class));
        } else if (id == R.id.mine_check_update) {
            startActivity(new Intent(getActivity(), CheckUpdateUI.class));
        }
    }
}
