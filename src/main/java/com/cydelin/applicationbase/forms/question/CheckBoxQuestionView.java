/*
 * Wraps one CheckBox as a form question whose answer is a Boolean. getAnswer reads the checked
 * state, setAnswer sets it from a Boolean, and each toggle is passed on through
 * broadcastAnswerChanged.
 */
package com.cydelin.applicationbase.forms.question;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cydelin.applicationbase.R;
import com.cydelin.applicationbase.forms.QuestionView;

import java.io.Serializable;

public class CheckBoxQuestionView extends QuestionView {

	private CheckBox checkBox;

	public CheckBoxQuestionView(int resourceId, Context context) {
		super(R.layout.form_question_checkbox, context);
		init(resourceId);
	}

	public CheckBoxQuestionView(int layout, int resourceId, Context context) {
		super(layout, context);
		init(resourceId);
	}

	/**
	 * Runs after super has inflated the layout, because the CheckBox is looked up by
	 * R.id.checkbox, so any layout given to the second constructor must contain that id; res is
	 * used as a string resource for the label.
	 */
	private void init(int res) {
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		checkBox.setText(res);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				broadcastAnswerChanged(isChecked);
			}
		});
	}

	@Override
	public Serializable getAnswer() {
		return checkBox.isChecked();
	}

	@Override
	public void setAnswer(Object answer) {
		// The answer must be a Boolean: null fails the unboxing and any other type fails the cast.
		checkBox.setChecked((Boolean) answer);
	}

	@Override
	public void setEditable(boolean editable) {
		
	}

	@Override
	public void setDefaultAnswer(Object defaultAnswer, boolean shouldPrePick) {
		if (defaultAnswer != null && shouldPrePick){
			setAnswer(defaultAnswer);
		}
	}
}
