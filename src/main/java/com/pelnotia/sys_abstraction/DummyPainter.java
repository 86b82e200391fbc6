/*
 * A Painter that draws nothing and keeps no state. Every drawing and state method is empty and the
 * getters return 0. post discards its runnable, so hasPosts is always false and runPostedRunnables
 * has nothing to run.
 */
package com.pelnotia.sys_abstraction;

import com.pelnotia.new_graph_handling.Rectangle;

public class DummyPainter implements Painter{


	@Override
	public void paintLine(int x1, int y1, int x2, int y2) {

	}

	@Override
	public void paintPolygon(int[] xs, int[] ys) {

	}

	@Override
	public void setColor(int color) {

	}
	@Override
	public void setTransparency(double d) {

	}

	@Override
	public void drawImage(Object image, int x, int y, int width, int height) {

	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcw, int arch) {

	}

	@Override
	public void fillRect(int x, int y, int width, int height) {

	}

	@Override
	public void setStroke(float stroke) {

	}

	@Override
	public void paintStringW(String s, int x, int y, int w, double theta) {

	}

	@Override
	public void paintStringW(String s, int x, int y, int w) {

	}

	@Override
	public void paintStringH(String s, int x, int y, int h, double theta) {

	}

	@Override
	public void paintStringH(String s, int x, int y, int h) {

	}

	@Override
	public void paintLines(int[] cachex, int[] cachey, int cacheSize) {

	}

	/**
	 * One shared zero-size Dimension is returned by both size queries. The caller's Dimension is
	 * neither filled nor returned, so results read 0 by 0 unless a caller changes this object.
	 */
	private Dimension dummyDim = new Dimension(0, 0);

	@Override
	public Dimension getStringSize(String s, Dimension dimension) {

		return dummyDim ;
	}

	@Override
	public void fillRect(Rectangle screenRect) {

	}

	@Override
	public int getColor() {
		return 0;
	}

	@Override
	public float getStroke() {
		return 0;
	}

	@Override
	public void fillShadowedRect(Rectangle borderRec, int dx, int dy) {

	}

	@Override
	public void setGradient(int x0, int y0, int colorstart, int x1, int y1, int colorend) {

	}

	@Override
	public void fillRoundRect(Rectangle rec, int arcw, int arch) {

	}

	@Override
	public void save() {

	}

	@Override
	public void restore() {

	}

	@Override
	public double getTransparency() {
		// Reports full transparency, unlike AndroidPainter, where a fresh Paint starts opaque.
		return 0;
	}

	@Override
	public void paintString(String string, int x, int y) {

	}

	@Override
	public Dimension getStringSizeH(String s, int wantedHeight, Dimension result) {

		return dummyDim;
	}

	@Override
	public void post(Runnable runnable) {

	}

	@Override
	public void runPostedRunnables() {

	}

	@Override
	public boolean hasPosts() {
		return false;
	}


}
