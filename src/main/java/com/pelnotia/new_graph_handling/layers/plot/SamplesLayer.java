/*
 * Groups one SamplePlotLayer per session section and paints them in list order against the same
 * screen. X bounds span the session's start and end, and Y is fixed at 0 to 10.
 */
package com.pelnotia.new_graph_handling.layers.plot;

import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.algorithm.SamplesSection;
import com.lanneren.sessiondata.SessionData;

import java.util.ArrayList;

public class SamplesLayer implements SimulateableLayer {

	protected ArrayList<PlotLayer> mPlotSections= new ArrayList<>();

	private final SessionData mSData;

	public SamplesLayer(final SessionData sessionData) {
		mSData = sessionData;
		for (final SamplesSection s: sessionData.getSessionSections()) {
			final SamplePlotLayer pl = new SamplePlotLayer(s);
			mPlotSections.add(pl);
		}

	}

	@Override
	public void paint(final Painter p, final ScreenSimulator screen) {
		for (final PlotLayer l : mPlotSections) {
			// Each section keeps its own saved view, so a view change makes every section recache
			// on its next paint.
			l.paint(p, screen);
		}
	}

	@Override
	public long getMinX() {
		return mSData.getSessionStartInMilli();
	}

	@Override
	public long getMaxX() {
        return mSData.getSessionEndInMilli();
	}

	@Override
	public double getMinY() {
		return 0;
	}

	@Override
	public double getMaxY() {
		return 10;
	}
}
