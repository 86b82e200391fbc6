/*
 * Draws an overview of the whole session and lets the user steer the main graph from it.
 * staticScreen maps the session's full time span onto the map's pixels. paint sets those bounds
 * from the given screen and plots the samples, adding a position plot below them when the session
 * has MV data. It then shades the part of the session the given screen currently shows and labels
 * its start and end times. Press and drag inside the map centre mDynScreen on the touched time.
 * The hit rectangle is refreshed only by paint, so input is tested against the bounds of the last
 * paint.
 */
package com.pelnotia.new_graph_handling.layers;

import android.graphics.Color;

import com.pelnotia.new_graph_handling.Constants;
import com.pelnotia.new_graph_handling.GuiUtils;
import com.pelnotia.new_graph_handling.Rectangle;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.new_graph_handling.layers.plot.SamplesLayer;
import com.pelnotia.new_graph_handling.listeners.ClickEvent;
import com.pelnotia.new_graph_handling.listeners.InteractiveEvent;
import com.pelnotia.new_graph_handling.listeners.MotionEvent;
import com.pelnotia.new_graph_handling.listeners.MotionListener;
import com.pelnotia.new_graph_handling.listeners.PressListener;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.sys_abstraction.Dimension;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.sessiondata.SessionData;
import com.lanneren.sessiondata.Utils;

public class GraphMapLayer extends ClickableLayer implements MotionListener, PressListener {

	/**
	 * Both sizes come from a 3 by 3 dp dimension, so they are equal; TRI_W is used as the corner
	 * radius of the map background.
	 */
	public static final int TRI_H = (int) GuiUtils.dpToPixels(new Dimension(3.0, 3.0)).width;
	public static final int TRI_W = (int) GuiUtils.dpToPixels(new Dimension(3.0, 3.0)).height;
	/**
	 * Shaded visible-window rectangle from the last paint, read by canMoveLeft and canMoveRight.
	 */
	private Rectangle focusRect = new Rectangle();
	private Rectangle staticrec = new Rectangle();
	private MVMapLayer mMVlayer;
	private ScreenSimulator staticScreen;
	/**
	 * Covers only the visible window; its pixel bounds are reset on every paint.
	 */
	private ScreenSimulator focusScreen;
	private SamplesLayer mPlotLayer;

	/**
	 * The main graph's screen, recentred by press and drag on the map.
	 */
	private ScreenSimulator mDynScreen;

	public GraphMapLayer(Session session,ScreenSimulator dyn) {
		SessionData sdata = session.getSessionData();
		if (sdata.hasMV()) {
			// Left null without MV data, which paintPlot checks to choose the layout.
			mMVlayer = new MVMapLayer(session);
		}

		staticScreen = new ScreenSimulator();
		focusScreen = new ScreenSimulator();

		
		staticScreen.setSimulatedAxisX(sdata.getSessionStartInMilli(),
				sdata.getSessionEndInMilli());
		staticScreen.setSimulatedAxisY(0, 10.0);
		focusScreen.setSimulatedAxisY(0, 10.0);

		mPlotLayer = new SamplesLayer(session.getSessionData());
		mDynScreen = dyn;

	}

	private void paintPlot(Painter painter, ScreenSimulator screen) {
		painter.setColor(Color.DKGRAY);

		if (mMVlayer == null) {
			mPlotLayer.paint(painter, staticScreen);
		} else {
			// With h 120, the samples fill the top 60 pixels and the MV plot fills the 40 pixels
			// from y+80 to y+120. h and y are restored afterwards so later code sees the full
			// bounds.
			int h = staticScreen.getH();
			int y = staticScreen.getY();
			staticScreen.setH(h / 2);
			mPlotLayer.paint(painter, staticScreen);
			staticScreen.setH(h / 3);
			staticScreen.setY(y + h / 2 + h / 6);
			mMVlayer.paint(painter, staticScreen);
			staticScreen.setH(h);
			staticScreen.setY(y);
		}

	}

	private boolean canMoveRight() {
		// True while the shaded window's right edge is left of the map's right edge.
		return (focusRect.x + focusRect.width) < staticScreen.getX()
				+ staticScreen.getW();
	}

	private boolean canMoveLeft() {
		return focusRect.x > staticScreen.getX();
	}

	public void setPixels(int x, int y, int w, int h) {
		staticScreen.setPixels(x, y, w, h);
		// staticrec must follow the bounds because onDrag and onPress hit-test against it.
		staticScreen.getScreenRect(staticrec);
	}

	@Override
	public boolean onClick(ClickEvent e) {

		return false;
	}

	@Override
	public boolean onDoubleClick(ClickEvent e) {

		return false;
	}

	@Override
	public boolean onMovement(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDrag(MotionEvent e) {
		if (!staticrec.contains(e.getX(), e.getY())) {
			return false;
		} else {
			// The pixel x is converted to session time on the map's axis, and the main screen is
			// centred there.
			mDynScreen.centerAt(staticScreen.toSimulatedX(e.getX()));
			return true;
		}
	}

	@Override
	public boolean onPress(InteractiveEvent e) {
		if (staticrec.contains(e.getX(), e.getY())) {
			mDynScreen.centerAt(staticScreen.toSimulatedX(e.getX()));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onRelease(InteractiveEvent e) {
		return false;
	}

	@Override
	public boolean onDragEnd(InteractiveEvent e) {
		return false;
	}

	@Override
	public void paint(Painter painter, ScreenSimulator screen) {

		painter.setColor(Color.WHITE);
		setPixels(screen.getX(), screen.getY(), screen.getW(), screen.getH());
		painter.fillRoundRect(staticrec, TRI_W, TRI_W);
		paintPlot(painter, screen);

		// Paint the visibility rectangle.
		painter.setColor(Color.WHITE);

		double minVal = screen.getMinVisibleValueX();
		double maxVal = screen.getMaxVisibleValueX();
		// The visible range is converted to map pixels; OUT_LEFT and OUT_RIGHT mark positions off
		// the map.
		int left = (int) staticScreen.toPixelsX(minVal);
		int right = (int) staticScreen.toPixelsX(maxVal);
		// Clamping order matters. An end past the map snaps to the right edge, and a start before
		// it snaps to the left edge. A window wholly to the left collapses onto the left edge, and
		// one wholly to the right collapses onto the right edge.
		if (right == ScreenSimulator.OUT_RIGHT){
			right = staticScreen.getX() + staticScreen.getW();
		}
		if(left == ScreenSimulator.OUT_LEFT){
			left = staticScreen.getX();
		}
		if(right == ScreenSimulator.OUT_LEFT){
			right = left;
		}
		if(left == ScreenSimulator.OUT_RIGHT){
			left = right;
		}
		
		

		focusScreen.setPixels(left,
				staticScreen.getY(), right - left,
				staticScreen.getH());
		
		focusScreen.setState(screen);
		painter.setColor(Constants.FOCUS_MAP_COLOR);
		focusScreen.getScreenRect(focusRect);
		// Shaded at 20% opacity, then opacity is restored for the labels.
		painter.setTransparency(0.2);
		painter.fillRect(focusRect);
		painter.setTransparency(1.0);
		
		// Paint the text of the time limits.
		painter.setColor(Color.BLACK);
		painter.setColor(Color.BLACK);
		String lefts = "" + Utils.getTimeFormat((long) minVal);

		
		String rights = "" + Utils.getTimeFormat((long) maxVal);
		// The start time goes just above the window's left edge and the end time just below its
		// right edge, each sized to 1/18 of the screen width.
		painter.paintStringW(lefts, focusRect.x,
				focusRect.y - screen.getW() / 85, screen.getW() / 18);
		painter.paintStringW(rights, focusRect.x + focusRect.width,
				focusRect.y + focusRect.height + screen.getW() / 350,
				screen.getW() / 18);

	}

}
