/*
 * Tab bar of four radio buttons, each with its own underline view. Checking a button sends the
 * listener a number from 1 to 4 for that tab; separately, setChoice followed by startChangeAnim
 * shows the underline for a given number. Only the two-argument constructor inflates the layout
 * and finds the views.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.velmeria.health.R;

public class MedicinalDetailSwitcher extends LinearLayout
{

	private RadioGroup operationGroup;
	private RadioButton instructionsRadio;
	View instructionsLine;
	private RadioButton commentRadio;
	View commentLine;
	private RadioButton askRadio;
	View askLine;
	private RadioButton similarRadio;
	View similarLine;
	/**
	 * Set by setChoice and read only by startChangeAnim; 1 to 4 stand for instructions, comment,
	 * ask and similar, the same numbers sent to the listener.
	 */
	private int choice;

	int defaultChoice = 1;

	/**
	 * Unlike the two-argument constructor, this one does not call initView, so every view field
	 * stays null.
	 */
	public MedicinalDetailSwitcher(Context context)
	{
		super(context);
	}

	public MedicinalDetailSwitcher(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context)
	{

		View view = LayoutInflater.from(context).inflate(R.layout.medicinal_detail_switch_changed_layout, null);
		operationGroup = (RadioGroup) view.findViewById(R.id.medicinal_detail_switch_head_radiogroup_operation);
		instructionsRadio = (RadioButton) view.findViewById(R.id.medicinal_detail_switch_head_radiobutton_instructions);
		commentRadio = (RadioButton) view.findViewById(R.id.medicinal_detail_switch_head_radiobutton_comment);
		askRadio = (RadioButton) view.findViewById(R.id.medicinal_detail_switch_head_radiobutton_ask);
		similarRadio = (RadioButton) view.findViewById(R.id.medicinal_detail_switch_head_radiobutton_similar);

		instructionsLine = view.findViewById(R.id.instructions_line);
		commentLine = view.findViewById(R.id.comment_line);
		askLine = view.findViewById(R.id.ask_line);
		similarLine = view.findViewById(R.id.similar_line);

		addView(view);
	}

	/**
	 * RadioGroup.setEnabled does not reach its children, so each button is also set.
	 */
	public void setEnabledClick(boolean isEnabled)
	{
		operationGroup.setEnabled(isEnabled);

		instructionsRadio.setEnabled(isEnabled);
		commentRadio.setEnabled(isEnabled);
		askRadio.setEnabled(isEnabled);
		similarRadio.setEnabled(isEnabled);
	}

	public void setChoice(int choice)
	{
		this.choice = choice;
	}

	/**
	 * Uses the value last given to setChoice. The matching underline becomes visible and the
	 * others INVISIBLE, so they keep their space; any value other than 1 to 4 leaves all four as
	 * they were.
	 */
	public void startChangeAnim()
	{
		switch (choice)
		{
		case 1:
			instructionsLine.setVisibility(View.VISIBLE);
			commentLine.setVisibility(View.INVISIBLE);
			askLine.setVisibility(View.INVISIBLE);
			similarLine.setVisibility(View.INVISIBLE);
			break;

		case 2:
			instructionsLine.setVisibility(View.INVISIBLE);
			commentLine.setVisibility(View.VISIBLE);
			askLine.setVisibility(View.INVISIBLE);
			similarLine.setVisibility(View.INVISIBLE);
			break;

		case 3:
			instructionsLine.setVisibility(View.INVISIBLE);
			commentLine.setVisibility(View.INVISIBLE);
			askLine.setVisibility(View.VISIBLE);
			similarLine.setVisibility(View.INVISIBLE);
			break;

		case 4:
			instructionsLine.setVisibility(View.INVISIBLE);
			commentLine.setVisibility(View.INVISIBLE);
			askLine.setVisibility(View.INVISIBLE);
			similarLine.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * The listener is called on every check change, including ones made in code; ids other than
	 * the four buttons are ignored.
	 */
	public void setOnTabCheckChangedListener(final OnSwitcherClick listener)
	{
		operationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
				case R.id.medicinal_detail_switch_head_radiobutton_instructions:

					listener.onSwitcherClick(MedicinalDetailSwitcher.this, 1);
					break;

				case R.id.medicinal_detail_switch_head_radiobutton_comment:

					listener.onSwitcherClick(MedicinalDetailSwitcher.this, 2);
					break;

				case R.id.medicinal_detail_switch_head_radiobutton_ask:

					listener.onSwitcherClick(MedicinalDetailSwitcher.this, 3);
					break;

				case R.id.medicinal_detail_switch_head_radiobutton_similar:

					listener.onSwitcherClick(MedicinalDetailSwitcher.this, 4);
					break;

				default:
					break;
				}

			}
		});
	}

	public interface OnSwitcherClick
	{
		void onSwitcherClick(MedicinalDetailSwitcher view, int choice);
	}
}
