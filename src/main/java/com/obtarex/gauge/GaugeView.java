/*
 * Draws a needle gauge as an Android view: the background image reflects the sensitivity setting,
 * and the needle angle follows the recorder's RMS amplitude. onDraw computes a target angle and
 * lets the needle jump up at once but fall by at most DROPOFF_STEP per frame, then draws a
 * shadowed line and pivot. Redraws chain every ANIMATION_INTERVAL ms while the session state is
 * RECORDING. After leaving that state, they continue only until the needle is back at rest.
 * Threshold broadcasts are posted to the view's thread before the background is swapped.
 */
package com.obtarex.gauge;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import com.pelnotia.lorrizo.broadcast.BroadcastListener;
import com.pelnotia.lorrizo.broadcast.EventThresholdChange;
import com.pelnotia.lorrizo.session_handling.Recorder;
import com.pelnotia.lorrizo.session_handling.SessionBuilder;
import com.lanneren.qs.R;

public class GaugeView extends View implements BroadcastListener<EventThresholdChange>, SessionBuilder.StateListener {
	static final float PIVOT_RADIUS = 3.5f;
	static final float PIVOT_Y_OFFSET = 10.f;
	static final float SURGE_STEP = 0.35f;
	/**
	 * Largest fall per frame in radians; a needle at 1.5 with target 0.4 needs 11 frames to
	 * settle.
	 */
	static final float DROPOFF_STEP = 0.1f;
	static final float SHADOW_OFFSET = 2.f;
	/**
	 * 0x1f is 31 ms between frames, roughly 32 frames per second.
	 */
	static final long ANIMATION_INTERVAL = 0x1f;
	/**
	 * Static, so it is shared by every instance and replaced by each call to initialize.
	 */
	static Resources res;
	/**
	 * Display density, used to scale the pivot's distance from the bottom edge.
	 */
	float ratio = 0.f;

	Matrix mNeedleMatrix;
	Paint mPaint, mShadow;
	Drawable background;
	/**
	 * While true, each onDraw schedules the next frame.
	 */
	public boolean invalidate;
	/**
	 * Set once recording stops, so frames keep coming until the needle decays to rest.
	 */
	private boolean finish;


	boolean PREF_GAUGE_AVG = false;

	/**
	 * Angle on screen in radians, kept between frames so the decay in onDraw can step down from
	 * it.
	 */
	float mCurrentAngle = 0f;
	float beforeAngle = 0f;
	boolean end_flag = false;
	int frame = 0;
	Bitmap			gauge_Hand = null;
	int				gauge_hand_x = 0;
	int				gauge_x = 0;
	int				gauge_y = 0;
	int				idx = 0;

	int				movingCnt		= 0;
	int 			movingDnCnt 	= 0;
	int				movingUpCnt 	= 0;
	int				movingWeight 	= 0;

	Paint			paintGauge 			= null;
	SharedPreferences prefs 			= null;
	SurfaceHolder surholder 			= null;


	public GaugeView(Context context, AttributeSet as) {
		super(context, as);
		initialize(context);
	}

	public GaugeView(Context context) {
		super(context);
		initialize(context);
	}


	/**
	 * Reads the sensitivity preference as a float (default 1.2) and rounds it by adding 0.5 and
	 * truncating, so 1.2 gives 1 and 2.5 gives 3. That integer picks the background image.
	 */
	public void initialize(Context context) {

		GaugeView.res = context.getResources();
		ratio = res.getDisplayMetrics().density;

		this.mCurrentAngle 	= 0.0f;
		this.idx 			= 0;
		this.end_flag 		= false;
		this.beforeAngle 	= 0.0f;

		this.movingWeight 	= 1;
		this.movingCnt 	 	= 1;
		this.movingUpCnt 	= 1;
		this.movingDnCnt 	= 1;

		this.mNeedleMatrix		= new Matrix();
		this.mPaint				= new Paint(Paint.ANTI_ALIAS_FLAG);
		this.mPaint.setColor(Color.BLACK);
		this.mShadow			= new Paint(Paint.ANTI_ALIAS_FLAG);
		this.mShadow.setColor(Color.argb(60, 0, 0, 0));

		final Resources	res			= getResources();

		this.paintGauge = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.frame = 50;

		this.gauge_Hand = BitmapFactory.decodeResource(res, R.drawable.needle);

		prefs				= PreferenceManager.getDefaultSharedPreferences(getContext());
		String threshold_key = GaugeView.res.getString(R.string.Settings_sensitivity_key);
		int threshold 		= (int)(prefs.getFloat(threshold_key, 1.2f) + 0.5f);
		setGaugeThreshold(threshold);
	}

	/**
	 * Starts the animation loop: a frame is scheduled, and because invalidate is now true, each
	 * onDraw schedules the next.
	 */
	public void setRecorder(Recorder recorder) {
		mRecorder = recorder;
		postInvalidateDelayed(ANIMATION_INTERVAL);
		invalidate=true;

	}

	Recorder mRecorder = null;

	public void setBG(Drawable Bg){
		background=Bg;
		setBackgroundDrawable(background);


	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);


		// Rest position when there is no recorder or the amplitude is zero. Since the tip is
		// pivotX minus length times cos, small angles point left and π/2 points straight up.
		float REST_ANGLE = (float) (Math.PI / 8);
		float angle = REST_ANGLE;

		// needle sweep for full amplitude, about 3π/4
		final float RANGE = 2.3561947f;



		// An amplitude of 10 gives the full sweep. An amplitude of 5 gives π/8 + 1.178, about
		// 1.571, which points the needle straight up.
		if (mRecorder != null)
			angle += RANGE * mRecorder.getRMSAmplitude() / 10;

		// Rising is immediate and falling is rate-limited. For example, a current angle of 1.5
		// with a target of 0.4 becomes 1.4 this frame.
		if (angle > mCurrentAngle)
			mCurrentAngle = angle;
		else
			mCurrentAngle = Math.max(angle, mCurrentAngle - DROPOFF_STEP);
		// upper limit of the needle, about 7π/8
		mCurrentAngle = Math.min(2.7488937f, mCurrentAngle);

		final float w = getWidth(), h = getHeight();
		final float pivotX = w / 2;
		// The pivot sits at the horizontal centre, raised from the bottom edge by (3.5 + 10) times
		// the density.
		final float pivotY = h - PIVOT_RADIUS * ratio - PIVOT_Y_OFFSET * ratio;
		final float needleLength = 4 * h / 5;
		// The needle is 4/5 of the view height long, and its tip is placed along the current angle
		// from the pivot.
		final float sin = (float) Math.sin(mCurrentAngle);
		final float cos = (float) Math.cos(mCurrentAngle);
		final float startX = pivotX - needleLength * cos;
		final float startY = pivotY - needleLength * sin;

		// The shadow is drawn first, offset by 2 px, so the black needle drawn next covers it.
		canvas.drawLine(startX + SHADOW_OFFSET, startY + SHADOW_OFFSET, pivotX + SHADOW_OFFSET,
				pivotY + SHADOW_OFFSET, mShadow);
		canvas.drawCircle(SHADOW_OFFSET + pivotX, SHADOW_OFFSET + pivotY, PIVOT_RADIUS, mShadow);

		canvas.drawLine(startX, startY, pivotX, pivotY, mPaint);
		canvas.drawCircle(pivotX, pivotY, PIVOT_RADIUS, mPaint);

		if(invalidate)
			postInvalidateDelayed(ANIMATION_INTERVAL);
		// After recording stops, frames continue while the needle is above rest. If the amplitude
		// has dropped to zero, a needle at the top (2.749) falls 0.1 per frame and reaches π/8 in
		// 24 frames, about 0.75 s.
		if(finish && REST_ANGLE<mCurrentAngle)
			postInvalidateDelayed(ANIMATION_INTERVAL);

	}






	public void setGaugeMode(SharedPreferences prefs){
		// Reads the "pref_avg" boolean, defaulting to true when it is absent.
		this.PREF_GAUGE_AVG	 = prefs.getBoolean("pref_avg", true);
	}


	@Override
	public void onBroadcast(final EventThresholdChange broadcastEvent) {
		post(new Runnable() {
			@Override
			public void run() {
				setGaugeThreshold((int)broadcastEvent.getThreshold());
			}
		});
	}

	/**
	 * Thresholds 1 to 10 map to gauge_1 to gauge_10. Zero, negative values and anything above 10
	 * all fall back to gauge_1.
	 */
	public void setGaugeThreshold(int threshold){
		switch (threshold) {
		case 0:
			setBackgroundDrawable(GaugeView.res.getDrawable(R.drawable.gauge_1));
			break;
		case 1:
			setBackgroundDrawable(GaugeView.res.getDrawable(R.drawable.gauge_1));
			break;
		case 2:
			setBackgroundDrawable(GaugeView.res.getDrawable(R.drawable.gauge_2));
			break;
		case 3:
			setBackgroundDrawable(GaugeView.res.getDrawable(R.drawable.gauge_3));
			break;
		case 4:
			setBackgroundDrawable(GaugeView.res.getDrawable(R.drawable.gauge_4));
			break;
		case 5:
			setBackgroundDrawable(GaugeView.res.getDrawable(R.drawable.gauge_5));
			break;
		case 6:
			setBackgroundDrawable(GaugeView.res.getDrawable(R.drawable.gauge_6));
			break;
		case 7:
			setBackgroundDrawable(GaugeView.res.getDrawable(R.drawable.gauge_7));
			break;
		case 8:
			setBackgroundDrawable(GaugeView.res.getDrawable(R.drawable.gauge_8));
			break;
		case 9:
			setBackgroundDrawable(GaugeView.res.getDrawable(R.drawable.gauge_9));
			break;
		case 10:
			setBackgroundDrawable(GaugeView.res.getDrawable(R.drawable.gauge_10));
			break;
		default:
			setBackgroundDrawable(GaugeView.res.getDrawable(R.drawable.gauge_1));
			break;
		}


	}


	@Override
	public void onStateUpdated(SessionBuilder.State s) {


		switch (s) {

		case RECORDING:
			invalidate = true;
			finish=false;

			postInvalidateDelayed(ANIMATION_INTERVAL);

			break;

		default:
			invalidate = false;
			finish=true;
			break;

		}

	}






}
