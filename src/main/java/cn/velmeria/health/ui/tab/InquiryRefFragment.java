package cn.velmeria.health.ui.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.inquiryref.InquiryCommonDiseasesListUI;

/**
 * 问诊及参考选项卡：找医生问诊、常见疾病参考
 */
public class InquiryRefFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inquiry_ref, container, false);
        view.findViewById(R.id.inquiry_ref_doctor).setOnClickListener(this);
        view.findViewById(R.id.inquiry_ref_common_diseases).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.inquiry_ref_doctor) {
            GZDoctorListUI.startActivity(getActivity(), null, new InquiryFrom(getString(R.string.diseases_inquiry), "1.1"));
        } else if (v.getId() == R.id.inquiry_ref_common_diseases) {
            startActivity(new Intent(getActivity(), InquiryCommonDiseasesListUI.class));
        }
    }
}
