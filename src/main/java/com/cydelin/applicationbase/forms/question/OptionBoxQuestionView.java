/*
 * Presents a question as a Spinner of QuestionOption choices. The options array and the adapter
 * built from their toString labels share positions, so a selected position maps straight to
 * options[position].toAnswer(). Selections go through broadcastAnswerChanged, which first resets
 * the red text colour when hasValidInput allows. A read-only mode swaps the Spinner for a TextView
 * holding the answer text. A stored default is selected on a touch when nothing has been answered
 * yet.
 */
package com.cydelin.applicationbase.forms.question;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.cydelin.applicationbase.R;
import com.cydelin.applicationbase.forms.QuestionView;

import java.io.Serializable;

public class OptionBoxQuestionView extends QuestionView {

	/**
	 * An option whose label and answer are the same string.
	 */
	public static class SimpleQuestionOption extends QuestionOption {

		private final String string;

		public SimpleQuestionOption(String string) {
			this.string = string;
		}

		@Override
		public Object toAnswer() {
			return string;
		}

		@Override
		public String toString() {
			return string;
		}
	}

	/**
	 * String resource of the question label, kept so setRequired can rebuild the text with or
	 * without the trailing asterisk.
	 */
	protected int resId;
	private Spinner optionsBox;
	private TextView question;
	private QuestionOption[] options;
	private TextView disabled;
	/**
	 * Default kept by setDefaultAnswer, so a later touch can select it when it was not pre-picked.
	 */
	private Object defaultAnswer;

	/**
	 * Both option constructors set resId before init, because init reads it to build the label.
	 */
	public OptionBoxQuestionView(int resourceId, Context context,
			String... options) {
		super(R.layout.form_question_optionbox, context);
		resId = resourceId;
		init(resourceId);
		setOptions(options);
	}

	public OptionBoxQuestionView(int resourceId, Context context,
			QuestionOption... options) {
		super(R.layout.form_question_optionbox, context);
		resId = resourceId;
		init(resourceId);
		setOptions(options);
	}

	public OptionBoxQuestionView(int resourceId, Context context,
			boolean required) {
		super(resourceId, context, required);
	}

	public OptionBoxQuestionView(int resourceId, Context context) {
		super(resourceId, context);
	}

	private void init(int res) {
		optionsBox = (Spinner) findViewById(R.id.optionsbox);
		optionsBox.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the finger lifts, there is a stored default and no answer yet, this selects
				// the first option whose answer equals the default and copies the answer into the
				// read-only text. Returning false lets the Spinner still handle the touch.
				if (event.getAction() == MotionEvent.ACTION_UP && defaultAnswer != null && getAnswer() == null){
					for (int i = 0; i < options.length; i++) {
						if (defaultAnswer.equals(options[i].toAnswer())){
							optionsBox.setSelection(i, true);
							if (getAnswer() != null){
								disabled.setText(getAnswer().toString());
							}
							break;
						}
					}
				}
				return false;
			}
		});
		optionsBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes options directly, so options and the adapter must be
				// replaced together, as both setOptions overloads do.
				broadcastAnswerChanged(options[position].toAnswer());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		question = (TextView) findViewById(R.id.question);
		question.setText(getContext().getString(resId)
				+ (isRequired() ? "*" : ""));

		disabled = (TextView) findViewById(R.id.disabled);
	}

	@Override
	public void setRequired(boolean required) {
		super.setRequired(required);
		question.setText(getContext().getString(resId)
				+ (isRequired() ? "*" : ""));
	}

	@Override
	public Serializable getAnswer() {
		int position = optionsBox.getSelectedItemPosition();
		// A negative position means nothing is selected; an EmptyAnswer option also yields null
		// here because its toAnswer is null.
		return position >= 0 ? (Serializable) options[position].toAnswer()
				: null;
	}

	@Override
	public void setAnswer(Object answer) {
		// A null answer is ignored, and so is an answer that matches no option; only the first
		// equal option is selected.
		if (answer == null)
			return;
		for (int i = 0; i < options.length; i++) {
			if (answer.equals(options[i].toAnswer())) {
				optionsBox.setSelection(i);
				disabled.setText(getAnswer().toString());
				break;
			}
		}
	}

	public void setOptions(QuestionOption... options) {
		this.options = options;
		String[] strings = new String[options.length];
		for (int i = 0; i < options.length; i++) {
			strings[i] = options[i].toString();
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getContext(), R.layout.spinner_item, strings);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		optionsBox.setAdapter(dataAdapter);
	}

	/**
	 * Wraps each string in a SimpleQuestionOption so the answers are the strings themselves, while
	 * the adapter shows the raw strings.
	 */
	public void setOptions(String... options) {
		this.options = new QuestionOption[options.length];
		for (int i = 0; i < options.length; i++) {
			this.options[i] = new SimpleQuestionOption(options[i]);
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getContext(), R.layout.spinner_item, options);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		optionsBox.setAdapter(dataAdapter);
	}

	public String[] getOptions() {
		String[] strings = new String[options.length];
		for (int i = 0; i < options.length; i++) {
			strings[i] = options[i].toString();
		}
		return strings;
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

	@Override
	public void setEditable(boolean editable) {
		if (editable) {
			optionsBox.setVisibility(View.VISIBLE);
			disabled.setVisibility(View.GONE);
		} else {
			optionsBox.setVisibility(View.GONE);
			disabled.setVisibility(View.VISIBLE);
			// Shown as setAnswer shows it; no answer leaves the text empty.
			disabled.setText(getAnswer() != null ? getAnswer().toString() : null);
		}
	}

	@Override
	public void setDefaultAnswer(Object defaultAnswer, boolean shouldPrePick) {
		if (defaultAnswer != null && shouldPrePick){
			setAnswer(defaultAnswer);
		}
		this.defaultAnswer = defaultAnswer;
	}
}
