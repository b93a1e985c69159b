package cn.velmeria.health.adapter;

import android.widget.TextView;

/**
 * The patient fields shared by the rows of both visiting-person lists.
 */
class PatientViewHolder {
	TextView nameTv;
	TextView genderTv;
	TextView ageTv;
	TextView idCardTv;
	TextView addressTv;
	TextView phoneTv;
}
