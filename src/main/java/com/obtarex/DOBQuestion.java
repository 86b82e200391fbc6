/*
 * A time question view used for date of birth; it only passes its layout resource and activity on
 * to TimeQuestionView.
 */
package com.obtarex;

import android.app.Activity;

import com.cydelin.applicationbase.forms.question.TimeQuestionView;

/**
 * The date of birth question. Its answer is the picked date in epoch millis, the Long that
 * UserInfo.dob holds.
 */
public class DOBQuestion extends TimeQuestionView {

	public DOBQuestion(int resourceId, Activity context) {
		super(resourceId, context);
	}
}
