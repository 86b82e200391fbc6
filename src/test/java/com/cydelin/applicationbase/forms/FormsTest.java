/*
 * Robolectric tests of the forms library as a form uses it. QuestionAdapter is built over check
 * box questions, one of them hidden, plus an added layout row whose delegate records every view it
 * binds into the shared bound list, so tests can compare those views with what getView returns.
 * Further tests apply default answers to a check box and an option box, and check that a
 * FormFragment attaches its existing question views again after its view is torn down by a back
 * stack replace and rebuilt on pop.
 */
package com.cydelin.applicationbase.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.cydelin.applicationbase.R;
import com.cydelin.applicationbase.broadcast.Delegate;
import com.cydelin.applicationbase.forms.question.CheckBoxQuestionView;
import com.cydelin.applicationbase.forms.question.OptionBoxQuestionView;
import com.cydelin.applicationbase.forms.question.QuestionOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The forms library as a form built on it uses it: adapter rows, defaults, a fragment's view. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Views handed to the added row's delegate, in call order; a test must clear it before
	 * building a second adapter.
	 */
	private final List<ViewGroup> bound = new ArrayList<ViewGroup>();

	/**
	 * Static so that the fragment's createQuestions can call it with its activity; all n questions
	 * share one label resource.
	 */
	private static ArrayList<QuestionViewController> checkBoxes(Context context, int n) {
		ArrayList<QuestionViewController> questions = new ArrayList<QuestionViewController>();
		for (int i = 0; i < n; i++)
			questions.add(new QuestionViewController(new CheckBoxQuestionView(R.string.form_submit_text, context)));
		return questions;
	}

	/** Three questions, the second hidden, and one added row. */
	private QuestionAdapter form(boolean submitable) {
		ArrayList<QuestionViewController> questions = checkBoxes(context, 3);
		// Hiding the second question leaves two shown, so the added row lands at position 2.
		questions.get(1).getQuestion().setVisibility(View.GONE);
		QuestionAdapter adapter = new QuestionAdapter(context, questions);
		adapter.setSubmitable(submitable);
		adapter.addView(R.layout.form_submit, new Delegate<ViewGroup>() {
			@Override
			public void invoke(ViewGroup view) {
				bound.add(view);
			}
		});
		return adapter;
	}

	@Test
	public void addedRowFollowsTheShownQuestions() {
		for (boolean submitable : new boolean[] { true, false }) {
			bound.clear();
			QuestionAdapter adapter = form(submitable);
			// Two shown questions plus the added row give 3, and the submit flag adds one more
			// row, giving 4.
			assertEquals(submitable ? 4 : 3, adapter.getCount());
			// Position 2 must be the added row whatever the flag, and its delegate must have run
			// exactly once, on the very view returned.
			View added = adapter.getView(2, null, new ListView(context));
			assertEquals(Collections.singletonList(added), bound);
		}
	}

	@Test
	public void addedRowTakesOnlyItsOwnRecycledView() {
		QuestionAdapter adapter = form(true);
		ListView list = new ListView(context);
		View question = adapter.getView(0, null, list);
		// A view recycled from a question row must not be reused for the added row, so a new one
		// is built.
		View added = adapter.getView(2, question, list);
		assertNotSame(question, added);
		// The added row's own view is reused as is, and the delegate binds it again, which is why
		// bound ends up holding it twice.
		assertSame(added, adapter.getView(2, added, list));
		assertEquals(Collections.nCopies(2, added), bound);
	}

	@Test
	public void defaultAnswersAreTakenAndKept() {
		QuestionViewController checkBox = checkBoxes(context, 1).get(0);
		// A null default on a check box leaves it unchecked, so its answer reads false.
		checkBox.setDefaultAnswer(null);
		assertEquals(false, checkBox.getQuestion().getAnswer());

		// Entry 0 is the empty answer "-" and entry 1 is option "a".
		OptionBoxQuestionView box = new OptionBoxQuestionView(R.string.form_submit_text, context,
				new QuestionOption.EmptyAnswer("-"), new OptionBoxQuestionView.SimpleQuestionOption("a"));
		new QuestionViewController(box).setDefaultAnswer("a");
		Spinner spinner = (Spinner) box.findViewById(R.id.optionsbox);
		// Moving the spinner back to the empty entry and releasing a touch must still leave "a" as
		// the answer: the default applied by the controller is kept.
		spinner.setSelection(0);
		long now = SystemClock.uptimeMillis();
		spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("a", box.getAnswer());
	}

	public static class OneQuestionForm extends FormFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Called after super.onCreate so that createQuestions can use getActivity.
			initForm();
		}

		@Override
		protected ArrayList<QuestionViewController> createQuestions() {
			return checkBoxes(getActivity(), 1);
		}

		@Override
		public void onFormSubmitted() {
		}
	}

	@Test
	public void formShowsAgainWhenItsViewIsRebuilt() {
		FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
		OneQuestionForm form = new OneQuestionForm();
		// commit only schedules the transaction; executePendingTransactions runs it now, so each
		// step has taken effect before the next.
		fm.beginTransaction().add(android.R.id.content, form).commit();
		fm.executePendingTransactions();
		// Replacing the form and putting it on the back stack destroys the form's view while the
		// fragment, and its questions list, stay alive.
		fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
		fm.executePendingTransactions();
		fm.popBackStackImmediate();
		// After the pop, the first question's own check box must sit inside the rebuilt fragment
		// view, which means the same question views were attached again and not built afresh.
		View checkBox = form.questions.get(0).getQuestion().findViewById(R.id.checkbox);
		assertSame(checkBox, form.getView().findViewById(R.id.checkbox));
	}
}
