/*
 * Shows a doctor's introduction tab, with a hospital and department line, the doctor's specialties
 * and an introduction text. The data comes from three Parcelables read from the fragment arguments
 * in onCreate. Each call to onCreateView looks up the views and then binds the data, so the
 * arguments must be set before the fragment is created.
 */
package cn.velmeria.health.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.entity.registration.HospitalInfo;

public class AppointmentIntroductionFragment extends BaseFragment {

	private TextView mRlvHospitalProfile;
	private HospitalInfo mHospitalInfo;
	private TextView mTvDoctorIntro;
	private DepartmentInfo mDepartmentInfo;
	private View mRootView;
	private RelativeLayout mRlvGoodAt;
	private View mGoodAtLine;
	private TextView mTvGoodAtContent;
	private ExpertInfo mExpertInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadArguments();
	}

	private void loadArguments() {
		// Arguments are optional here. Without them the three info fields stay null, and bindData
		// dereferences all three.
		if (getArguments() != null) {
			mHospitalInfo = getArguments().getParcelable("mHospitalInfo");
			mDepartmentInfo = getArguments().getParcelable("mDepartmentInfo");
			mExpertInfo = getArguments().getParcelable("mDoctorInfo");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept in a field, so a later onCreateView on the same instance
		// reuses it instead of inflating again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_reservation_doctor_introduction_tab, container, false);
		}
		initView();
		bindData();
		return mRootView;
	}

	private void initView() {
		mRlvHospitalProfile = (TextView) mRootView.findViewById(R.id.fragment_reservation_doctor_introduction_tab_hospital);
		mTvGoodAtContent = (TextView) mRootView.findViewById(R.id.fragment_reservation_doctor_introduction_tab_good_at_content);
		mTvDoctorIntro = (TextView) mRootView.findViewById(R.id.fragment_reservation_doctor_introduction_tab_intro_content);
		mGoodAtLine = mRootView.findViewById(R.id.fragment_reservation_doctor_introduction_tab_divider2);
		mRlvGoodAt = (RelativeLayout) mRootView.findViewById(R.id.fragment_reservation_doctor_introduction_tab_good_at_rlv);
	}

	private void bindData() {
		// The hospital name and department name share one TextView, separated by a fixed run of
		// spaces.
		mRlvHospitalProfile.setText(mHospitalInfo.getName() + "           " + mDepartmentInfo.getDeptName());
		String goodAt = mExpertInfo.getSpecialties().trim();
		// The specialties row and its divider are hidden if the trimmed text is empty or if
		// getIsGh300() returns 1. Otherwise only the content text is set and the row keeps its
		// layout visibility.
		if (TextUtils.isEmpty(goodAt) || mHospitalInfo.getIsGh300() == 1) {
			mGoodAtLine.setVisibility(View.GONE);
			mRlvGoodAt.setVisibility(View.GONE);
		} else {
			mTvGoodAtContent.setText(goodAt);
		}
		mTvDoctorIntro.setText(mExpertInfo.getIntroduction());
	}

}
