/*
 * Hosts the graph's stacked child layers, inherited from ScreenDividerY, and drives them from user
 * input. paint draws a white shadowed card over the whole area and shrinks the area to leave
 * margins. It paints the children in that smaller area, then draws the play indicator, axes and
 * time scale on top. paint also records the screen and its rectangle, which the zoom, click and
 * drag handlers read, so a paint must come before any of them runs. Handlers change the recorded
 * screen directly, refresh the activity's zoom buttons after zooming, and forward clicks, double
 * clicks and movement to children that listen for them.
 */
package com.pelnotia.new_graph_handling.layers;

import android.graphics.Color;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.layer_abstraction.ScreenDividerY;
import com.pelnotia.new_graph_handling.Rectangle;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.new_graph_handling.layers.scales.ScaleXLayer;
import com.pelnotia.new_graph_handling.listeners.ClickEvent;
import com.pelnotia.new_graph_handling.listeners.ClickListener;
import com.pelnotia.new_graph_handling.listeners.InteractiveEvent;
import com.pelnotia.new_graph_handling.listeners.MotionEvent;
import com.pelnotia.new_graph_handling.listeners.MotionListener;
import com.pelnotia.new_graph_handling.listeners.PressListener;
import com.pelnotia.new_graph_handling.listeners.ZoomEvent;
import com.pelnotia.new_graph_handling.listeners.ZoomListener;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.sys_abstraction.InteractiveTask;
import com.pelnotia.sys_abstraction.Painter;
import com.obtarex.GraphActivity;
import com.obtarex.util.Log;

public class GraphLayerGroup extends ScreenDividerY implements Layer,
		ZoomListener, ClickListener, MotionListener, PressListener {

	/**
	 * Screen from the latest paint; null until then, and the target of every zoom and pan.
	 */
	private ScreenSimulator mScreen;

	/**
	 * Full area from the latest paint, used as the hit region for clicks and drags.
	 */
	private Rectangle screenRec = new Rectangle();

	private Rectangle borderRec = new Rectangle();

	/**
	 * Reused on each paint for the reduced area handed to the children and overlays.
	 */
	private ScreenSimulator tempScreen = new ScreenSimulator();

	private ScaleXLayer mScaleLayer = new ScaleXLayer();

	private GraphActivity mGraphActivity;

    private AxisLayer mAxisLayer;
	
	public GraphLayerGroup(GraphActivity graphActivity, Session session) {
		mGraphActivity = graphActivity;
        mAxisLayer = new AxisLayer();
	}

	@Override
	public void paint(Painter painter, ScreenSimulator screen) {

		screen.getScreenRect(screenRec);
		mScreen = screen;

		painter.setColor(Color.WHITE);
		borderRec.setBounds(screenRec);
		painter.fillShadowedRect(borderRec, 6, 7);

		// the graph area leaves room for the axis and the time scale.
		tempScreen.copyScreen(screen);
		// For x 0, width 1000 and height 600, x becomes 50, the width 950 minus 10 is 940 and the
		// height 550. This leaves 5% on the left, 1% on the right and a twelfth at the bottom.
		tempScreen.setPixels(screen.getX() + screen.getW() / 20,
				screen.getY(), screen.getW() * 19 / 20 - screen.getW() / 100,
				screen.getH() * 11 / 12);

		// Children are painted first so the indicator, axes and scale drawn after them stay on
		// top.
		super.paint(painter, tempScreen);

		mGraphActivity.paintPlayIndicator(painter, tempScreen);
        mAxisLayer.paint(painter, tempScreen);
		mScaleLayer.paint(painter, tempScreen);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelnotia.new_graph_handling.listeners.PressListener#onPress(com.pelnotia
	 * .new_graph_handling.listeners.InteractiveEvent)
	 */
	@Override
	public boolean onPress(InteractiveEvent e) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelnotia.new_graph_handling.listeners.ClickListener#onDoubleClick(
	 * com.pelnotia.new_graph_handling.listeners.ClickEvent)
	 */
	@Override
	public boolean onDoubleClick(ClickEvent e) {

		if (screenRec.contains(e.getX(), e.getY())) {
			// Pixel bounds are reset to the full recorded rectangle before zooming at a pixel
			// position.
			mScreen.setPixels(screenRec);
			// A view showing at most 60001 of visible time zooms fully out; a wider view zooms in
			// at the clicked x.
			if (mScreen.getVisibleTime() <= 60001) {
				mScreen.zoomOutToMax();
			} else {
				mScreen.zoomToPosition(e.getX());
			}

			mGraphActivity.setZoomIn(mScreen.canZoomIn());
			mGraphActivity.setZoomOut(mScreen.canZoomOut());
			
			// Children get the double click only after the zoom, and their return values are
			// ignored; any double click inside the area reports true.
			for (Layer g : getLayers()) {
				if (g instanceof ClickListener) {
					((ClickListener) g).onDoubleClick(e);
				}
			}
			return true;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelnotia.new_graph_handling.listeners.ZoomListener#onZoom(com.pelnotia
	 * .new_graph_handling.listeners.ZoomEvent)
	 */
	@Override
	public boolean onZoom(ZoomEvent e) {

		Log.d("here");
		boolean res = false;
		// Fixed zoom wins over zoom-to-position, and anything else is a regular zoom; the button
		// states are refreshed whichever branch ran.
		if (e.isFixedZoom()) {
			res = mScreen.onFixedZoom(e);
		} else if (e.isZoomToPosition()) {
			res = mScreen.zoomToPosition(e.getX());
		} else {
			res = mScreen.onRegularZoom(e);
		}
		mGraphActivity.setZoomIn(mScreen.canZoomIn());
		mGraphActivity.setZoomOut(mScreen.canZoomOut());
		return res;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelnotia.new_graph_handling.listeners.MotionListener#onDrag(com.pelnotia
	 * .new_graph_handling.listeners.MotionEvent)
	 */
	@Override
	public boolean onDrag(final MotionEvent e) {
		// The pan runs only if the event is not yet consumed; onDrag itself returns false whatever
		// the task does.
		e.runIfNotConsumed(new InteractiveTask() {

			@Override
			public boolean doTask() {
				if(e.isRightClick()) {
					return false;
				} else if (e.isPageLeftReq()) {
					mScreen.movePageLeft();
				} else if (e.isPageRightReq()) {
					mScreen.movePageRight();
				} else { 
					// Plain drags starting above the recorded area are refused, so they don't pan
					// the graph.
					if (e.getY() < screenRec.getY()) {
						return false;
					}
					int movex = e.getMovex();
					mScreen.moveByPixels(movex);
				}
				return true;
			}
		});
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelnotia.new_graph_handling.listeners.MotionListener#onMovement(com
	 * .pointer.new_graph_handling.listeners.MotionEvent)
	 */
	@Override
	public boolean onMovement(MotionEvent e) {
		boolean shouldRepaint = false;
		// Every motion-listening child is asked and the answers are OR-ed, with no hit test on the
		// area.
		for (Layer g : getLayers()) {
			if (g instanceof MotionListener) {
				shouldRepaint |= ((MotionListener) g).onMovement(e);
			}
		}
		return shouldRepaint;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelnotia.new_graph_handling.listeners.ClickListener#onClick(com.
	 * pointer.new_graph_handling.listeners.ClickEvent)
	 */
	@Override
	public boolean onClick(ClickEvent e) {
		boolean shouldRepaint = false;
		// Clicks outside the recorded area are not forwarded to any child.
		if (screenRec.contains(e.getX(), e.getY())) {
			for (Layer g : getLayers()) {
				if (g instanceof ClickListener) {
					shouldRepaint |= ((ClickListener) g).onClick(e);
				}
			}
		} else {
			return false;
		}
		return shouldRepaint;
	}

	public boolean contains(GraphLayer g) {
		return getLayers().contains(g);
	}

	public void remove(GraphLayer g) {
		getLayers().remove(g);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelnotia.new_graph_handling.listeners.PressListener#onRelease(com.pelnotia
	 * .new_graph_handling.listeners.InteractiveEvent)
	 */
	@Override
	public boolean onRelease(InteractiveEvent e) {

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelnotia.new_graph_handling.listeners.PressListener#onDragEnd(com.pelnotia
	 * .new_graph_handling.listeners.InteractiveEvent)
	 */
	@Override
	public boolean onDragEnd(InteractiveEvent e) {

		return false;
	}
}
