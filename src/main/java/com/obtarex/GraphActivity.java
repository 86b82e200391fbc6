/*
 * Shows one recorded session as a zoomable, pageable graph with optional sound playback, and can
 * also act as a snapshot tool that saves the graph to a PNG and finishes. Nearly all setup runs in
 * the service connection callback after binding to SessionBuilder, so until that callback runs,
 * fields such as graph, handler, play and progress are null. The session is looked up by the id in
 * the starting intent; a ScreenSimulator returned by the graph holds the visible range, drives the
 * button enable states and is saved and restored across recreation. A SessionSoundPlayer listener
 * moves the play indicator and scrolls the graph, while a delayed fade animation shows or hides a
 * progress view.
 */
package com.obtarex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotia.new_graph_handling.GraphView;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.new_graph_handling.SessionSoundPlayer;
import com.pelnotia.new_graph_handling.SessionSoundPlayerListener;
import com.pelnotia.new_graph_handling.layers.PlayIndicatorLayer;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.lorrizo.db.datatypes.User;
import com.pelnotia.lorrizo.session_handling.SessionBuilder;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.qs.R;
import com.obtarex.buttons.BackMenuLayout;
import com.lanneren.sessiondata.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * This activity provides a view with buttons and {@link GraphView}
 * 
 */
public class GraphActivity extends Activity {
	private GraphView graph;

	private ImageButton zoomin;
	private ImageButton zoomout;
	private ImageButton pageright;
	private ImageButton pageleft;
	private ImageButton play;
	/**
	 * Written by the sound player listener in onStart and onStop; the play button reads it to
	 * choose between starting and stopping playback.
	 */
	protected boolean playing;
	private ServiceConnection serviceCon;
	private Session session;
	private final PlayIndicatorLayer playIndicator = new PlayIndicatorLayer();
	private final AlphaAnimation fadeinalpha = new AlphaAnimation(0,.5f);
	private final AlphaAnimation fadeoutalpha = new AlphaAnimation(.5f,0);
	/**
	 * The requested progress state, changed only by showProgress and hideProgress; it starts as
	 * true, so the first showProgress call does nothing until a hideProgress has run.
	 */
	private boolean progressState = true;
	private Handler handler;	
	private View progress;
	private SessionSoundPlayer sessionSoundPlayer;
	/**
	 * Posted with a delay and rechecks progressState when it runs, so a showProgress call inside
	 * the 200 ms delay turns it into a no-op; for example hideProgress then showProgress 100 ms
	 * later leaves the view shown.
	 */
	public Runnable hideProgress = new Runnable() {
		@Override
		public void run() {
			synchronized (handler) {
				if(!progressState)
					progress.startAnimation(fadeoutalpha);				
			}
		}
	};
	public Runnable showProgress = new Runnable() {
		@Override
		public void run() {
			synchronized (handler) {
				if(progressState)
					progress.startAnimation(fadeinalpha);
			}
		}
	};	
	/**
	 * True when the intent asked for a snapshot; onReady then saves the screen and closes the
	 * activity.
	 */
	private boolean snap_shot;
	public static final String SNAP_SHOT = "give_me_graph_snap_shot";	
	private View root;
	private static final String SCREEN_SIMULATOR = "screenSimulator";
	private ScreenSimulator screenSimulator;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			 this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	     else
	    	 this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
		// With flags 0 the bind does not create the service, so this screen fills in only once a
		// SessionBuilder service is running and the connection is made.
		bindService(new Intent(this, SessionBuilder.class), serviceCon = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				setContentView(R.layout.activity_graph);
				handler = new Handler();
				String sessionId = GraphActivity.this.getIntent().getStringExtra(SummaryActivity.INTENT_KEY_SESSION_ID);
				session = ((SessionBuilder.SessionBuilderBinder) binder).getSessionBuilder().getSessions().get(sessionId);
				String userName = ((User) session.getParent()).getName();
				long date = session.getSessionData().getSessionStartInMilli();				
				((TextView)findViewById(R.id.graph_title)).setText(userName + " - "+Utils.getDateFormat(date));
				graph = (GraphView)findViewById(R.id.graph_view);	
				graph.setGraphActivity(GraphActivity.this);						
				// The returned simulator tracks the visible window; when the activity is
				// recreated, the simulator saved in onSaveInstanceState restores the earlier zoom
				// and position.
				screenSimulator = graph.setSession(session);
				if(savedInstanceState != null)
					screenSimulator.setSimulatedValues((ScreenSimulator) savedInstanceState.getSerializable(SCREEN_SIMULATOR));
				if(getIntent()!= null)
				{
					snap_shot = getIntent().getBooleanExtra(SNAP_SHOT, false);
					if(snap_shot){											
						root = findViewById(R.id.root_graph);
						// The drawing cache must be on before printScreen reads the root view as a
						// bitmap.
						root.setDrawingCacheEnabled(true);
						root.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);	
						graph.setSnapShot();
					}
				}
				sessionSoundPlayer = new SessionSoundPlayer(session);				
				sessionSoundPlayer.addSessionSoundPlayerListener(new MySessionSoundPlayerListener());
				zoomin = (ImageButton)findViewById(R.id.zoomin);
				zoomin.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						graph.zoomIn();						
					}
				});
				zoomout = (ImageButton)findViewById(R.id.zoomout);
				zoomout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						graph.zoomOut();						
					}
				});
				pageright = (ImageButton)findViewById(R.id.right_arrow);
				pageright.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						graph.pageRight();						
					}
				});
				pageleft = (ImageButton)findViewById(R.id.left_arrow);
				pageleft.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						graph.pageLeft();						
					}
				});
				play = (ImageButton)findViewById(R.id.play);
				play.setImageResource(R.drawable.play_sound);
				play.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Playback starts at the left edge of the visible window, truncated to a
						// long; the progress view is requested first and hidden again by the
						// listener's onStart or onError.
						if(!playing){
							showProgress();
							sessionSoundPlayer.play((long)screenSimulator.getMinVisibleValueX());
						}
						else{
							sessionSoundPlayer.stop();
							hideProgress();
						}
					}
				});
				// INVISIBLE rather than GONE keeps the button's space in the layout when the
				// session has no sound.
				if(!session.getSummeryInfo().hasSound)
					play.setVisibility(View.INVISIBLE);
				
				progress = findViewById(R.id.progress);
				// The fill settings keep the animated alpha after the animation ends, so the
				// fade-out stays at 0 and the fade-in stays at 0.5 instead of jumping back.
				fadeoutalpha.setFillEnabled(true);
				fadeoutalpha.setFillBefore(true);
				fadeoutalpha.setDuration(250);
				fadeoutalpha.setFillAfter(true);
				fadeoutalpha.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Once the fade-out has finished, the view is also made invisible, so a
						// transparent view is not left visible on screen.
						progress.setVisibility(View.INVISIBLE);
					}
				});
				fadeinalpha .setFillEnabled(true);
				fadeinalpha .setFillBefore(true);
				fadeinalpha .setDuration(250);
				fadeinalpha .setFillAfter(true);
				fadeinalpha .setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						// The fade-in makes the view visible as it starts, undoing the INVISIBLE
						// set by a previous fade-out.
						progress.setVisibility(View.VISIBLE);						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				
				BackMenuLayout backmenu = (BackMenuLayout)findViewById(R.id.back_menu);
				backmenu.init(GraphActivity.this,true,false);
				
			}
		}, 0);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	public void setZoomIn(boolean enabled){
		zoomin.setEnabled(enabled);
	}
	public void setZoomOut(boolean enabled){
		zoomout.setEnabled(enabled);
	}
	public void registerListener(Object listener){
		graph.registerListener(listener);
	}
	public void setCanPageRight(boolean enabled){
		pageright.setEnabled(enabled);
	}
	public void setCanPageLeft(boolean enabled){
		pageleft.setEnabled(enabled);
	}
	/**
	 * Sets all four navigation buttons from the simulator's limits at once; a null screen leaves
	 * them unchanged.
	 */
	public void updateUI(ScreenSimulator screen){
		if(screen != null){
			zoomin.setEnabled(screen.canZoomIn());
			zoomout.setEnabled(screen.canZoomOut());
			pageright.setEnabled(screen.canMoveRight());
			pageleft.setEnabled(screen.canMoveLeft());
		}
	}

	public void paintPlayIndicator(Painter painter,ScreenSimulator tempScreen) {
		playIndicator.paint(painter,tempScreen);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Stops sound and pauses the graph when leaving the screen; the null checks cover a pause that
	 * comes before the service has connected.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(sessionSoundPlayer != null)
			sessionSoundPlayer.stop();
		if(graph != null)
			graph.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// release the non-final public references held by this activity
		for (Field f : GraphActivity.class.getFields()) {
			try {
				// Clears every public field that is neither primitive nor final, as returned by
				// getFields; in this class those are the hideProgress and showProgress runnables.
				if(!f.getType().isPrimitive()&& ((f.getModifiers()&Modifier.FINAL) <= 0))
					f.set(this, null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		System.gc();
		unbindService(serviceCon);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * View changes go through runOnUiThread and postInvalidate, so these callbacks work from
	 * whatever thread the player calls them on.
	 */
	private class MySessionSoundPlayerListener implements SessionSoundPlayerListener{

		@Override
		public void onUpdatePlayPosition(long position) {
			// The indicator gets the new timestamp and the graph scrolls so the play position
			// stays in view.
			playIndicator.setTSToIndicate(position);
			graph.moveTo(position);
			graph.postInvalidate();
		}

		@Override
		public void onStop() {
			playIndicator.setShouldPaint(false);
			playing = false;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					play.setImageResource(R.drawable.play_sound);
				}
			});
			graph.postInvalidate();
		}

		@Override
		public void onStart(long startPosition) {
			playing = true;
			playIndicator.setShouldPaint(true);
			playIndicator.setTSToIndicate(startPosition);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					play.setImageResource(R.drawable.pause_sound);
				}
			});
			// Once playback has really started, the progress view requested by the play button is
			// faded out.
			hideProgress();			
		}

		@Override
		public void onError(final Object error) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(GraphActivity.this, error.toString(), Toast.LENGTH_LONG).show();
				}
			});
			hideProgress();
		}
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
		// Saved so the service callback in onCreate can restore the same visible window after
		// recreation.
		outState.putSerializable(SCREEN_SIMULATOR, screenSimulator);
	}
	/**
	 * Acts only when the state changes, so repeated calls are ignored; pending show or hide posts
	 * are cancelled first, so only the latest request runs, 250 ms later. Locking on handler
	 * matches the runnables, so the state check and the post stay consistent.
	 */
	public synchronized void showProgress(){
		synchronized (handler) {
			if(!progressState){
				handler.removeCallbacks(showProgress);
				handler.removeCallbacks(hideProgress);
				handler.postDelayed(showProgress, 250);
				progressState = true;
			}
		}
	}
	/**
	 * Same scheme as showProgress, with a 200 ms delay before the fade-out.
	 */
	public synchronized void hideProgress(){
		synchronized (handler) {
			if(progressState){
				handler.removeCallbacks(showProgress);
				handler.removeCallbacks(hideProgress);
				handler.postDelayed(hideProgress, 200);
				progressState = false;
			}
		}
		
	}
	public boolean isPlaying() {		
		return playing;
	}
	/**
	 * Writes the root view's cached drawing as graph.png in the app's root folder only when
	 * external storage is mounted, replacing any earlier file; PNG is lossless, so the quality
	 * value of 100 has no effect. Any exception is printed and swallowed.
	 */
	public void printScreen() {
		try{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				Bitmap bitmap = root.getDrawingCache();
				File file = new File(Global.getQSFolder(),"graph.png");
				FileOutputStream ostream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
				ostream.flush();
				ostream.close();
			}
		}catch(Exception ex){ex.printStackTrace();}
		
	}
	/**
	 * Does something only in snapshot mode: it saves the image, returns RESULT_OK with the
	 * starting intent and closes the activity.
	 */
	public void onReady() {
		if(snap_shot){
			printScreen();
			setResult(RESULT_OK,getIntent());
			finish();
		}
		
	}
	
}
