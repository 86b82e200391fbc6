package com.cydelin.applicationbase.forms;

import com.cydelin.applicationbase.utils.Log;
import com.cydelin.applicationbase.utils.ReflectionUtils;

import java.lang.reflect.Field;

/**
 * Bind a {@link QuestionView} to a {@link Field} of a model
 */
public class FieldQConnector extends QuestionViewController {

    private final Field field;
    private Object object;

    // make sure the view is in sync with the values of the object
    public FieldQConnector(String field, Object model,
                           QuestionView toControl)
            throws NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException {
        super(toControl);

        // setAccessible lets private model fields be bound too.
        this.field = ReflectionUtils.getField(model.getClass(), field);
        this.field.setAccessible(true);
        this.object = model;
        // Pushes the field value into the view, then writes the view's answer back. An empty
        // SimpleQuestionView therefore leaves the field null.
        setDefaultAnswer(this.field.get(model));
        syncWithField(true);
        syncWithField(false);
    }

    /**
     * Writes the view's current answer rather than t, so the field always matches getAnswer.
     */
    @Override
    protected void onAnswerChanged(Object t) {
        try {
            // update field immediately
            Log.d("Setting field " + field.getName() + "\nof object " + object
                    + "\nwith value " + t);
            field.set(object, question.getAnswer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true copies field to view, false copies view to field. Failures are printed and swallowed,
     * leaving the target unchanged.
     */
    public void syncWithField(boolean syncDirection) {
        try {
            if (syncDirection) {
                // -> sync view with field
                this.setDefaultAnswer(field.get(object));
            } else {
                // sync field with view
                field.set(object, question.getAnswer());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds to another instance of the same class, since the Field was resolved on the first
     * model's class.
     */
    public void switchModel(Object newModel, boolean syncDirection) {
        this.object = newModel;
        syncWithField(syncDirection);
    }

}
