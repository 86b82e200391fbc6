/*
 * Single-line text question. It inflates form_question_simple, then binds the label and EditText.
 * A required question's label ends in an asterisk. Every text change is reported to the answer
 * listeners, and empty text counts as no answer (null). Invalid input turns the label red and
 * shakes it. The label goes back to black once the input is valid.
 */
package com.cydelin.applicationbase.forms;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelin.applicationbase.R;

import java.io.Serializable;

public class SimpleQuestionView extends QuestionView {

	private EditText answer;
	private TextView question;
	private String questionText;

	/**
	 * The two-argument super leaves required at its default of true and turns focus off.
	 */
	public SimpleQuestionView(int questionStringId, int inputType,
			Context context) {
		super(R.layout.form_question_simple, context);
		init(context.getString(questionStringId));
		answer.setInputType(inputType);
	}

	public SimpleQuestionView(int questionStringId, int inputType,
			Context context, boolean required) {
		// The asterisk is computed in init after super has stored required, so the label matches
		// the flag passed in.
		super(R.layout.form_question_simple, context, required);
		init(context.getString(questionStringId));
		answer.setInputType(inputType);
	}

	public SimpleQuestionView(String questionText, int inputType,
							  Context context, boolean required) {
		super(R.layout.form_question_simple, context, required);
		init(questionText);
		answer.setInputType(inputType);
	}

	/**
	 * Must run after the super constructor has inflated the layout, since both views are found by
	 * id inside it.
	 */
	private void init(String questionText) {
		question = (TextView) findViewById(R.id.question);
		question.setText(questionText + (this.isRequired() ? "*" : ""));

		this.questionText = questionText;

		answer = (EditText) findViewById(R.id.answer);
		answer.setHint(questionText);
		answer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on each edit with the whole current answer, not just the changed
				// characters.
				broadcastAnswerChanged(getAnswer());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public Serializable getAnswer() {

		String result = answer.getText().toString();
		// Empty text becomes null, so a required question with "" fails hasValidInput, while "a"
		// passes.
		boolean valid = result.length() > 0 ? true : false;
		if (!valid)
			result = null; // dont pass empty string

		return result;
	}

	@Override
	public void setRequired(boolean required) {
		super.setRequired(required);
		// Rebuilds the label so the asterisk follows the new flag.
		question.setText(questionText + (this.isRequired() ? "*" : ""));
	}

	@Override
	public void setAnswer(Object defaultAnswer) {
		// A null answer leaves the current text untouched.
		if (defaultAnswer != null) {
			answer.setText(defaultAnswer.toString());
		}
	}

	@Override
	public void animateInvalidInput() {
		question.setTextColor(Color.RED);
		Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
		question.startAnimation(a);
	}

	@Override
	protected void broadcastAnswerChanged(Object newAnswer) {
		// Restores the label color that animateInvalidInput turned red, as soon as the input
		// becomes valid.
		if (hasValidInput())
			question.setTextColor(Color.BLACK);
		super.broadcastAnswerChanged(newAnswer);
	}

	@Override
	public void setEditable(boolean edit) {
	}

	@Override
	public void setDefaultAnswer(Object defaultAnswer, boolean shouldPrePick) {
		// setText fires the text watcher, so a pre-picked default also reaches the answer
		// listeners, for example FieldQConnector's field update.
		if (defaultAnswer != null && shouldPrePick) {
			answer.setText(defaultAnswer.toString());
		}

	}
}
