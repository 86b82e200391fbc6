/*
 * Renders one session's graph on a SurfaceView, drawing from a background thread. setSession
 * builds a layer tree: screenDividerX splits the width into two margins around screenDividerY,
 * which stacks the title, map and graph group vertically. Touch input reaches onDrag, onZoom and
 * onDoubleClick, which change mGraphScreen, the shared visible range and pixel bounds. Each
 * invalidate signals the private Semaphore, waking the render thread so paint redraws from a copy
 * of that screen. setGraphActivity must come before setSession, and setSession before the surface
 * is created, because paint and setSession use the activity, the painter and the screen.
 */
package com.pelnotia.new_graph_handling;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.pelnotia.layer_abstraction.ScreenDividerX;
import com.pelnotia.layer_abstraction.ScreenDividerY;
import com.pelnotia.new_graph_handling.layers.BlankLayer;
import com.pelnotia.new_graph_handling.layers.EventsLayer;
import com.pelnotia.new_graph_handling.layers.GraphLayer;
import com.pelnotia.new_graph_handling.layers.GraphLayerGroup;
import com.pelnotia.new_graph_handling.layers.GraphMapLayer;
import com.pelnotia.new_graph_handling.layers.PositionEventsLayer;
import com.pelnotia.new_graph_handling.layers.TitleLayer;
import com.pelnotia.new_graph_handling.layers.plot.MVPlotLayer;
import com.pelnotia.new_graph_handling.layers.plot.RecacheableLayer;
import com.pelnotia.new_graph_handling.layers.plot.SamplesLayer;
import com.pelnotia.new_graph_handling.layers.scales.DBScaleYLayer;
import com.pelnotia.new_graph_handling.listeners.ClickEvent;
import com.pelnotia.new_graph_handling.listeners.ClickListener;
import com.pelnotia.new_graph_handling.listeners.InteractiveEvent;
import com.pelnotia.new_graph_handling.listeners.MotionEvent;
import com.pelnotia.new_graph_handling.listeners.MotionListener;
import com.pelnotia.new_graph_handling.listeners.ZoomEvent;
import com.pelnotia.new_graph_handling.listeners.ZoomListener;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.lorrizo.db.datatypes.SummaryInfo;
import com.pelnotia.lorrizo.position_handle.Position;
import com.pelnotia.sys_abstraction.AndroidInteractionInterpreter;
import com.pelnotia.sys_abstraction.AndroidPainter;
import com.pelnotia.sys_abstraction.Dimension;
import com.pelnotia.sys_abstraction.DummyPainter;
import com.pelnotia.sys_abstraction.InteractiveTask;
import com.pelnotia.sys_abstraction.Painter;
import com.pelnotia.sys_abstraction.Repainter;
import com.lanneren.qs.R;
import com.lanneren.sessiondata.SessionData;
import com.obtarex.GraphActivity;
import com.obtarex.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicBoolean;

public class GraphView extends SurfaceView implements 
	SurfaceHolder.Callback,Repainter,ClickListener,ZoomListener,MotionListener {

	/**
	 * Target of showProgress, hideProgress, updateUI and onReady calls, and the argument for
	 * AndroidPainter; must be set before setSession runs.
	 */
	private GraphActivity mGraphActivity;

	private Session mSession;

	private SessionData sdata;

	/**
	 * Always created in setSession; mMVGraph is created only when the session data has MV.
	 */
	private GraphLayer mVOGraph;
	private GraphLayer mMVGraph;
	/**
	 * Created only for MV sessions whose start position is neither BED nor NONE, so it stays null
	 * otherwise.
	 */
	private PositionEventsLayer mPositionEventsLayer;
	private TitleLayer mTitle;
	
	private SlideAnimation slideAnimation;
	
	private GraphMapLayer mGraphMapLayer;

	/** The <code>mGraphScreen</code> holds the visible range and pixel bounds of the graph */
	private ScreenSimulator mGraphScreen;
	private GraphLayerGroup mGraphLayerGroup;

	private EventsLayer eventsLayer;
	/**
	 * Root of the layer tree; every paint goes through screenDividerX.paint with either the real
	 * or the dummy painter.
	 */
	private final ScreenDividerX  screenDividerX = new ScreenDividerX();
	private final ScreenDividerY  screenDividerY = new ScreenDividerY();

	private final float zoomFactor = 1 ;

	private AndroidInteractionInterpreter interpreter;
	private EdgeEffectCompat mEdgeEffectLeft;
	private EdgeEffectCompat mEdgeEffectRight;

	private AndroidPainter androidPainter;

	/**
	 * Created in surfaceCreated, so it is null before the first surface; invalidate checks for
	 * that.
	 */
	private Semaphore semaphore;

	private Thread thread;

	/**
	 * Loop flag of the render thread; surfaceDestroyed clears it to end the loop.
	 */
	private final AtomicBoolean run = new AtomicBoolean();

	/**
	 * When true, onDraw paints the whole layer tree onto the view canvas instead of relying on the
	 * surface thread.
	 */
	private boolean snapshot;

	/**
	 * Passed to screenDividerX.paint in the recache pass in place of androidPainter, so layers run
	 * their painting logic without drawing to the surface.
	 */
	private final DummyPainter dummyPainter = new DummyPainter();

	/**
	 * Set by surfaceCreated, ORed with the recacheChecker result in paint, and cleared in paint's
	 * finally block after every pass.
	 */
	private boolean needRecache;
	
	/** Initializes the <code>GraphView</code> for usage.<br>
	 * The steps are:<br>
	 * <ol>
	 * <li> Enables drawing with <code>setWillNotDraw(false)</code></li>
	 * <li> Initializes an {@link AndroidInteractionInterpreter} and sets it as the touch
	 * listener of this view.</li>
	 * <li> Creates the slide animation</li>
	 * <li> Initializes {@link EdgeEffectCompat} for both right and left</li>
	 * <li> Sets the callback for the <code>SurfaceHolder</code></li>
	 * </ol>
	 * 
	 */
	private void init(){

		// SurfaceView skips onDraw by default; without this line the edge glows drawn in onDraw
		// would never appear.
		this.setWillNotDraw(false);
		interpreter = new AndroidInteractionInterpreter(getContext(),this);
		setOnTouchListener(interpreter);

		interpreter.addListener(this);
		slideAnimation = new SlideAnimation();	
		mEdgeEffectLeft = new EdgeEffectCompat(getContext());
		mEdgeEffectRight = new EdgeEffectCompat(getContext());
		SurfaceHolder holder = getHolder();
		// surfaceCreated, surfaceChanged and surfaceDestroyed reach this view through this
		// callback; surfaceCreated starts the render thread.
		holder.addCallback(this);
	}
	
	/**
	 * Runs on the render thread for each wake-up. It does a recache pass when one is needed, then
	 * paints the frame only if the activity is playing or a recache just happened.
	 */
	protected void paint(final SurfaceHolder holder){
		
		final ScreenSimulator lastKnown;

		// Copies the screen under its monitor so the whole frame uses one consistent range and
		// pixel size, even if touch handlers move the live screen meanwhile.
		synchronized (mGraphScreen) {
			lastKnown = mGraphScreen.clone();
		}

		// ORed so a request already pending, such as the one set by surfaceCreated, is not lost
		// when the checker returns false.
		needRecache |= recacheChecker.needRecache(lastKnown);
		boolean needRepaint = mGraphActivity.isPlaying() || needRecache;
		
		// The recache pass runs the tree with the dummy painter between showProgress and
		// hideProgress, before any canvas is locked.
		if(needRecache){
			mGraphActivity.showProgress();
			screenDividerX.paint(dummyPainter,lastKnown);
			mGraphActivity.hideProgress();
		}
		
		if(!needRepaint)
			return; 
		
		Canvas c = null;                      
		try {   
			
			// lockCanvas returns null when the surface is not ready; the early return still runs
			// the finally block, which skips the unlock and clears needRecache.
			c = holder.lockCanvas();            
			if(c == null) return;   
			synchronized (holder) { 
				// Clears the previous frame to the background gray before the layers paint over
				// it.
				c.drawColor(BACKGROUND_COLOR);

				androidPainter.setCanvas(c);
				screenDividerX.paint(androidPainter,lastKnown);

			} 
		} catch (Exception e) {
			// Exceptions are only logged, so one failed frame does not end the render loop.
			e.printStackTrace();
		}
		                                        
		finally {                               
			// Only a canvas that was actually locked may be posted back.
			if (c != null) {                    
				holder.unlockCanvasAndPost(c);  
			}
			
			// Cleared even when painting threw, so a failing recache is not retried on every
			// wake-up unless the checker asks again.
			needRecache = false;
		}
		
	}
	
	public GraphView(Context context) {
		super(context);
		init();
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Empty RecacheableLayer used only for its inherited needRecache check in paint; its recache
	 * and paintLayer do nothing.
	 */
	RecacheableLayer recacheChecker = new RecacheableLayer() {

		@Override
		public void recache(ScreenSimulator screen) { }

		@Override
		public void paintLayer(Painter painter, ScreenSimulator screen) { }
	};

	/**
	 * Builds a fresh screen and the layer tree for the session, and returns the screen to the
	 * caller. AndroidPainter is built from mGraphActivity, so setGraphActivity must be called
	 * first.
	 */
	public ScreenSimulator setSession(final Session s){
		androidPainter = new AndroidPainter(mGraphActivity);
		mSession = s;
		mGraphScreen = new ScreenSimulator();

		sdata = mSession.getSessionData();

		// The X axis spans the session from start to end in milliseconds; the Y axis is fixed at 0
		// to 10.
		mGraphScreen.setSimulatedAxisX(sdata.getSessionStartInMilli(),sdata.getSessionEndInMilli());
		mGraphScreen.setSimulatedAxisY(0,10);		
		mTitle = new TitleLayer(mSession);
		mGraphLayerGroup  = new GraphLayerGroup(mGraphActivity, mSession);
		mVOGraph = new GraphLayer(new SamplesLayer(sdata),mSession,new DBScaleYLayer(), R.drawable.vo_icon);
		eventsLayer = mVOGraph.getEventsLayer();

		if(sdata.hasMV()){
			mMVGraph = new GraphLayer(new MVPlotLayer(sdata),s, R.drawable.mv_icon);
			SummaryInfo summaryInfo = mSession.getSummeryInfo();
			if(!Position.BED.equals(summaryInfo.startPosition) 
					&& !Position.NONE.equals(summaryInfo.startPosition)){
				mPositionEventsLayer = new PositionEventsLayer(s);
			}
		}

		// Must run after the graph layers above are created, since it adds only the ones that are
		// non-null.
		handleGraphLayer();
		mGraphMapLayer = new GraphMapLayer(mSession,mGraphScreen);
		// The map layer also receives the interpreter's touch events, alongside this view.
		interpreter.addListener(mGraphMapLayer);

		final Dimension dp = GuiUtils.screenDP();

		// Widths are fractions of the screen width in dp: on a 400 dp wide screen the slots are
		// 50/400 = 0.125, (400-100)/400 = 0.75 and 0.125, which sum to 1.
		screenDividerX.add(new BlankLayer(),50.0/dp.width);
		screenDividerX.add(screenDividerY,(dp.width - 100.0)/dp.width);
		screenDividerX.add(new BlankLayer(),50.0/dp.width);

		// The second argument is each slot's share of the height. The map slot is 10 when the
		// session has MV and 6 otherwise.
		screenDividerY.add(mTitle,7);
		screenDividerY.add(new BlankLayer(),5);
		screenDividerY.add(mGraphMapLayer,sdata.hasMV()?10:6);
		screenDividerY.add(new BlankLayer(),3);				
		screenDividerY.add(mGraphLayerGroup,100);
		screenDividerY.add(new BlankLayer(),4);				



		return mGraphScreen;
	}

	/**
	 * Each graph gets weight 10 in the group. The position layer is added only when the MV graph
	 * exists, the summary has MV, and the layer exists and is not empty.
	 */
	private void handleGraphLayer() {

		if(mVOGraph!=null){
		mGraphLayerGroup.add(mVOGraph,10);
		}
		if(mMVGraph!=null){ mGraphLayerGroup.add(mMVGraph,10);
		}
		if(mMVGraph!=null && mSession.getSummeryInfo().hasMV && mPositionEventsLayer!=null){
			if(!mPositionEventsLayer.isEmpty()){
				mGraphLayerGroup.add(mPositionEventsLayer,10);
			}
		}	
	}

	public void setGraphActivity(final GraphActivity graph) {
		this.mGraphActivity = graph;
		// Progress stays visible until a later paint finishes its recache pass and calls
		// hideProgress.
		mGraphActivity.showProgress();
	}

	/**
	 * Fling animation: each frame takes the total distance so far as interpolatedTime times
	 * velocity, and moves the screen by its difference from the distance already applied.
	 */
	public class SlideAnimation extends Animation{

		private float mVelocity;
		private float soFar = 0;

		public SlideAnimation() {
			// A 1000 ms deceleration with factor 3.5, so most of the distance is covered early in
			// the fling.
			setInterpolator(new DecelerateInterpolator(3.5f));
			setDuration(1000);
		}

		public void reset(){
			super.reset();
			// Resetting soFar makes a new fling start from zero distance instead of continuing the
			// last one.
			soFar = 0;
		}

		public void setVelocity(float velocity) {
			mVelocity = velocity;
		}
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			final float thisFar = interpolatedTime*mVelocity;	
			// Example with velocity 2000: at interpolatedTime 0.1, thisFar is 200, and with soFar
			// 0, (int)(0 - 200 + 0.5) = (int)(-199.5) = -199 pixels.
			final int moveByPixels = (int) (soFar-thisFar + 0.5);

			mGraphScreen.moveByPixels(moveByPixels);
			// When the screen cannot move further in that direction, the blocked movement pulls
			// the matching edge glow, scaled by the view width.
			if (moveByPixels < 0  && !mGraphScreen.canMoveLeft())
                mEdgeEffectLeft.onPull((float)moveByPixels / getWidth());
            else if (moveByPixels > 0 && !mGraphScreen.canMoveRight())
                 mEdgeEffectRight.onPull((float)moveByPixels / getWidth());

			// soFar advances only when at least one whole pixel was applied, so sub-pixel distance
			// builds up until a later frame.
			if(moveByPixels!=0){
				soFar = thisFar;
				ViewCompat.postInvalidateOnAnimation( GraphView.this );
			}

			// Stops once the remaining distance factor drops below one pixel, e.g. 2000 × (1 -
			// 0.9996) = 0.8.
			if(Math.abs(mVelocity*(1-interpolatedTime)) < 1)
				cancel();
		}
	};



	@Override
	public void repaint() {
		// Routes Repainter requests into the overridden invalidate, which also wakes the render
		// thread.
		invalidate();
	}

	@Override
	public void invalidate() {
		// Every repaint request also refreshes the activity and wakes the render thread. semaphore
		// is null until the surface is first created.
		if(mGraphActivity!=null)
			mGraphActivity.updateUI(mGraphScreen);
		super.invalidate();
		
		if(semaphore!=null)
			semaphore.signal();
	}

	@Override
	public boolean onDoubleClick(ClickEvent e) {
		// At or below just over one minute of visible time (60001 ms), a double tap zooms fully
		// out; above that it zooms toward the tapped x.
		if(mGraphScreen.getVisibleTime()<=(60*1000+1)){
			mGraphScreen.zoomOutToMax();	
		}else 
			mGraphScreen.zoomToPosition(e.getX());
		return true;
	}

	@Override
	public boolean onZoom(final ZoomEvent e) {
		final boolean res;
		// Checked in a fixed order (fixed zoom, zoom to position, zoom by factor, regular zoom),
		// so an event that matches several kinds takes the first branch.
		if(e.isFixedZoom()){ 
			res = mGraphScreen.onFixedZoom(e) ;
		}else if(e.isZoomToPosition()){
			res = mGraphScreen.zoomToPosition(e.getX());
		}
		else if(e.isZoomByFactor()) res = mGraphScreen.onZoomByFactor(e.getZoomFactor());
		else res = mGraphScreen.onRegularZoom(e);

		return res;
	}

	@Override
	public boolean onDrag(final MotionEvent e) {
		// The move runs inside e.runIfNotConsumed, and onDrag itself returns false.
		e.runIfNotConsumed(new InteractiveTask() {

			@Override
			public boolean doTask() {
				// A right-click drag returns false from the task and leaves the screen unchanged.
				if (e.isRightClick()) {
					return false;
				} else if (e.isPageLeftReq()) {
					mGraphScreen.movePageLeft();
				} else if (e.isPageRightReq()) {
					mGraphScreen.movePageRight();
				} else if (e.isVelocitySet()) {
					slideAnimation.reset();
					slideAnimation.setVelocity(e.getVelocity());
					startAnimation(slideAnimation);
				} else {
					final int movex = e.getMovex();
                    // A drag against a blocked side only pulls the edge glow, and the move below
                    // is skipped; a movex of 0 does neither.
                    if (movex < 0  && !mGraphScreen.canMoveLeft()) {
                        mEdgeEffectLeft.onPull((float)movex / getWidth());
                    }else if (movex > 0  && !mGraphScreen.canMoveRight()) {
                        mEdgeEffectRight.onPull((float)movex / getWidth());
                    }

					if((movex > 0 && mGraphScreen.canMoveRight()) 
								|| (movex < 0  && mGraphScreen.canMoveLeft())){
						mGraphScreen.moveByPixels(movex);
					}
				}

				return true;
			}
		});
		return false;
	}

	@Override
	public boolean onMovement(MotionEvent e) {return false;}

	@Override
	public boolean onClick(ClickEvent e) { return false;}

	@Override
	public boolean onDragEnd(InteractiveEvent e){
		return mEdgeEffectRight.onRelease() || mEdgeEffectLeft.onRelease();
	}

	public void zoomIn() {
		// Zooming in uses -1 and zooming out uses 1 as fixed zoom events, passed through the
		// interpreter's onZoom rather than applied to mGraphScreen directly.
		interpreter.onZoom(new ZoomEvent(interpreter,-1,true));
	}

	public void zoomOut() {
		interpreter.onZoom(new ZoomEvent(interpreter,1,true));
	}

	public void moveTo(long ts) {
		mGraphScreen.moveTo(ts);
	}

	private void drawEdgeEffectsUnclipped(Canvas canvas) {
        // The methods below rotate and translate the canvas as needed before drawing the glow,
        // since EdgeEffectCompat always draws a top-glow at 0,0.

        boolean needsInvalidate = false;

        if (!mEdgeEffectLeft.isFinished()) {
            final int restoreCount = canvas.save();
            final int height = getHeight() - getPaddingTop() - getPaddingBottom();
            final int width = getWidth();

            // Rotating 270 degrees and translating by the padded height lays the glow's top edge
            // along the left side. Width and height are swapped in setSize because the canvas is
            // rotated.
            canvas.rotate(270);
            canvas.translate(-height + getPaddingTop(), 0);
            mEdgeEffectLeft.setSize(height, width);
            needsInvalidate |= mEdgeEffectLeft.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }
        if (!mEdgeEffectRight.isFinished()) {
            final int restoreCount = canvas.save();
            final int width = getWidth();
            final int height = getHeight() - getPaddingTop() - getPaddingBottom();

            // Rotating 90 degrees and translating by the width lays the glow along the right side.
            canvas.rotate(90);
            canvas.translate(-getPaddingTop(), -width );
            mEdgeEffectRight.setSize(height, width);
            needsInvalidate |= mEdgeEffectRight.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }
        
        // A glow still animating asks for another frame, so onDraw keeps running until both glows
        // finish.
        if (needsInvalidate) {
            ViewCompat.postInvalidateOnAnimation( this );
        }
    }


	/**
	 * Any object may be registered; the interpreter decides which listener calls it receives.
	 */
	public void registerListener(final Object listener) {
		interpreter.addListener(listener);
	}

	public void pageRight() {
		// Paging changes mGraphScreen, and invalidate then wakes the render thread to draw it.
		mGraphScreen.movePageRight();
		this.invalidate();
	}
	public void pageLeft() {
		mGraphScreen.movePageLeft();
		this.invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// In snapshot mode, pixel bounds are set here from the view size minus padding, because
		// the tree is painted straight onto this canvas. onReady is called after the paint.
		if(snapshot){
			canvas.drawColor(BACKGROUND_COLOR);
			super.onDraw(canvas);

			mGraphScreen.setPixels(getPaddingLeft(), getPaddingTop(),
					getWidth() - getPaddingLeft() - getPaddingRight()
					, getHeight() - getPaddingTop() - getPaddingBottom()	
					);

			androidPainter.setCanvas(canvas);
			screenDividerX.paint(androidPainter,mGraphScreen);
			screenDividerX.paint(androidPainter,mGraphScreen);
			mGraphActivity.onReady();
		}else{
			// In normal mode the graph is drawn by the surface thread, so only the edge glows are
			// drawn on the view canvas.
			super.onDraw(canvas);
			drawEdgeEffectsUnclipped(canvas);
						
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Uses the view's size minus padding, not the width and height arguments; e.g. width 1080
		// with 16 px padding on each side gives 1048.
		mGraphScreen.setPixels(getPaddingLeft(), getPaddingTop(),
				getWidth() - getPaddingLeft() - getPaddingRight()
				, getHeight() - getPaddingTop() - getPaddingBottom()	
				);
	}

	public static final int BACKGROUND_COLOR = Color.parseColor("#b3b3b3");

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		System.gc();
		// Forces a recache on the first paint of every new surface.
		needRecache = true;
		run.set(true);
		
		// Starting with one permit, the first await returns at once, so the thread paints twice
		// before it first blocks.
		semaphore = new Semaphore(1);

		thread = new Thread() {
			@Override
			public void run() {
				// Shows progress and clears the surface to the background gray before entering the
				// paint loop.
				mGraphActivity.showProgress();
				Canvas c = null;
				try {
					c = holder.lockCanvas();
					if (c == null)
						return;
					synchronized (holder) {
						c.drawColor(BACKGROUND_COLOR);
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}

				// Paints, then blocks until invalidate or surfaceDestroyed signals; signals that
				// arrive during a paint cause one more paint.
				while (run.get()) {
					paint(holder);
					semaphore.await();
				}	
				Log.d(Thread.currentThread()+" is dying");

			}
		};
		thread.start();	
		Log.d("surfaceCreated");
	}

	/**
	 * Counting semaphore where a negative permits value means the render thread is waiting. signal
	 * wakes it only when the incremented count is still at or below zero.
	 */
	private class Semaphore{
		private int permits ; 

		public Semaphore(final int init) {
			permits = init;
		}

		/**
		 * Pending signals collapse into one. After three signals during a paint, permits is 3, and this
		 * call resets it to 0 and returns, giving one extra paint rather than three.
		 */
		public synchronized void await(){
			if(--permits>=0){
				permits =0;
			}else {
				// An interrupt is only logged, and await returns as if signalled.
				try { wait(); } catch (InterruptedException e) { e.printStackTrace(); } 
			}
		}	

		public synchronized void signal(){
			if( ++permits <= 0){
				notify();
			}
		}

		public synchronized void signal(final int n){
			for (int i = 0; i < n; i++) {
				signal();
			}
		}
		
		/**
		 * Negative permits mean a waiting thread, so this returns the number of waiters.
		 */
		public int count(){
			return -permits;
		}
		
		/**
		 * Signals repeatedly until permits is no longer negative, so a waiting thread is woken.
		 */
		public void release(){
			while(permits < 0 ) signal();
		}
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		try {
			// The flag is cleared before the signal, so the woken thread sees false and leaves its
			// loop; join then waits for it to finish.
			run.set(false);
			semaphore.signal();
			
			System.gc();
			thread.join();

			Class<?> theClass = GraphView.class;
			// getFields lists public fields only, including inherited ones; the loop nulls each
			// one that is neither primitive nor final.
			Field[] fields = theClass.getFields();

			for (Field f : fields) {
				try {
					if(f.getType().isPrimitive() || (f.getModifiers()&Modifier.FINAL)>0) // Don't reset primitives or final fields
						continue;
					f.set(this, null);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Log.d("surfaceDestroyed");
	}


	public void onPause() {
	}

	/**
	 * Switches onDraw to painting the full tree onto the view canvas.
	 */
	public void setSnapShot() {
		snapshot = true;
	}

	public boolean isVisible(long time) {
		// True when the time maps to a pixel x of zero or more on the current screen.
		return mGraphScreen.toPixelsX(time)>=0;
	}
}
