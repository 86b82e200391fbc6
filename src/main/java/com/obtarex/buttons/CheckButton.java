/*
 * Image button with a boolean checked state. A click flips the state, swaps the image and then
 * calls every listener with the button, so listeners already see the new isChecked.
 */
package com.obtarex.buttons;

import java.util.ArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * An image button that toggles on click, shows its checked or unchecked image, and tells its
 * StateListeners. setChecked changes the state and image without telling them.
 */
public class CheckButton extends ImageButton {

	/**
	 * Listeners are called in the order they were added, and the same one can be added twice;
	 * nothing in the class removes them.
	 */
	private final ArrayList<StateListener<CheckButton>> listeners = new ArrayList<StateListener<CheckButton>>();
	private boolean checked;
	private int checkedImage;
	private int uncheckedImage;

	public CheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setChecked(!checked);
				for (StateListener<CheckButton> listener : listeners) {
					listener.onStateChanged(CheckButton.this);
				}
			}
		});
	}

	public void setCheckedImage(int drawableRes) {
		checkedImage = drawableRes;
		// Each setter refreshes the image at once, so the images can be set before or after the
		// state.
		updateImage();
	}

	public void setUncheckedImage(int drawableRes) {
		uncheckedImage = drawableRes;
		updateImage();
	}

	public void addStateListener(StateListener<CheckButton> listener) {
		listeners.add(listener);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		updateImage();
	}

	public boolean isChecked() {
		return checked;
	}

	private void updateImage() {
		int image = checked ? checkedImage : uncheckedImage;
		// 0 means no image was set for that state, and the current image is then left as it is,
		// for example before setCheckedImage is called.
		if (image != 0) {
			setImageResource(image);
		}
	}
}
