package com.cydelin.applicationbase.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.cydelin.applicationbase.broadcast.Delegate;
import com.cydelin.applicationbase.broadcast.DelegateBroadcaster;
import com.cydelin.applicationbase.utils.Log;

import java.io.Serializable;

/**
 * A unit of {@link View}, more specifically, {@link RelativeLayout} that will
 * hold a question and get registered to the {@link QuestionAdapter}
 */
public abstract class QuestionView extends RelativeLayout {

	/**
	 * Questions are required unless told otherwise. The three-argument constructor sets this
	 * before subclass constructor bodies run.
	 */
	private boolean required = true;
	private final DelegateBroadcaster<Object> answerChangedListener = new DelegateBroadcaster<Object>();

	public QuestionView(int resourceId, Context context, boolean required) {
		super(context);
		init(resourceId);
		this.required = required;
	}

	public QuestionView(int resourceId, Context context) {
		super(context);
		init(resourceId);
		setFocusable(false);
	}

	public QuestionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuestionView(Context context) {
		super(context);
	}

	/**
	 * Inflates straight into this view, so subclasses can call findViewById right after super
	 * returns.
	 */
	private void init(int resourceId) {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(resourceId, this, true);

	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isRequired() {
		return this.required;
	}

	/**
	 * it is not recommended that you supply an anonymous class as a parameter,
	 * since the listener will be held in memory, causing a memory
	 * leak
	 * 
	 * @param listener
	 *            the listener to register
	 * @return true if not already registered, false otherwise
	 */
	public boolean registerAnswerChangedListener(Delegate<Object> listener) {
		return this.answerChangedListener.register(listener);
	}

	public boolean unregisterAnswerChangedListener(Delegate<Object> listener) {
		return this.answerChangedListener.unregister(listener);
	}

	/**
	 * Listeners are notified in registration order with the given answer.
	 */
	protected void broadcastAnswerChanged(Object newAnswer) {
		Log.d("broadcastQuestionChanged" + newAnswer);
		this.answerChangedListener.broadcast(newAnswer);
	}

	/**
	 * Called by the parent controller {@link QuestionViewController} when
	 * invalid input was submitted
	 */
	public void animateInvalidInput() {

	}

	/**
	 * 
	 * @return true if this current answer block is valid to submit
	 */
	public boolean hasValidInput() {
		return !isRequired() || getAnswer() != null;
	}

	public abstract Serializable getAnswer();

	public abstract void setAnswer(Object answer);

	public abstract void setEditable(boolean edit);

	public abstract void setDefaultAnswer(Object defaultAnswer, boolean shouldPrePick);
}
