/*
 * A checkbox question that shows or hides another question. The dependent view is visible only
 * while the box's checked state matches visibleState, which defaults to true, so by default
 * checking the box reveals the question.
 */
package com.cydelin.applicationbase.forms.question;

import android.content.Context;
import android.view.View;

import com.cydelin.applicationbase.R;
import com.cydelin.applicationbase.broadcast.Delegate;
import com.cydelin.applicationbase.forms.QuestionView;

public class ConditionalQuestionView extends CheckBoxQuestionView {

	private Boolean visibleState = true;

	public ConditionalQuestionView(int resourceId, Context context) {
		super(R.layout.form_question_conditional, resourceId, context);
	}

	public ConditionalQuestionView(int resourceId, Context context,
			boolean when) {
		this(resourceId, context);
		visibleState = when;
	}

	public void addConditionalQuestion(final QuestionView actualQuestion) {
		// Sets the starting visibility from the current answer, then keeps it in step through an
		// answer listener. For example, with when set to false, an unchecked box shows the
		// question and checking the box hides it.
		actualQuestion.setVisibility((Boolean) getAnswer() == visibleState ? View.VISIBLE
				: View.GONE);
		registerAnswerChangedListener(new Delegate<Object>() {

			@Override
			public void invoke(Object input) {
				if ((Boolean)input == visibleState) {
					actualQuestion.setVisibility(View.VISIBLE);
				} else {
					actualQuestion.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void setAnswer(Object answer) {
		super.setAnswer(answer);
	}
}
