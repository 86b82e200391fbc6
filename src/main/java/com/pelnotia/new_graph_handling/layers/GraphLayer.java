/*
 * Combines one plot, its optional Y scale, an events layer created on demand and an icon into a
 * row, painted in that order: scale under plot, pins and icon on top. The row keeps a
 * ScreenSimulator of its own, whose simulated axes the constructor sets from the plot's range.
 * Each paint copies the state and pixel area of the screen it is handed into it before drawing.
 * Click handling only passes clicks on to the listeners.
 */
package com.pelnotia.new_graph_handling.layers;

import com.pelnotia.new_graph_handling.Constants;
import com.pelnotia.new_graph_handling.GuiUtils;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.new_graph_handling.layers.plot.SimulateableLayer;
import com.pelnotia.new_graph_handling.layers.scales.ScaleYLayer;
import com.pelnotia.new_graph_handling.listeners.ClickEvent;
import com.pelnotia.new_graph_handling.listeners.ClickListener;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.sys_abstraction.Painter;

import java.util.ArrayList;

/**
 * One row of the graph panel: a plot with its Y scale, its event pins and its icon. The row paints
 * through a screen of its own whose Y axis is the plot's range, while the visible time range
 * follows the screen it is given. Clicks are passed on to the registered listeners.
 */
public class GraphLayer extends ClickableLayer {

	private final SimulateableLayer mPlot;
	private final Session mSession;
	private final ScaleYLayer mScale;
	private final Object mIcon;
	private EventsLayer mEventsLayer;
	private final ArrayList<ClickListener> mClickListeners = new ArrayList<ClickListener>();
	/**
	 * A private screen reused on each paint; the scale, plot, pins and icon all draw through it
	 * rather than through the caller's screen.
	 */
	private final ScreenSimulator mScreen = new ScreenSimulator();

	public GraphLayer(SimulateableLayer plot, Session s, ScaleYLayer scale, int iconDrawableId) {
		mPlot = plot;
		mSession = s;
		mScale = scale;
		mIcon = GuiUtils.getImage(iconDrawableId);
		// The simulated axes are set once, from the plot's range at construction.
		mScreen.setSimulatedAxisX(plot.getMinX(), plot.getMaxX());
		mScreen.setSimulatedAxisY(plot.getMinY(), plot.getMaxY());
	}

	/**
	 * A row without a Y scale.
	 */
	public GraphLayer(SimulateableLayer plot, Session s, int iconDrawableId) {
		this(plot, s, null, iconDrawableId);
	}

	/**
	 * The pins of the session's events, made on the first call and painted with the row from then
	 * on.
	 */
	public EventsLayer getEventsLayer() {
		// No pins are painted until the first call, since paint skips a null events layer.
		if (mEventsLayer == null)
			mEventsLayer = new EventsLayer(mSession, this);
		return mEventsLayer;
	}

	public void addClickListener(ClickListener listener) {
		// A listener already present is not added again, so it is called once per click.
		if (!mClickListeners.contains(listener))
			mClickListeners.add(listener);
	}

	@Override
	public void paint(Painter painter, ScreenSimulator screen) {
		// The caller's state and pixel area are copied into the row's screen on every paint, so
		// the row follows the caller's screen as it changes.
		mScreen.setState(screen);
		mScreen.setPixels(screen);
		if (mScale != null)
			mScale.paint(painter, mScreen);
		// the plot is drawn over the grid, in the colour of the overview map.
		painter.setColor(Constants.FOCUS_MAP_COLOR);
		mPlot.paint(painter, mScreen);
		if (mEventsLayer != null)
			mEventsLayer.paint(painter, mScreen);
		// the icon sits in the row's top left corner, an eighth of the row high.
		int size = mScreen.getH() / 8;
		painter.drawImage(mIcon, mScreen.getX() + 5, mScreen.getY() + 5, size, size);
	}

	@Override
	public boolean onClick(ClickEvent e) {
		boolean res = false;
		// Every listener is called even after one has handled the click, because |= does not
		// short-circuit; the result is true if any listener returned true.
		for (ClickListener l : mClickListeners)
			res |= l.onClick(e);
		return res;
	}

	@Override
	public boolean onDoubleClick(ClickEvent e) {
		boolean res = false;
		for (ClickListener l : mClickListeners)
			res |= l.onDoubleClick(e);
		return res;
	}
}
