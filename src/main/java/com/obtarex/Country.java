/*
 * Offers a country as a form option, showing its name and answering with its code.
 */
package com.obtarex;

import com.cydelin.applicationbase.forms.question.QuestionOption;

public class Country extends QuestionOption {

	public String name, code;

	@Override
	public String toString() {
		return name;
	}

	public Object toAnswer() {
		return code;
	}

}
