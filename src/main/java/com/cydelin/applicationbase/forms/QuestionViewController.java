package com.cydelin.applicationbase.forms;

import com.cydelin.applicationbase.broadcast.Delegate;

/**
 * There may ba case where one wants that on a specific answer change in the
 * view, to change the view. For example, if a {@link QuestionView} which has an
 * answer of gender (male/ female) and another {@link QuestionView}ship that you
 * want to hide necessesly if men are chosen.
 * <p>
 * {@link QuestionView}s are added as items to be held in an adapter which
 * enables you to add controller of type {@link QuestionViewController} which
 * manages a {@link QuestionView} and it's state. For example, imagine a form
 * with two fields: field1 cant be null and field2 must be of some type of
 * properties.
 * </p>
 * <p>
 * More than that, We can think of cases where an answer of your view might
 * effect the others. In the example of the {@link QuestionView} showing and
 * hiding itself, we could of course handle it with in the adapter, but the use
 * of this class is not coincidental!<br>
 * Using the example above of the two properties, what happens if I want to
 * re-use field2 in a different form, but with the requirement that field3 must
 * have some type of properties? Would I copy paste the code? Now I'd have to
 * maintain both forms.</br>
 * </p>
 * <p>
 * Instead, I can have a class that is given a reference to field1 and field2
 * and enforces properties on this two fields. Now I can re-use this controller.
 * </p>
 * 
 * 
 */
public class QuestionViewController {

    /**
     * The controller listens to this view for its whole life, since the listener registered in the
     * constructor is never removed.
     */
    protected QuestionView question;

    /**
     * Answer changes reach onAnswerChanged through this listener.
     */
    public QuestionViewController(QuestionView view) {
        this.question = view;
        this.question.registerAnswerChangedListener(new Delegate<Object>() {

            @Override
            public void invoke(Object t) {
                onAnswerChanged(t);
            }
        });
    }

    /**
     * Hook for subclasses reacting to each change, for example hiding or enabling other questions.
     */
    protected void onAnswerChanged(Object t) {

    }

    /**
     * 
     * @param shouldAnimateIfInvalid
     * @return true if input is valid, false otherwise
     */
    public boolean onSubmitRequested(boolean shouldAnimateIfInvalid) {
        boolean valid = question.hasValidInput();
        if (!valid && shouldAnimateIfInvalid) {
            question.animateInvalidInput();
        }

        return valid;
    }

    public QuestionView getQuestion() {
        return this.question;
    }

    public void setRequired(boolean required) {
        this.question.setRequired(required);
    }

    public boolean isRequired() {
        return question.isRequired();
    }

    /**
     * Goes through the view's setDefaultAnswer with pre-pick on, so a non-null answer is picked and
     * stored as the default, and a null one leaves the current answer in place.
     */
    public void setDefaultAnswer(Object answer) {
        question.setDefaultAnswer(answer, true);
    }

}
