/*
 * Only a container for the RecordingQuality enum, which has a single value.
 */
package com.obtarex.dialogs;

/**
 * Holds the recording quality choice that ObtaRexApplication.recQuality keeps.
 */
public class RecordingDialog {

	public enum RecordingQuality {
		NO_RECORDING
	}
}
