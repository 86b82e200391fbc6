/*
 * Shows a form as a list whose rows are question views, built by the subclass and fed through a
 * QuestionAdapter. The subclass must call an initForm overload after onCreate. Until then
 * questions and qAdapter are null, so notifyFormHasChanged and onSubmit would fail. onSubmit
 * checks every question, then calls onFormSubmitted or shows an error toast.
 */
package com.cydelin.applicationbase.forms;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.Toast;

import com.cydelin.applicationbase.R;

import java.util.ArrayList;

public abstract class FormActivity extends ListActivity {
    protected ArrayList<QuestionViewController> questions;

    private QuestionAdapter qAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // in order to set the content, an inheriting activity needs to call
        // initForm
    }

    protected abstract ArrayList<QuestionViewController> createQuestions();

    protected void initForm(boolean submitable) {

        questions = createQuestions();
        this.getListView().invalidateViews();
        qAdapter = new QuestionAdapter(this, questions);
        qAdapter.setSubmitable(submitable);
        setListAdapter(qAdapter);
    }

    protected void initForm() {
        initForm(true);
    }

    /**
     * The submit layout is set only after initForm has created the adapter, so this order is
     * required.
     */
    protected void initForm(int submitRes) {
        initForm();
        qAdapter.setSubmitResource(submitRes);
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
            // The non-short-circuit &= asks every question even after one fails, so each invalid
            // one animates.
            valid &= item.onSubmitRequested(true);
        }

        if (valid)
            onFormSubmitted();
        else {
            Toast.makeText(this, R.string.form_error_fields_missing,
                    Toast.LENGTH_LONG).show();
        }
    }

}
