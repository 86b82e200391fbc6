/*
 * Plain holder for one question, its chosen answer and the options offered.
 */
package com.pelnotia.lorrizo.db.datatypes;

import java.util.ArrayList;

public class SessionQuestion{
	public String question;
	public String answer;
	public ArrayList<String> answerOptions;
}
