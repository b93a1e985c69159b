/*
 * Bottom sheet offering hospital card, personal card or no card, with a tappable backdrop.
 * findViews runs from onCreate on the first show and gives each option and the backdrop its own
 * listener holding this dialog. The chosen option is kept in chosenCard and read back through
 * getCardId and getCardName. show slides the option panel up from 135 dp below over 300 ms and
 * fades the backdrop to 0.8 alpha. It needs onCreate to have run, since it animates views found
 * there.
 */
package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;

import com.nineoldandroids.animation.ObjectAnimator;

public class CardPickerDialog extends Dialog {
	/**
	 * Public fields, null until onCreate has run.
	 */
	public TextView hospitalCard, persionalCard, noCard;
	private LinearLayout container;
	private View touchArea;
	/**
	 * Package-visible, set by setOnCompleteChosenListener; null until then.
	 */
	OnCompleteChosenListener completeListener;

	public CardPickerDialog(Context context) {
		super(context, R.style.Translucent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_card_picker);
		findViews();

	}

	@Override
	public void show() {
		super.show();
		ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(container,
				"translationY", BaseActivity.dipToPx(135.0F), 0).setDuration(300);
		contentAnimator.setInterpolator(new LinearInterpolator());
		contentAnimator.start();
		ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(touchArea, "alpha",
				0, 0.8F).setDuration(300);
		bgAnimator.start();
	}

	private void findViews() {
		container = (LinearLayout) findViewById(R.id.dialog_card_picker_ll);
		hospitalCard = (TextView) findViewById(R.id.dialog_card_picker_hospital);
		persionalCard = (TextView) findViewById(R.id.dialog_card_picker_persional);

		noCard = (TextView) findViewById(R.id.dialog_card_picker_no);
		touchArea = findViewById(R.id.dialog_card_picker_touch_area);
		touchArea.setOnClickListener(new CardPickerBackdropClickListener(this));
		hospitalCard.setOnClickListener(new HospitalCardClickListener(this));
		persionalCard.setOnClickListener(new PersonalCardClickListener(this));
		noCard.setOnClickListener(new NoCardClickListener(this));
	}
	/** The card type last chosen; null before a choice. */
	TextView chosenCard;

	/** The id of the card type chosen: 1 hospital card, 2 personal card, 3 no card; 0 before a choice. */
	public int getCardId() {
		if (chosenCard == null) {
			return 0;
		}
		// Any chosen view other than the hospital or personal text maps to 3.
		return chosenCard == hospitalCard ? 1 : chosenCard == persionalCard ? 2 : 3;
	}

	/** The text of the card type chosen; "" before a choice. */
	public String getCardName() {
		return chosenCard == null ? "" : chosenCard.getText().toString();
	}

	public void setOnCompleteChosenListener(OnCompleteChosenListener l) {
		completeListener = l;
	}
	public interface OnCompleteChosenListener {
		void onCompleteChosen(String message);
	}
}
