package com.pelnotia.new_graph_handling.layers.plot;

import com.pelnotia.layer_abstraction.Layer;

/*
 *	a SimulateableLayer is a layer that gives boundaries for the close 
 *	relation between data values and screen coordinates
 */
public interface SimulateableLayer extends Layer {
	/**
	 * X bounds use the same units as the timestamps, which are milliseconds for the session
	 * layers.
	 */
	public long getMinX();
	public long getMaxX();
	public double getMinY();
	public double getMaxY();
}
