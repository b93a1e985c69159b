/*
 * Shows a count of new data as a tappable strip that opens NewDataUI. onCreate gets a
 * NewDataRemindManager from the activity under a custom service name, registers for count changes
 * and asks NewDataManager for the current count. Both callbacks end in updateCount. onDestroy
 * unregisters the listener that onCreate registered.
 */
package cn.velmeria.health.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.manager.NewDataManager;
import cn.velmeria.health.manager.NewDataRemindManager;
import cn.velmeria.health.ui.home.devicemeasure.NewDataUI;

public class NewDataFragment extends BaseFragment implements View.OnClickListener,
        NewDataManager.IOnGetNewDataCountCallback, NewDataRemindManager.IOnNewDataNumChangeListener {

    private RelativeLayout containerLayout;
    private TextView countView;

    private String countFormat;

    private NewDataRemindManager remindManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        countFormat = getString(R.string.new_data_format);

        // The cast requires the hosting activity to return a NewDataRemindManager for this service
        // name.
        remindManager = (NewDataRemindManager) getActivity().getSystemService(
                "health_service_new_data_service");

        remindManager.regNewDataNumStateChangeListener(this);
        NewDataManager.getInstance().getNewDataCount(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_data, null);

        initView(rootView);
        setupClick();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        remindManager.unRegNewDataNumStateChangeListener(this);
    }

    private void initView(View rootView) {
        containerLayout = (RelativeLayout) rootView
                .findViewById(R.id.fragment_new_data_contener_layout);
        countView = (TextView) rootView
                .findViewById(R.id.fragment_new_data_num_tv);
    }

    private void setupClick() {
        containerLayout.setOnClickListener(this);
    }

    @Override
    public void onGetNewDataCountStateChanged(int num) {
        updateCount(num);
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(getActivity(), NewDataUI.class));
    }

    @Override
    public void onNewDataNumChanged(int num) {
        updateCount(num);
    }

    /**
     * A zero count hides the strip. Any other value, e.g. 3, is formatted into countFormat and
     * shown.
     */
    private void updateCount(int num) {
        if (num != 0) {
            containerLayout.setVisibility(View.VISIBLE);
            countView.setText(String.format(countFormat, num));

        } else {
            containerLayout.setVisibility(View.GONE);
        }
    }

}
