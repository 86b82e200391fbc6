/*
 * Gives layers a paint step that rebuilds cached screen data only when the view has changed and
 * then draws from that cache. needRecache compares the screen's zoom, visible x range, position
 * and size with the values saved on the previous call. Subclasses supply recache and paintLayer.
 */
package com.pelnotia.new_graph_handling.layers.plot;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.sessiondata.SessionData;

import java.util.concurrent.Future;

public abstract class RecacheableLayer implements Layer {


	/**
	 * savedZoom starts at -1, so the first check differs from any real zoom.
	 */
	private double savedMin,savedMax,savedZoom=-1;
	private int savedX, savedY, savedW, savedH;
	private Future submit;
	private SessionData mSData;
	
	@Override
	public void paint(Painter p,ScreenSimulator screen) {
		if (needRecache(screen)) recache(screen);
		paintLayer(p,screen);
	}
	
	public abstract void recache(ScreenSimulator screen);
	public abstract void paintLayer(Painter p,ScreenSimulator screen);
	/**
	 * Each call stores the current values, so a second call for an unchanged view returns false.
	 */
	public boolean needRecache(ScreenSimulator screen) {
		boolean needed;
		needed = (screen.getZoom()!=savedZoom); 
		needed |= (savedMin != screen.getMinVisibleValueX());
		needed |= (savedMax != screen.getMaxVisibleValueX());
		needed |= (savedX != screen.getX());
		needed |= (savedY != screen.getY());
		needed |= (savedW != screen.getW());
		needed |= (savedH != screen.getH());
		savedX = screen.getX();
		savedY = screen.getY();
		savedW = screen.getW();
		savedH = screen.getH();
		savedMin = screen.getMinVisibleValueX();
		savedMax = screen.getMaxVisibleValueX();
		savedZoom = screen.getZoom();
		return needed ;
	}
	
}
