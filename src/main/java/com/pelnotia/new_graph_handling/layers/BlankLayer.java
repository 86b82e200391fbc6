/*
 * A Layer whose paint draws nothing, usable wherever a layer is required but no output is wanted.
 */
package com.pelnotia.new_graph_handling.layers;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Painter;

public class BlankLayer implements Layer {

	@Override
	public void paint(Painter painter, ScreenSimulator screen) {
		// do nothing.
	}

}
