package com.pelnotia.layer_abstraction;

import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Painter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class gives ways to divide the screen into a series of layers according to their individual weights.
 * This means that it manages an array of components that are drawn next to each other in a rectangle area. The array can be
 * horizontal or vertical.  It is advised to use ScreenDividerX or ScreenDividerY respectively.
 */
public abstract class ScreenDivider implements Layer {
	/**
	 * Insertion order is also the paint order.
	 */
	protected ArrayList<Layer> layers = new ArrayList<Layer>();
	/**
	 * One weight per layer; a layer added twice is listed twice but keeps only its latest weight.
	 */
	protected HashMap<Layer, Double> wHash = new HashMap<Layer, Double>();
	/**
	 * Weights plus one gap more than the layer count. For example, weights 1 and 3 with space 0.5
	 * give 4 + 3*0.5 = 5.5.
	 */
	protected double wSum = 0.0;
	protected double space = 0.0; // by default there is no space.
	ScreenSimulator lastKnownScreen; 

	/**
	 * Adds a new layer with the given weight. The layer gets approximately the share w/wSum of the total area.
	 * @param l
	 * @param w must be positive
	 */
	public synchronized void add(Layer l, double w) {
		// Weights of zero or less are rejected, so with space of zero or more, wSum is positive
		// whenever a layer is present.
		if (w <= 0) {
			throw new IllegalArgumentException("w must be positive");
		}		
		layers.add(l);
		wHash.put(l, w);
		computeSum();
	}

	/**
	 * Removes the given layer if it has been added to this container.
	 * @param l
	 */
	public synchronized void remove(Layer l) {
		if (layers.remove(l)) { // if removal was succesfull, remove also weight info.
			wHash.remove(l);
			computeSum();
		}
	}

	/**
	 * Removes all layers added to this.
	 */
	public synchronized void removeAll() {
		layers.clear();
		wHash.clear();
		wSum = 0;
	}

	/**
	 * Sets the space (gap) created between every two elements and before/after the
	 * first/last elements respectively. 
	 * @param d - the space as abstract units -- the same units used for weights (for layers).
	 */
	public void setSpaceBetwenElements(double d) {
		this.space = d;
		computeSum();
	}
	
	/**
	 * Computes the sum - total area to divide.
	 */
	private void computeSum() {
		// n layers have n+1 gaps: one before the first, one between each pair, and one after the
		// last.
		wSum = (layers.size()+1)*space;
		for (int i=0; i<layers.size(); i++) {
			wSum = wSum + wHash.get(layers.get(i));
		}
	}

	/**
	 * Gets the weight of this layer representing the area it occypies.
	 * @param l
	 * @return the weight or 0 f layer isn't present.
	 */
	public double getLayerWeight(Layer l) {
		return wHash.containsKey(l)? wHash.get(l) : 0.0; 
	}

	/**
	 * Sets/changes the weight of this layer.
	 * @param l
	 * @param layerWeight
	 */
	public void setLayerWeight(Layer l, double layerWeight) {
		wHash.put(l, layerWeight);
		computeSum();
	}
	
	/** 
	 * @return All added layers in the order they were given.
	 */
	public ArrayList<Layer> getLayers() {
		// Returns the internal list itself, not a copy, so changes to it are seen by this divider.
		return layers;
	}

	@Override
	public synchronized void paint(Painter p, ScreenSimulator s) {
		// Stored so the area last painted into can be read later.
		this.lastKnownScreen = s;
		syncPaint(p, s);
	}
	
	public ScreenSimulator getLastKnownScreeenSimulator() {
		return lastKnownScreen;
	}
	
	/**
	 * Paints the layers into their parts of the screen; called while holding this divider's lock.
	 */
	abstract void syncPaint(Painter p, ScreenSimulator s);
}
