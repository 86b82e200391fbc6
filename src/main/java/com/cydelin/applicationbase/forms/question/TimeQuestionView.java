/*
 * Asks for a date, and optionally a time, by opening picker dialogs when the display text is
 * touched. The fields mYear to mMinute are the shared state: the dialogs write them, updateDisplay
 * formats them, and getAnswer turns them into epoch millis. isFilled separates an unanswered
 * question, which answers null and shows Not Filled, from an answered one. A stored default only
 * seeds the dialogs while the question is still unfilled.
 */
package com.cydelin.applicationbase.forms.question;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cydelin.applicationbase.R;
import com.cydelin.applicationbase.forms.QuestionView;

import java.io.Serializable;
import java.util.Calendar;

public class TimeQuestionView extends QuestionView {

	protected TextView mDateDisplay;
	protected int mYear;
	protected int mMonth;
	protected int mDay;
	protected int mHour;
	protected int mMinute;
	private TextView question;
	/**
	 * False until a date is picked, a non-null answer is set or a default is pre-picked; getAnswer
	 * and updateDisplay both check it.
	 */
	protected boolean isFilled = false;
	private boolean showTime = true;
	private Object defaultAnswer;

	public TimeQuestionView(int resourceId, Activity context) {
		super(R.layout.form_question_time, context);
		initView(resourceId, context);
		initTime(context, System.currentTimeMillis());
	}

	private void initView(int resourceId, Activity context) {
		// capture our View elements
		question = (TextView) findViewById(R.id.dateTitle);
		question.setText(context.getString(resourceId)
				+ (isRequired() ? "*" : ""));

		mDateDisplay = (TextView) findViewById(R.id.dateDisplay);

		mDateDisplay.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Seeds the pickers from the stored default, which must be a Long. The fields
					// change, but the display still reads Not Filled because isFilled stays false.
					if (!isFilled && defaultAnswer != null){
						initTime(getContext(), (Long) defaultAnswer);
					}
					DatePickerDialog dpdialog = new DatePickerDialog(
							getContext(), new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									mYear = year;
									mMonth = monthOfYear;
									mDay = dayOfMonth;
									isFilled = true;
									broadcastAnswerChanged(getAnswer());
									updateDisplay();
								}
							}, mYear, mMonth, mDay);
					dpdialog.updateDate(mYear, mMonth, mDay);
					// When showTime is set, both dialogs open on the same touch. Only the date
					// listener sets isFilled, so a time picked before any date is broadcast while
					// getAnswer still returns null.
					if (showTime) {
						TimePickerDialog tpdialog = new TimePickerDialog(
								getContext(),
								new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker view,
											int hourOfDay, int minute) {
										mHour = hourOfDay;
										mMinute = minute;
										broadcastAnswerChanged(getAnswer());
										updateDisplay();
									}
								}, mHour, mMinute, true);
						tpdialog.updateTime(mHour, mMinute);
						tpdialog.show();
					}
					dpdialog.show();
				}
				return false;
			}
		});
	}

	/**
	 * Loads all five fields from epoch millis in the default time zone and refreshes the display;
	 * isFilled is left unchanged.
	 */
	private void initTime(Context context, long initTime) {
		// take the date and time from the given millis
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(initTime);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		// display the date
		updateDisplay();
	}

	public void setShowTime(boolean show) {
		showTime = show;
	}

	// updates the time we display in the TextView
	protected void updateDisplay() {
		if (!isFilled) {
			mDateDisplay.setText("Not Filled");
		} else {
			Calendar instance = Calendar.getInstance();
			instance.set(mYear, mMonth, mDay, mHour, mMinute);
			instance.getTimeInMillis();
			// Prints the zero-based Calendar month plus one, then HH:mm when showTime is set; for
			// example, mMonth 2 prints as 3, and mHour 9 with mMinute 7 prints as 09:07.
			StringBuilder builder = new StringBuilder().append(mDay)
					.append("/").append(mMonth + 1).append("/").append(mYear)
					.append(" ");
			if (showTime) {
				builder.append(pad(mHour)).append(":").append(pad(mMinute));
			}
			mDateDisplay.setText(builder.toString());
		}
	}

	@Override
	public void animateInvalidInput() {
		question.setTextColor(Color.RED);
		question.startAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.shake));
	}

	@Override
	protected void broadcastAnswerChanged(Object answer) {
		if (hasValidInput()) {
			question.setTextColor(Color.BLACK);
		}
		super.broadcastAnswerChanged(answer);
	}

	/**
	 * Left-pads values under 10 to two digits: 7 becomes 07 and 12 stays 12.
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	@Override
	public Serializable getAnswer() {
		if (!isFilled) {
			return null;
		}
		Calendar instance = Calendar.getInstance();
		// cleared so seconds and millis are 0, not those of the current clock
		instance.clear();
		instance.set(mYear, mMonth, mDay, mHour, mMinute);
		return instance.getTimeInMillis();
	}

	@Override
	public void setAnswer(Object answer) {
		// A null answer marks the question unfilled but leaves the fields and the displayed text
		// as they were; a non-null answer must be a Long of millis.
		isFilled = answer == null ? false : true;
		if (isFilled) {
			initTime(getContext(), (Long) answer);
		}
	}

	public void setTime(long time) {
		initTime(getContext(), time);
	}
	
	@Override
	public void setEditable(boolean editable) {
	}

	@Override
	public void setDefaultAnswer(Object defaultAnswer, boolean shouldPrePick) {
		// Once filled, the question stays filled. A pre-picked non-null default marks it filled
		// and loads the default, which must be a Long in millis, into the fields.
		isFilled = (defaultAnswer != null && shouldPrePick) || isFilled ? true : false;
		if (defaultAnswer != null && shouldPrePick)
			initTime(getContext(), (Long) defaultAnswer);
		this.defaultAnswer = defaultAnswer;
	}
}
