/*
 * Full-screen translucent dialog that shows itself from its constructor. It lets the user pick a
 * delay of 0 to 59 minutes on a wheel, where 0 reads "Now", next to a one-entry label wheel. Each
 * time it is shown it checks audio recording support and either checks the monitor box or clears
 * and disables it and opens an explanation dialog. Next, prev and back go to the subclass's onNext
 * and onPrev, and getNumMinutes reads the wheel.
 */
package com.obtarex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanneren.qs.R;
import com.obtarex.audio.ExtAudioRecorder;
import com.obtarex.kankan.wheel.widget.WheelView;
import com.obtarex.kankan.wheel.widget.adapters.ArrayWheelAdapter;
import com.obtarex.kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * The class is abstract and does not define onCheckedChanged, so the checkbox handler comes from a
 * subclass.
 */
public abstract class DelayDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {

	private WheelView delayWheel;
	/**
	 * Static, so every instance shares the last result; each show refreshes it.
	 */
	private static boolean supported;
	private boolean ok = false;
	private CheckBox monitor;
	private WheelView messageWheel;
	private Context context = null;

	public DelayDialog(final Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context = context;
		setContentView(R.layout.dialog_monitor_time);
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

		monitor = (CheckBox)findViewById(R.id.monitor_checkbox);
		monitor.setOnCheckedChangeListener(this);
		this.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Checked on every show rather than once, so the checkbox reflects the current
				// device state.
				supported = ExtAudioRecorder.supported();
				if( supported ) {
					monitor.setChecked(true);
				} else {
					monitor.setChecked(false);
					monitor.setEnabled(false);	
		            // The notice is cancelable and closes on an outside tap; it does not close
		            // this dialog.
		            final Dialog dialog = new Dialog(DelayDialog.this.context);
		            TextView tv = new TextView(context);
		            tv.setText(R.string.device_record_not_support);
		            dialog.setTitle(R.string.device_record_not_support_title);
		            dialog.setContentView(tv);
		            dialog.setCancelable(true);
		            dialog.setCanceledOnTouchOutside(true);
		            dialog.show();
				}
			}

		});
		

		delayWheel = (WheelView) findViewById(R.id.delayWheel);
		// The range starts at 0, so each wheel index equals its minute count. For example, index 7
		// is "07" and means 7 minutes.
		NumericWheelAdapter nwAdapter = new NumericWheelAdapter(context, 0, 59, "%02d") {
			@Override
			public CharSequence getItemText(int index) {
				String item = (String) super.getItemText(index);
				// Only the label changes; index 0 still reads back as 0 minutes.
				if( item!=null && item.equals("00") ) item = "Now";
				return item;
			}
		};
		delayWheel.setViewAdapter(nwAdapter);

		messageWheel = (WheelView) findViewById(R.id.messageWheel);
		// Holds one entry, so this wheel only shows the label next to the numbers.
		String[] messages = { context.getString(R.string.Summary_minutes)};
		messageWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, messages));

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

		// The constructor shows the dialog, so callers do not call show().
		show();
	}

	@Override
	public void onBackPressed() {
		// Back behaves the same as the prev button.
		onPrev();
	}
	
	public boolean isOk() {
		return ok;
	}
	
	@Override
	protected void onStart() {
		// Resets to "Now" each time the dialog starts, so an earlier choice is not kept.
		delayWheel.setCurrentItem(0);
	}

	public int getNumMinutes() {
		return delayWheel.getCurrentItem();
	}
	
	public abstract void onNext();

	public abstract void onPrev();

}
