package cn.velmeria.health.ui.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;

/**
 * 消息选项卡（只对已登录用户打开，见 TabHostAct）：问诊消息入口
 */
public class MessageListFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        view.findViewById(R.id.msg_list_inquiry).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.msg_list_inquiry) {
            // Opened by class name, as HomeDataManager opens pages.
            startActivity(new Intent().setClassName(getActivity(), "cn.velmeria.health.ui.mine.inquiry.InquiryListUI"));
        }
    }
}
