/*
 * Holds a question's text, an answer and its answer options; the Context constructor reads the
 * text from a string resource and leaves answer null.
 */
package com.obtarex;

import android.content.Context;

public class Question
{
	public String question;
	public String answer;
	public String[] answerOptions;

	public Question() { }
	
	public Question(Context c, int question, String[] answerOptions)
	{
		this.question = c.getResources().getString(question);
		this.answerOptions = answerOptions;
	}

	public Question(String question, String answer, String ...answerOptions)
	{
		this.question = question;
		this.answer = answer;

		this.answerOptions = answerOptions;
	}
}
