/*
 * Turns Android touch events into InteractionInterpreter callbacks: onTouch passes each event to a
 * scale detector, a gesture detector and a press detector. Pinches become onZoom, scrolls and
 * flings become onDrag, double taps become onDoubleClick and each first finger-down becomes
 * onPress. Flags link the detectors: zooming blocks scroll and fling handling, and a fling blocks
 * further scroll drags. ACTION_UP or ACTION_CANCEL clears the flags and ends an open scroll with
 * onDragEnd.
 */
package com.pelnotia.sys_abstraction;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.pelnotia.new_graph_handling.listeners.ClickEvent;
import com.pelnotia.new_graph_handling.listeners.InteractiveEvent;
import com.pelnotia.new_graph_handling.listeners.MotionEvent;
import com.pelnotia.new_graph_handling.listeners.ZoomEvent;

public class AndroidInteractionInterpreter extends InteractionInterpreter implements View.OnTouchListener {
    private GestureDetectorCompat mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    private boolean mIsFlinging;
    protected boolean mIsZooming;
    private boolean mIsScrolling;
    GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener;
    private GestureDetectorCompat mPressDetector;

    public AndroidInteractionInterpreter(Context ctx, Repainter rep) {
        super(rep);
        mGestureDetector = new GestureDetectorCompat(ctx, new GestureDetector.SimpleOnGestureListener() {

            // Reused for every scroll and fling instead of allocating per event, so listeners are
            // handed the same MotionEvent object each time.
            private MotionEvent motionCache = new MotionEvent(AndroidInteractionInterpreter.this);

            @Override
            public boolean onDoubleTap(android.view.MotionEvent e) {
                AndroidInteractionInterpreter.this.onDoubleClick(new ClickEvent(AndroidInteractionInterpreter.this, (int) e.getX(), (int) e.getY()));
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(android.view.MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(android.view.MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY) {
                if (!mIsFlinging && !mIsZooming) {
                    mIsScrolling = true;

                    // Position is the current pointer and the distances are the scroll since the
                    // previous callback, truncated to int, so sub-pixel moves become 0.
                    motionCache.set((int) e2.getX(), (int) e2.getY(), (int) distanceX, (int) distanceY);
                    // A zero delta after truncation is not forwarded, but mIsScrolling is still
                    // set, so onDragEnd still follows on release.
                    if (distanceX != 0 || distanceY != 0) {
                        AndroidInteractionInterpreter.this.onDrag(motionCache);
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX, float velocityY) {
                boolean ret;
                if (mIsZooming) {
                    ret = false;
                } else {
                    mIsFlinging = true;
                    ret = true;
                    // Only horizontal velocity is recorded and velocityY is dropped. Setting
                    // mIsFlinging makes onScroll skip dragging until onTouch clears it on release.
                    motionCache.setVelocity(velocityX);
                    AndroidInteractionInterpreter.this.onDrag(motionCache);
                }
                return ret;

            }
        });

        mScaleGestureDetector = new ScaleGestureDetector(ctx, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private ZoomEvent zoomCache = new ZoomEvent(AndroidInteractionInterpreter.this, 1);

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // onTouch runs the scale detector first, so this flag is already set when the
                // gesture detector handles the same event, and its onScroll and onFling then
                // ignore the pinch.
                mIsZooming = true;
                // The scale is inverted: spreading the fingers so the span grows by 25% gives
                // getScaleFactor() 1.25 and a zoom factor of 0.8, and pinching to 0.8 gives 1.25.
                zoomCache.setZoomFactor(1 / detector.getScaleFactor());
                AndroidInteractionInterpreter.this.onZoom(zoomCache);
                return true;
            }
        });
        mPressDetector = new GestureDetectorCompat(ctx, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(android.view.MotionEvent e) {
                AndroidInteractionInterpreter.this.onPress(new InteractiveEvent(AndroidInteractionInterpreter.this, (int) e.getX(), (int) e.getY()));
                return true;
            }

            @Override
            public void onShowPress(android.view.MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(android.view.MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(android.view.MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY) {

                return false;
            }

            @Override
            public void onLongPress(android.view.MotionEvent e) {

            }

            @Override
            public boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }


    @Override
    public boolean onTouch(View v, android.view.MotionEvent event) {
        // The press detector is called first in its expression, so all three detectors see every
        // event whatever the earlier results. The event counts as consumed if any of them returned
        // true.
        boolean retVal = mScaleGestureDetector.onTouchEvent(event);
        retVal = mGestureDetector.onTouchEvent(event) ? true : retVal;
        retVal = mPressDetector.onTouchEvent(event) || retVal;
        if (event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
            mIsZooming = false; //Zooming stops only when all pointers are up
            mIsFlinging = false; //Should not affect drag, as this is only for onScroll
            if (mIsScrolling) {
                mIsScrolling = false; //onScroll no longer happens
                // Uses the parameterless onDragEnd, which dispatches a shared placeholder event
                // rather than one carrying the release position.
                onDragEnd();
            }
        }
        return retVal;
    }

}
