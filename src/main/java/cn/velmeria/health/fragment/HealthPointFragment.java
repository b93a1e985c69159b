/*
 * Draws one page of up to four brief report slots, each with a value and a name, and opens a
 * single-item report when a slot is tapped. setDate must be called before the view is created: it
 * copies each item's value text and type into the contents and types arrays. onCreateView then
 * finds the views and fillTexts writes the arrays into them, turning each type into a name string.
 * After that, nothing refreshes the texts. A click reads the tapped slot's type from the same
 * array and passes it to SingleReportUI. Slots that setDate did not fill keep a null text and type
 * 0.
 */
package cn.velmeria.health.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.ui.SingleReportUI;

import java.util.List;

public class HealthPointFragment extends BaseFragment implements View.OnClickListener{
	private TextView scoreOne, nameOne, scoreTwo, nameTwo, scoreThree, nameThree, scoreFour, nameFour;
	private LinearLayout itemOneLayout, itemTwoLayout, itemThreeLayout, itemFourLayout;
	/**
	 * The display text for each slot, filled by setDate; a slot stays null when the list has fewer
	 * items.
	 */
	String[] contents = new String[4];
	/**
	 * The item type for each slot. Unfilled slots keep 0, which getTypeName turns into an empty
	 * name, and onClick still passes that 0 on.
	 */
	int[] types = new int[4];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health_point,container,false);
		initView(view);
		// This must run after initView, because it writes into the views found there.
		fillTexts();
		return view;
	}

	private void fillTexts() {
		scoreOne.setText(contents[0]);
		nameOne.setText(getTypeName(types[0]));
		scoreTwo.setText(contents[1]);
		nameTwo.setText(getTypeName(types[1]));
		scoreThree.setText(contents[2]);
		nameThree.setText(getTypeName(types[2]));
		scoreFour.setText(contents[3]);
		nameFour.setText(getTypeName(types[3]));
	}

	private void initView(View view) {
		scoreOne = (TextView)view.findViewById(R.id.fragment_health_point_item_one_score_tv);
		nameOne = (TextView)view.findViewById(R.id.fragment_health_point_item_one_name_tv);
		scoreTwo = (TextView)view.findViewById(R.id.fragment_health_point_item_two_score_tv);
		nameTwo = (TextView)view.findViewById(R.id.fragment_health_point_item_two_name_tv);
		scoreThree = (TextView)view.findViewById(R.id.fragment_health_point_item_three_score_tv);
		nameThree = (TextView)view.findViewById(R.id.fragment_health_point_item_three_name_tv);
		scoreFour = (TextView)view.findViewById(R.id.fragment_health_point_item_four_score_tv);
		nameFour = (TextView)view.findViewById(R.id.fragment_health_point_item_four_name_tv);
		itemOneLayout = (LinearLayout)view.findViewById(R.id.fragment_health_point_item_one_ll);
		itemTwoLayout = (LinearLayout)view.findViewById(R.id.fragment_health_point_item_two_ll);
		itemThreeLayout = (LinearLayout)view.findViewById(R.id.fragment_health_point_item_three_ll);
		itemFourLayout = (LinearLayout)view.findViewById(R.id.fragment_health_point_item_four_ll);
		itemOneLayout.setOnClickListener(this);
		itemTwoLayout.setOnClickListener(this);
		itemThreeLayout.setOnClickListener(this);
		itemFourLayout.setOnClickListener(this);
	}

	/**
	 * Slots are filled in list order and filling stops at the list size; items after the fourth
	 * are ignored. For type 17 the value is parsed as a float and multiplied by 100, so "0.5" is
	 * shown as "50.0". A value that is not a number throws from Float.parseFloat. Other types show
	 * the value text as it is.
	 */
	public void setDate(List<BriefReportItem> date){
		if(date.size()==0){
			return;
		}else {
			if (date.get(0).getType()==17){
				contents[0]=(Float.parseFloat(date.get(0).getValue())*100)+"";
			}else {
				contents[0]=date.get(0).getValue()+"";
			}
			types[0]=date.get(0).getType();
		}
		if (date.size()==1){
			return;
		}else {
			if (date.get(1).getType()==17){
				contents[1]=(Float.parseFloat(date.get(1).getValue())*100)+"";
			}else {
				contents[1]=date.get(1).getValue()+"";
			}
			types[1]=date.get(1).getType();
		}
		if (date.size()==2){
			return;
		}else {
			if (date.get(2).getType()==17){
				contents[2]=(Float.parseFloat(date.get(2).getValue())*100)+"";
			}else {
				contents[2]=date.get(2).getValue()+"";
			}
			types[2]=date.get(2).getType();
		}
		if (date.size()==3){
			return;
		}else {
			if (date.get(3).getType()==17){
				contents[3]=(Float.parseFloat(date.get(3).getValue())*100)+"";
			}else {
				contents[3]=date.get(3).getValue()+"";
			}
			types[3]=date.get(3).getType();
		}
	}
	/**
	 * Maps a type code to its localized name. Codes with no case here, including 0 for an empty
	 * slot, return the empty string.
	 */
	private String getTypeName(int type){
		String typeName="";
		switch (type){
			case 1:
				typeName=getString(R.string.myhealth_briereport_name_bloodpressure);
				break;
			case 2:
				typeName=getString(R.string.myhealth_briereport_name_height);
				break;
			case 3:
				typeName=getString(R.string.myhealth_briereport_name_weight);
				break;
			case 4:
				typeName=getString(R.string.myhealth_briereport_name_heartrate);
				break;
			case 5:
				typeName=getString(R.string.myhealth_briereport_name_bloodglucose);
				break;
			case 7:
				typeName=getString(R.string.myhealth_briereport_name_bmr);
				break;
			case 8:
				typeName=getString(R.string.myhealth_briereport_name_water);
				break;
			case 9:
				typeName=getString(R.string.myhealth_briereport_name_visceralfat);
				break;
			case 10:
				typeName=getString(R.string.myhealth_briereport_name_bmi);
				break;
			case 11:
				typeName=getString(R.string.myhealth_briereport_name_step);
				break;
			case 12:
				typeName=getString(R.string.myhealth_briereport_name_sleep);
				break;
			case 14:
				typeName=getString(R.string.myhealth_briereport_name_musclerate);
				break;
			case 15:
				typeName=getString(R.string.myhealth_briereport_name_fatrate);
				break;
			case 16:
				typeName=getString(R.string.myhealth_briereport_name_bone_mass);
				break;
			case 17:
				typeName=getString(R.string.myhealth_briereport_name_protein);
				break;

		}
		return typeName;
	}
	@Override
	public void onClick(View v) {
		// The intent is built before the switch, so a click from any other view id starts the
		// screen without the extra.
		Intent intent = new Intent(getActivity(), SingleReportUI.class);
		switch (v.getId()){
			case R.id.fragment_health_point_item_one_ll:
				intent.putExtra("SINGLEREPORT_ENTTYPE",types[0]);
				break;
			case R.id.fragment_health_point_item_two_ll:
				intent.putExtra("SINGLEREPORT_ENTTYPE",types[1]);
				break;
			case R.id.fragment_health_point_item_three_ll:
				intent.putExtra("SINGLEREPORT_ENTTYPE",types[2]);
				break;
			case R.id.fragment_health_point_item_four_ll:
				intent.putExtra("SINGLEREPORT_ENTTYPE",types[3]);
				break;
		}
		startActivity(intent);
	}
}
