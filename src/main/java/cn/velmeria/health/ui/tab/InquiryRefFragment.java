/*
 * Builds the inquiry-and-reference tab: two fixed entries, one opening the doctor list and one the
 * common-diseases list, dispatched in one onClick by view id, plus a list of hot departments
 * filled from a request started with each new view. The doctor entry and every department row pass
 * the same kind of inquiry source, built fresh by inquiryFrom on each tap.
 */
package cn.velmeria.health.ui.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.inquiryref.GetHotDepartmentRuleInfoRequester;
import cn.velmeria.health.manager.inquiryref.model.HotDepartmentRuleInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.inquiryref.InquiryCommonDiseasesListUI;
import cn.velmeria.health.ui.inquiryref.InquiryHotDepartmentUI;

/**
 * 问诊及参考选项卡：找医生问诊、常见疾病参考、热门科室
 */
public class InquiryRefFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Container the department rows are appended to; each inflated view starts with it empty and
     * gets its own rows.
     */
    private LinearLayout hotDepartments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inquiry_ref, container, false);
        view.findViewById(R.id.inquiry_ref_doctor).setOnClickListener(this);
        view.findViewById(R.id.inquiry_ref_common_diseases).setOnClickListener(this);
        hotDepartments = (LinearLayout) view.findViewById(R.id.inquiry_ref_hot_departments);
        loadHotDepartments();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.inquiry_ref_doctor) {
            GZDoctorListUI.startActivity(getActivity(), null, inquiryFrom());
        } else if (v.getId() == R.id.inquiry_ref_common_diseases) {
            startActivity(new Intent(getActivity(), InquiryCommonDiseasesListUI.class));
        }
    }

    /**
     * A new source object per call, built from the localised disease-inquiry label and a fixed
     * code passed on as it stands.
     */
    private InquiryFrom inquiryFrom() {
        return new InquiryFrom(getString(R.string.diseases_inquiry), "1.1");
    }

    /** The hot departments (op 6014); a tap opens the department's doctors. */
    private void loadHotDepartments() {
        new GetHotDepartmentRuleInfoRequester(new OnResultListener<HotDepartmentRuleInfo>() {
            @Override
            public void onResult(int code, HotDepartmentRuleInfo info) {
                // The answer is dropped when the request failed, the fragment is no longer
                // attached (getActivity returns null), or no department list came back.
                if (code != 0 || getActivity() == null || info.getDeptInfos() == null) {
                    return;
                }
                // The department page keeps only the first 12 and closes on any other.
                for (int i = 0; i < info.getDeptInfos().size() && i < 12; i++) {
                    // Captured per iteration, so each row's tap opens its own department's id
                    // rather than the last one in the loop.
                    final HotDepartmentRuleInfo.ItemInfo dept = info.getDeptInfos().get(i);
                    // Inflated against the container for its layout parameters but not attached;
                    // addView below attaches it in list order.
                    TextView row = (TextView) LayoutInflater.from(getActivity())
                            .inflate(R.layout.item_inquiry_ref_hot_department, hotDepartments, false);
                    row.setText(dept.getName());
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InquiryHotDepartmentUI.startActivity(getActivity(), dept.getId(), inquiryFrom());
                        }
                    });
                    hotDepartments.addView(row);
                }
            }
        }).execute();
    }
}
