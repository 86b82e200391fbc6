/*
 * Plots one samples section as a connected polyline over the points that the inherited recache
 * stored. Only the first cacheSize entries are passed to the painter. The maximum Y is whatever
 * setMaxY last stored, 0 until it is called.
 */
package com.pelnotia.new_graph_handling.layers.plot;

import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.algorithm.SamplesSection;

public class SamplePlotLayer extends PlotLayer {

	private double maxy = 0;

	public SamplePlotLayer(SamplesSection section) {
		super(section.getTimestamps(),section.getSamples(), section.getStartIndex(),section.getSamplesCount());
		
	}

	@Override
	public long getMinX() {
		return 0;
	}

	@Override
	public long getMaxX() {
		return 0;
	}

	@Override
	public double getMinY() {
		return 0;
	}

	@Override
	public double getMaxY() {
		return maxy;
	}

	public void setMaxY(double max) {
		maxy = max;
	}

	@Override
	public void paintLayer(Painter p, ScreenSimulator screen) {
		p.paintLines(cachex, cachey, cacheSize);
	}

}
