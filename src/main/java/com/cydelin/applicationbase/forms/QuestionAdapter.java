package com.cydelin.applicationbase.forms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.cydelin.applicationbase.R;
import com.cydelin.applicationbase.broadcast.Delegate;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link ArrayAdapter} who takes QuestionViewControllers and
 * has its own submit button. This adapter also was made to support different
 * views on the same adapter.
 * 
 * 
 */
public class QuestionAdapter extends ArrayAdapter<QuestionViewController> {

	private final Context context;
	private FormFragment submitTo;

	private ArrayList<Integer> moreViews;
	private ArrayList<Delegate<ViewGroup>> onViewsUsed;
	private int[] indices;
	private int shown;

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	private boolean submitable;
	private int submitRes;

	public QuestionAdapter(Context context,
			ArrayList<QuestionViewController> questions) {
		super(context, 0, questions);
		this.context = context;
		this.submitRes = R.layout.form_submit;
	}

	public QuestionAdapter(Context context,
			java.util.List<QuestionViewController> objects) {
		super(context, 0, objects);
		this.context = context;
		this.submitRes = R.layout.form_submit;
	}

	public QuestionAdapter(Context context, FormFragment submitTo,
			List<QuestionViewController> objects) {
		super(context, 0, objects);
		this.context = context;
		this.submitTo = submitTo;
		this.submitRes = R.layout.form_submit;
	}

	public void setSubmitResource(int submitResource) {
		this.submitRes = submitResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view; // the toReturn view
		// The last position is always the submit row when submitable.
		if (position == getCount() - 1 && submitable) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(submitRes, null);
			view.findViewById(R.id.submit).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Routes to the hosting FormActivity when there is one; otherwise
							// submitTo must have been passed to the constructor.
							if (context instanceof FormActivity)
								((FormActivity) context).onSubmit();
							else
								submitTo.onSubmit();
						}
					});
		} else {// a normal view
			// Added views follow the shown questions. Their index is measured from the number of
			// shown questions, so with A, B, C and B GONE position 2 maps to the first added layout.
			if (position >= shown) {
				// if there are more views and this view index is greater than
				// the count, must be one of them
				int index = position - shown;
				// A recycled view is reused only when its tag names the same layout, so a
				// question, submit or other added row is never handed to the callback.
				if (convertView == null || !moreViews.get(index).equals(convertView.getTag())) {
					LayoutInflater inflater = (LayoutInflater) getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(moreViews.get(index), null);
					convertView.setTag(moreViews.get(index));
				}
				// Runs on every bind, fresh or recycled, so the callback must reset all content of
				// the view.
				onViewsUsed.get(index).invoke((ViewGroup) convertView);
				view = convertView;
			} else {

				// indices is filled by getCount, which the list calls before getView. It skips
				// GONE questions.
				final QuestionViewController item = super
						.getItem(indices[position]);
				final QuestionView qv = item.getQuestion();
				// Each question's own view is returned and convertView is ignored, so a
				// QuestionView appears in exactly one row.
				qv.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				view = qv;
			}
		}

		return view;
	}

	/**
	 * Add a view to this adapter. Currently only permitted to add <b>Views</b>
	 * that are not {@link QuestionView}s.
	 * 
	 * <br>
	 * <br>
	 * A good usage would be for adding buttons.
	 * 
	 * @param viewLayout
	 *            - the view's resource ID
	 * @param onViewUsed
	 *            - will be called immediately <b><u>after</u></b> the view is
	 *            inflated so you can use the view as a given argument in order
	 *            to init it's content in order to support {@link View} recycling
	 */
	public void addView(int viewLayout, Delegate<ViewGroup> onViewUsed) {
		// Layouts and callbacks live in parallel lists and must be added together to keep their
		// indices aligned.
		if (moreViews == null) {
			moreViews = new ArrayList<Integer>();
			onViewsUsed = new ArrayList<Delegate<ViewGroup>>();
		}

		moreViews.add(viewLayout);
		onViewsUsed.add(onViewUsed);
	}

	public void setSubmitable(boolean submitable) {
		this.submitable = submitable;
	}

	/**
	 * Recomputes visibility on every call. For questions A, B, C with B GONE, indices starts 0, 2,
	 * shown is 2 and the result is 2, plus 1 with submit, plus added views.
	 */
	@Override
	public int getCount() {
		int n = super.getCount();
		indices = new int[super.getCount()];

		for (int i = 0, j = 0; i < super.getCount(); i++) {
			indices[i] = i;
			if (super.getItem(i).getQuestion().getVisibility() == View.GONE)
				n--;
			else
				indices[j++] = i;
		}
		shown = n;
		if (submitable) {
			n++;
		}
		if (moreViews != null) {
			n += moreViews.size();
		}
		return n;
	}

}
