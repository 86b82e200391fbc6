/*
 * Binds to the SessionBuilder service on creation. Once connected, it registers this activity, the
 * play button and the gauge as state listeners and then asks for the current state. A tap on the
 * play button acts on that state: a new session opens the start dialog, an idle session continues
 * after the licence check, a recording stops, and the two invalid states show the licence dialog
 * or the error. State updates come back through onStateUpdated, which moves to the UI thread,
 * opens LockActivity when recording begins and dismisses the delay timer. The licDialogDisplayed
 * flag keeps repeated updates from opening the licence dialog again while it is up.
 */
package com.obtarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lanneren.qs.R;
import com.obtarex.buttons.BackMenuLayout;
import com.obtarex.dialogs.RecordingDialog;
import com.obtarex.dialogs.StartDialog;
import com.obtarex.dialogs.TimerDialog;
import com.obtarex.gauge.GaugeView;
import com.obtarex.settings.SettingsActivity;
import com.pelnotia.lorrizo.broadcast.BroadcastRegisterer;
import com.pelnotia.lorrizo.broadcast.EventThresholdChange;
import com.pelnotia.lorrizo.position_handle.Position;
import com.pelnotia.lorrizo.session_handling.PlayButton;
import com.pelnotia.lorrizo.session_handling.SessionBuilder;

/**
 * The main screen: the start/stop button and the level gauge, both driven by the SessionBuilder
 * service's state. Starting and continuing go through the licence check.
 */
public class MainSession extends Activity implements SessionBuilder.StateListener {

	/**
	 * Milliseconds in a minute; start delays are chosen in minutes.
	 */
	private static final int MINUTE = 60 * 1000;

	private SessionBuilder sessionBuilder;
	private PlayButton playButton;
	private GaugeView gauge;
	/**
	 * The last state onStateUpdated saw. It is null until the first update, so a RECORDING
	 * reported first, such as a session already running when the screen opens, does not open
	 * LockActivity.
	 */
	private SessionBuilder.State lastState;
	/**
	 * The countdown dialog for a delayed start; it stays null until one is scheduled and is kept
	 * after it is dismissed.
	 */
	private TimerDialog timer;

	private final ServiceConnection connection = new ServiceConnection() {

		// Nothing is undone here; the listeners are removed in onDestroy.
		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder's SessionBuilder is also stored on the application object, so it can be
			// reached through it.
			sessionBuilder = ((ObtaRexApplication) getApplication()).sessionBuilder = ((SessionBuilder.SessionBuilderBinder) service).getSessionBuilder();
			sessionBuilder.registerStateListener(MainSession.this);
			sessionBuilder.registerStateListener(playButton);
			sessionBuilder.registerStateListener(gauge);
			// The gauge is given the service's recorder and registered for EventThresholdChange
			// broadcasts.
			gauge.setRecorder(sessionBuilder.getRecorder());
			BroadcastRegisterer.getInstance().registerListener(EventThresholdChange.class, gauge);
			// Called last, so any state it reports reaches all three listeners.
			sessionBuilder.initState();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.activity_main_session);
		((BackMenuLayout) findViewById(R.id.back_menu)).init(this);
		gauge = (GaugeView) findViewById(R.id.uvMeter);
		playButton = (PlayButton) findViewById(R.id.play);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPlay();
			}
		});
		// Until the connection is made sessionBuilder stays null, and onPlay ignores taps.
		bindService(new Intent(this, SessionBuilder.class), connection, BIND_AUTO_CREATE);
	}

	private boolean withSound() {
		// Read at each start, so a quality setting changed in between applies to the next session.
		return ObtaRexApplication.recQuality != RecordingDialog.RecordingQuality.NO_RECORDING;
	}

	private void onPlay() {
		if (sessionBuilder == null) {
			return;
		}
		// The current state decides the action; any state not listed ignores the tap.
		switch (sessionBuilder.getState()) {
		case IDLE_START_NEW:
			showStartDialog();
			break;
		case IDLE_IN_SESSION:
			// Cleared before each check so that an INVALID_LICENSE caused by this check shows the
			// dialog again.
			ObtaRexApplication.licDialogDisplayed = false;
			// The continue request is handed to checkLicense as a runnable, and checkLicense
			// decides whether to run it.
			sessionBuilder.checkLicense(new Runnable() {
				public void run() {
					sessionBuilder.requestContinue();
				}
			});
			break;
		case RECORDING:
			sessionBuilder.requestStop();
			break;
		case INVALID_LICENSE:
			showLicenseDialog();
			break;
		case INVALID:
			showError();
			break;
		default:
			break;
		}
	}

	private void showStartDialog() {
		StartDialog dialog = new StartDialog(this) {
			@Override
			public void onNext() {
				// Position and minutes are read before dismiss and kept final for the licence
				// callback.
				final Position position = getCheckedOption();
				final int minutes = getNumMinutes();
				dismiss();
				ObtaRexApplication.licDialogDisplayed = false;
				sessionBuilder.checkLicense(new Runnable() {
					public void run() {
						// Zero minutes starts at once. Otherwise the start is scheduled, for
						// example 15 minutes gives 15 * 60000 = 900000 ms, and a countdown dialog
						// shows the wait.
						if (minutes == 0) {
							sessionBuilder.requestStart(position, withSound());
						} else {
							sessionBuilder.startDelayed(minutes * MINUTE, position, withSound());
							showTimerDialog(minutes, position);
						}
					}
				});
			}

			@Override
			public void onPrev() {
				dismiss();
			}
		};
		if (!((ObtaRexApplication) getApplication()).shouldShowPosition) {
			dialog.disable();
		}
	}

	private void showTimerDialog(int minutes, final Position position) {
		timer = new TimerDialog(this) {
			@Override
			public void onNext() {
				// Starting now cancels the scheduled start first, so the session is not started
				// twice.
				sessionBuilder.cancelDelayedStart();
				sessionBuilder.requestStart(position, withSound());
				dismiss();
			}

			@Override
			public void onPrev() {
				// Back cancels the scheduled start without starting anything.
				sessionBuilder.cancelDelayedStart();
				dismiss();
			}
		};
		// Counts down to now plus the same delay that was given to startDelayed.
		timer.setCountDownTo(System.currentTimeMillis() + minutes * MINUTE);
	}

	private void showLicenseDialog() {
		// Set before showing, so state updates that arrive while the dialog is open do not open a
		// second one.
		ObtaRexApplication.licDialogDisplayed = true;
		new AlertDialog.Builder(this)
				.setTitle(com.example.android.market.licensing.R.string.unlicensed_dialog_title)
				.setMessage(com.example.android.market.licensing.R.string.unlicensed_dialog_body)
				.setPositiveButton(com.example.android.market.licensing.R.string.retry_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Retry asks the service for its state again through initState; Quit
						// closes this screen.
						sessionBuilder.initState();
					}
				})
				.setNegativeButton(com.example.android.market.licensing.R.string.quit_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	private void showError() {
		// A null error shows nothing.
		Exception error = sessionBuilder.getError();
		if (error != null) {
			Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onStateUpdated(final SessionBuilder.State state) {
		// All handling is posted to the UI thread because it touches dialogs and starts
		// activities.
		runOnUiThread(new Runnable() {
			public void run() {
				// The previous state is captured before lastState moves on, so a change of state
				// can be told apart from a repeat.
				SessionBuilder.State previous = lastState;
				lastState = state;
				switch (state) {
				case RECORDING:
					// A delayed start that has fired ends the countdown.
					if (timer != null) {
						timer.dismiss();
					}
					// LockActivity opens only on a change into RECORDING, not on repeated
					// RECORDING updates and not on the first update after binding.
					if (previous != null && previous != SessionBuilder.State.RECORDING) {
						startActivity(new Intent(MainSession.this, LockActivity.class));
					}
					break;
				case INVALID_LICENSE:
					// If the dialog is already up, shown here or by onPlay, a repeated update does
					// not stack another one.
					if (!ObtaRexApplication.licDialogDisplayed) {
						showLicenseDialog();
					}
					break;
				case INVALID:
					showError();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.session_menu, menu);
		// Returning true shows the inflated menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.History:
			startActivity(new Intent(this, HistoryActivity.class));
			return true;
		case R.id.Settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case R.id.Help:
			startActivity(new Intent(this, Help.class));
			return true;
		case R.id.Glossary:
			startActivity(new Intent(this, Glossary.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		// Listeners are removed only if the connection was made; unbindService runs in either case
		// because bindService was called in onCreate.
		if (sessionBuilder != null) {
			sessionBuilder.unregisterStateListener(this);
			sessionBuilder.unregisterStateListener(playButton);
			sessionBuilder.unregisterStateListener(gauge);
			BroadcastRegisterer.getInstance().unregisterListener(EventThresholdChange.class, gauge);
		}
		unbindService(connection);
		super.onDestroy();
	}
}
