/*
 * Plain dialog on the default theme; isOk reports the ok flag, which starts as false.
 */
package com.obtarex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class UploadSessionDialog extends Dialog implements View.OnClickListener {

	private boolean ok = false;

	public UploadSessionDialog(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {
	}

	public boolean isOk() {
		return ok;
	}


}
