package cn.velmeria.health.ui.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.entity.home.HomeInfo;
import cn.velmeria.health.manager.registration.GetHomeInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.homesub.view.HomeFunctionView;

/**
 * 首页选项卡：首页功能点（信息服务器的首页数据），点击功能点打开对应页面
 */
public class HomeFragment extends BaseFragment {

    private HomeFunctionView functionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        functionView = (HomeFunctionView) view.findViewById(R.id.home_function_view);
        loadHomeInfo();
        return view;
    }

    private void loadHomeInfo() {
        new GetHomeInfo(new OnResultListener<HomeInfo>() {
            @Override
            public void onResult(int code, HomeInfo homeInfo) {
                if (code == 0 && functionView != null && homeInfo.getTopModule() != null) {
                    functionView.setHomeFunctionInfos(homeInfo.getTopModule(), true);
                }
            }
        }, 0).execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        functionView = null;
    }
}
