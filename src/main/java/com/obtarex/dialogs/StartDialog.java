/*
 * Full-screen dialog, shown from its constructor, with two groups of four image check buttons:
 * body positions (chest, right arm, left arm, bed) and start delays (0, 5, 10 and 30 minutes).
 * Each group has its own listener. Checking a button unchecks the others in that group, and
 * unchecking the checked one checks it again. The dialog starts at FRONT and 0 minutes. setChecked
 * and getCheckedOption map between position slots and Position, getNumMinutes maps the delay slot
 * to minutes, and next, prev and back go to the subclass's onNext and onPrev.
 */
package com.obtarex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.pelnotia.lorrizo.position_handle.Position;
import com.lanneren.qs.R;
import com.obtarex.buttons.CheckButton;
import com.obtarex.buttons.StateListener;

public abstract class StartDialog extends Dialog implements StateListener<CheckButton> {

	/**
	 * Indexed by the chest, right, left and bed constants below.
	 */
	private CheckButton[] checkButtons = new CheckButton[4]; 
	/**
	 * Slots 0 to 3 stand for 0, 5, 10 and 30 minutes, as decoded in getNumMinutes.
	 */
	private CheckButton[] startInMinutesButtons = new CheckButton[4]; 
	private CheckBox monitor;

	/**
	 * Slot indexes into checkButtons, also used as the case labels in getCheckedOption.
	 */
	public static final int chest = 0;
	public static final int right = 1;
	public static final int left = 2;
	public static final int bed = 3;
	
	
	public StartDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setContentView(R.layout.dialog_monitor_mv);
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

		// The local variable hides the constant, so the index is written as StartDialog.chest.
		CheckButton chest = (CheckButton)findViewById(R.id.front);
		checkButtons[StartDialog.chest] = chest;
		chest.setCheckedImage(R.drawable.chest_on);
		chest.setUncheckedImage(R.drawable.chest_off);
		chest.addStateListener(this);
		CheckButton right = (CheckButton)findViewById(R.id.right);
		checkButtons[StartDialog.right] = right;
		right.setCheckedImage(R.drawable.right_arm_on);
		right.setUncheckedImage(R.drawable.right_arm_off);
		right.addStateListener(this);
		CheckButton left = (CheckButton)findViewById(R.id.left);
		checkButtons[StartDialog.left] = left;
		left.setCheckedImage(R.drawable.left_arm_on);
		left.setUncheckedImage(R.drawable.left_arm_off);
		left.addStateListener(this);
		CheckButton bed = (CheckButton)findViewById(R.id.bed);
		checkButtons[StartDialog.bed] = bed;
		bed.setCheckedImage(R.drawable.the_sheet_on);
		bed.setUncheckedImage(R.drawable.the_sheet_off_);
		bed.addStateListener(this);
		
		CheckButton m0 = (CheckButton)findViewById(R.id.m0);
		startInMinutesButtons[0] = m0;
		m0.setCheckedImage(R.drawable.m0_on);
		m0.setUncheckedImage(R.drawable.m0_off);
		// startInListener is a field initializer, which runs before this constructor body, so it
		// is already set here.
		m0.addStateListener(startInListener);

		CheckButton m5 = (CheckButton)findViewById(R.id.m5);
		startInMinutesButtons[1] = m5;
		m5.setCheckedImage(R.drawable.m5_on);
		m5.setUncheckedImage(R.drawable.m5_off);
		m5.addStateListener(startInListener);

		CheckButton m10 = (CheckButton)findViewById(R.id.m10);
		startInMinutesButtons[2] = m10;
		m10.setCheckedImage(R.drawable.m10_on);
		m10.setUncheckedImage(R.drawable.m10_off);
		m10.addStateListener(startInListener);

		CheckButton m30 = (CheckButton)findViewById(R.id.m30);
		startInMinutesButtons[3] = m30;
		m30.setCheckedImage(R.drawable.m30_on);
		m30.setUncheckedImage(R.drawable.m30_off);
		m30.addStateListener(startInListener);

		
		setChecked(Position.FRONT);
		// Clears every delay button, then checks m0, so the default delay is 0 minutes.
		for( CheckButton button : startInMinutesButtons ) {
			button.setChecked(false);
		}
		startInMinutesButtons[0].setChecked(true);
		
		ImageButton next = (ImageButton) findViewById(R.id.next_button);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onNext();
			}
		});

		ImageButton prev = (ImageButton) findViewById(R.id.prev_button);
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPrev();
			}
		});

		show();
	}
	
	@Override
	public void onStateChanged(CheckButton v) {
		// For example, with chest checked, tapping right checks right, and the loop then sets
		// chest false and right true. Tapping the checked chest unchecks it, and the else branch
		// checks it again, so tapping never leaves the group empty.
		if( v.isChecked() ) {
			for( CheckButton checkButton : checkButtons ) {
				checkButton.setChecked( v == checkButton );
			}		
		} else {
			v.setChecked(true);
		}
	}
	
	private StateListener<CheckButton> startInListener = new StateListener<CheckButton>() {
		@Override
		public void onStateChanged(CheckButton v) {
			// Same one-of-four rule as onStateChanged, applied to the delay buttons.
			if( v.isChecked() ) {
				for( CheckButton checkButton : startInMinutesButtons ) {
					checkButton.setChecked( v == checkButton );
				}		
			} else {
				v.setChecked(true);
			}
		}
	};

	@Override
	public void onBackPressed() {
		onPrev();
	}
	
	public void disable() {
		// Forces FRONT, then disables and dims the other three positions; the chest button stays
		// enabled.
		setChecked(Position.FRONT);
		for( CheckButton cb : checkButtons ) {
			// Skips the chest button by comparing references.
			if(checkButtons[chest] == cb) continue;
			cb.setEnabled(false);
			cb.setAlpha(80);
		}
	}
	
	
	public Position getCheckedOption() {
		// Stops at the first checked slot. If none is checked, i ends at 4, matches no case, and
		// yields NONE. The chest slot is FRONT, as in setChecked.
		int i = 0;
		for( ; i < checkButtons.length; ++i ) {
			if(checkButtons[i].isChecked()) break;
		}
		Position mv = Position.NONE;
		switch( i ) {
		case chest:
			mv = Position.FRONT;
			break;
		case right:
			mv = Position.RIGHT;
			break;
		case left:
			mv = Position.LEFT;
			break;
		case bed:
			mv = Position.BED;
			break;
		}

		return mv;
	}

	public void setChecked(Position mv) {
		for( int i = 0; i < checkButtons.length; ++i ) {
			// Clears all four first, so NONE leaves nothing checked, and getCheckedOption reads
			// that back as NONE.
			checkButtons[i].setChecked(false);
		}
		switch( mv ) {
		case NONE:
			break;
		case RIGHT: {
			checkButtons[StartDialog.right].setChecked(true);
			break;
		}
		case LEFT: {
			checkButtons[StartDialog.left].setChecked(true);
			break;
		}
		case BED: {
			checkButtons[StartDialog.bed].setChecked(true);
			break;
		}
		case FRONT: {
			checkButtons[StartDialog.chest].setChecked(true);
			break;
		}
		}		
	}

	public int getNumMinutes() {
		// If no delay button is checked, i ends at 4, matches no case, and gives 0 minutes, the
		// same as the first slot.
		int i = 0;
		for( ; i < startInMinutesButtons.length; ++i ) {
			if(startInMinutesButtons[i].isChecked()) break;
		}
		int minutes = 0;
		switch(i) {
		case 0: minutes = 0; break;
		case 1: minutes = 5; break;
		case 2: minutes = 10; break;
		case 3: minutes = 30; break;
		}
		return minutes;
	}
	
	public abstract void onNext(); 
	
	public abstract void onPrev();
}
