package com.pelnotia.new_graph_handling.layers;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.listeners.ClickListener;

// Base class for layers that also receive click events.
public abstract class ClickableLayer implements Layer, ClickListener {

}
