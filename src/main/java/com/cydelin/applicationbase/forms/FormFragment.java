package com.cydelin.applicationbase.forms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cydelin.applicationbase.R;

import java.util.ArrayList;

/**
 * A class for dynamically building and managing forms<br>
 * Call the {@link #initForm(boolean)} method on {@link #onCreate(Bundle)}
 * method
 * 
 */
public abstract class FormFragment extends Fragment {
	public ArrayList<QuestionViewController> questions;

	private QuestionAdapter qAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// in order to set the content, an inheriting activity needs to call
		// initForm
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Call from onCreate. onCreateView reads qAdapter and fails if the form was not initialised
	 * first.
	 */
	protected void initForm(boolean submitable) {
		questions = createQuestions();
		qAdapter = new QuestionAdapter(getActivity(), this, questions);
		qAdapter.setSubmitable(submitable);
		// Hook for subclasses to add extra views or tweak the adapter before any view is built.
		onQuestionAdapterInited(qAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Builds a vertical layout holding every adapter row once, with no recycling. The null
		// convertView makes added layouts inflate fresh. Question views are kept across views of
		// this fragment, so each leaves the layout of an earlier view (back stack) first.
		LinearLayout myView = new LinearLayout(getActivity());
		myView.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < qAdapter.getCount(); i++) {
			View row = qAdapter.getView(i, null, myView);
			if (row.getParent() != null)
				((ViewGroup) row.getParent()).removeView(row);
			myView.addView(row,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return myView;
	}

	protected void onQuestionAdapterInited(QuestionAdapter qAdapter) {

	}

	protected abstract ArrayList<QuestionViewController> createQuestions();

	/**
	 * initForm() has to run first because it creates the adapter that receives the resource.
	 */
	protected void initForm(int submitRes) {
		initForm();
		qAdapter.setSubmitResource(submitRes);
	}

	protected void initForm() {
		initForm(true);
	}

	public void notifyFormHasChanged() {
		qAdapter.notifyDataSetInvalidated();
	}

	public abstract void onFormSubmitted();

	/**
	 * Validates all questions and submits the form if every answer is valid
	 */
	public void onSubmit() {
		boolean valid = true;
		for (QuestionViewController item : questions) {
			// &= instead of && so every question is checked and each invalid one plays its
			// animation, not just the first.
			valid &= item.onSubmitRequested(true);
		}

		if (valid)
			onFormSubmitted();
		else {
			Toast.makeText(getActivity(), R.string.form_error_fields_missing,
					Toast.LENGTH_LONG).show();
		}
	}

}
