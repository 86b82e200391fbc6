/*
 * Defines a choice for an option question, with a label from toString and a value from toAnswer.
 * EmptyAnswer shows its label but answers null.
 */
package com.cydelin.applicationbase.forms.question;

public abstract class QuestionOption {
	public abstract String toString();

	public abstract Object toAnswer();
	
	public void onChosen() {
		
	}
	
	public static class EmptyAnswer extends QuestionOption{

		private String emptyString;

		public EmptyAnswer(String string) {
			emptyString = string;
		}

		@Override
		public String toString() {
			return emptyString;
		}

		@Override
		public Object toAnswer() {
			return null;
		}
	}
}
