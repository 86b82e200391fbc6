/*
 * Implements Painter on an Android Canvas with two anti-aliased paints, mPaint for shapes and
 * mTextPaint for text, whose colour and alpha are kept in step. The canvas comes from the
 * constructor or from setCanvas and must be set before any drawing call. Fill methods switch
 * mPaint to FILL for one call and then restore its previous style. Text methods resize mTextPaint
 * from a 16-pixel measurement, and the chosen size stays for later text calls. save and restore
 * swap in copies of both paints, and post queues runnables for runPostedRunnables.
 */
package com.pelnotia.sys_abstraction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.pelnotia.new_graph_handling.Rectangle;

import java.util.LinkedList;

public class AndroidPainter implements Painter {
	private Paint mPaint;
	private Canvas mCanvas;
	private TextPaint mTextPaint;
	private Context context;
	/**
	 * These hold the paints active at the last save(). Only one level is kept, so a second save
	 * before restore overwrites them, and restore discards every change made since save.
	 */
	private Paint mSavePaint;
	private TextPaint mSaveTextPaint;

	public AndroidPainter(Canvas canvas, Context context){
		mCanvas = canvas;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		this.context = context;
	}

	public AndroidPainter(Context context){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		this.context = context;
	}

	public void setCanvas(Canvas canvas){
		mCanvas = canvas;
	}

	@Override
	public void paintLine(int x1, int y1, int x2, int y2) {
		mCanvas.drawLine(x1, y1, x2, y2, mPaint);
	}

	@Override
	public void paintPolygon(int[] xs, int[] ys) {
		Path wallpath = new Path();
		// Starts at the first vertex and draws a line to every vertex, including the first again.
		// The path is not closed explicitly, and FILL closes it when drawn. At least one point is
		// needed, or xs[0] throws.
		wallpath.moveTo(xs[0], ys[0]);
		for(int i = 0; i < xs.length; i++){
			wallpath.lineTo(xs[i], ys[i]);
		}
		Paint.Style style = mPaint.getStyle();
		mPaint.setStyle(Paint.Style.FILL);
		mCanvas.drawPath(wallpath, mPaint);
		mPaint.setStyle(style);
	}

	@Override
	public void setColor(int c) {
		// Paint.setColor also replaces the alpha with the colour's own, so the current alpha is
		// saved and reapplied, and a transparency set earlier survives colour changes.
		int alpha = mPaint.getAlpha();
		mPaint.setColor(c);
		mTextPaint.setColor(c);
		mPaint.setAlpha(alpha);
		mTextPaint.setAlpha(alpha);
	}

	@Override
	public void drawImage(Object image, int x, int y, int width, int height) {
		Drawable d = (Drawable)image;
		d.setBounds(x, y, x+width, y+height);
		d.draw(mCanvas);
	}

	/**
	 * Keeps the exact requested transparency, which fillShadowedRect restores. The alpha itself is
	 * truncated, e.g. 0.5 gives (int)127.5 = 127.
	 */
	private double trans;
	@Override
	public void setTransparency(double d) {
		trans = d;
		int t = (int) (255 * d);
		mPaint.setAlpha(t);
		mTextPaint.setAlpha(t);
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcw, int arch) {
		Paint.Style style = mPaint.getStyle();
		mPaint.setStyle(Paint.Style.FILL);
		rectFcache.set(x, y, x+width, y+height);
		mCanvas.drawRoundRect(rectFcache, arcw, arch, mPaint);
		mPaint.setStyle(style);
	}

	private Rect rectcache = new Rect();
	private Rectangle rect = new Rectangle();
	private RectF rectFcache = new RectF();
	private Dimension dimensionCache = new Dimension();

	@Override
	public void fillRect(int x, int y, int width, int height) {
		Paint.Style style = mPaint.getStyle();
		mPaint.setStyle(Paint.Style.FILL);
		rectcache.set(x, y, x+width, y+height);
		mCanvas.drawRect(rectcache, mPaint);
		mPaint.setStyle(style);
	}

	@Override
	public void setStroke(float stroke) {
		mPaint.setStrokeWidth(stroke);
	}

	@Override
	public void paintStringW(String s, int x, int y, int w, double theta) {
		mTextPaint.setTextSize(16);
		float width = mTextPaint.measureText(s);
		// Text size scales linearly with width: if s measures 80 px at size 16 and w is 40, the
		// new size is 16*40/80 = 8.
		mTextPaint.setTextSize(mTextPaint.getTextSize() * w / width);
		mCanvas.save();
		// Moves the origin to the left end of the horizontally centred text, half a font spacing
		// below y, and rotates there, so theta turns the text about its start rather than its
		// centre.
		mCanvas.translate(x - mTextPaint.measureText(s) / 2, y + mTextPaint
				.getFontSpacing() / 2);
		mCanvas.rotate((float) Math.toDegrees(theta));
		mCanvas.drawText(s, 0, 0, mTextPaint);
		mCanvas.restore();
	}

	@Override
	public void paintStringW(String s, int x, int y, int w) {
		mTextPaint.setTextSize(16);
		float width = mTextPaint.measureText(s);
		mTextPaint.setTextSize(mTextPaint.getTextSize() * w / width);
		paintString(s, x, y);
	}

	@Override
	public void paintStringH(String s, int x, int y, int h, double theta) {
		mTextPaint.setTextSize(16);
		float height = mTextPaint.getFontSpacing();
		mTextPaint.setTextSize(mTextPaint.getTextSize() * h / height);
		mCanvas.save();
		mCanvas.translate(x - mTextPaint.measureText(s) / 2, y + mTextPaint
				.getFontSpacing() / 2);
		mCanvas.rotate((float) Math.toDegrees(theta));
		mCanvas.drawText(s, 0, 0, mTextPaint);
		mCanvas.restore();
	}

	@Override
	public void paintStringH(String s, int x, int y, int h) {
		mTextPaint.setTextSize(16);
		float height = mTextPaint.getFontSpacing();
		mTextPaint.setTextSize(mTextPaint.getTextSize() * h / height);
		paintString(s, x, y);
	}

	@Override
	public void paintLines(int[] cachex, int[] cachey, int cacheSize) {
		// Joins consecutive points, drawing cacheSize-1 segments. Entries beyond cacheSize are
		// ignored, and fewer than two points draw nothing.
		for(int i = 0; i < cacheSize - 1; i++){
			mCanvas.drawLine(cachex[i], cachey[i], cachex[i+1], cachey[i+1], mPaint);
		}
	}

	@Override
	public void fillRect(Rectangle rect) {
		fillRect(rect.x, rect.y, rect.width, rect.height);
	}

	@Override
	public int getColor() {
		return mPaint.getColor();
	}

	@Override
	public float getStroke() {
		return mPaint.getStrokeWidth();
	}

	@Override
	public Dimension getStringSize(String s, Dimension wantedDimension) {
		mTextPaint.setTextSize(16);
		float width = mTextPaint.measureText(s);
		// Takes the smaller of the width-fit and height-fit sizes so the text fits both bounds. It
		// then overwrites wantedDimension with the actual size and leaves mTextPaint at that size.
		double min = mTextPaint.getTextSize() * wantedDimension.width / width;
		float height = mTextPaint.getFontSpacing();
		min = Math.min(min, mTextPaint.getTextSize() * wantedDimension.height / height);
		mTextPaint.setTextSize((float)min);
		wantedDimension.setSize(mTextPaint.measureText(s), mTextPaint.getFontSpacing());
		return wantedDimension;
	}

	private Rectangle shadowRect = new Rectangle();

	@Override
	public void fillShadowedRect(Rectangle rect, int dx, int dy) {
		double temp = trans;
		int c = getColor();
		shadowRect.set(rect);
		shadowRect.x += dx;
		shadowRect.y += dy;
		// The shadow is black at a tenth of the current transparency and offset by dx, dy. Colour
		// and transparency are then restored before the rect is drawn over it.
		setTransparency(temp/10);
		setColor(Color.BLACK);
		fillRect(shadowRect);
		setColor(c);
		setTransparency(temp);
		fillRect(rect);
	}

	@Override
	public void setGradient(int x0, int y0, int colorstart, int x1, int y1, int colorend) {
		// The shader stays on mPaint for all later shape drawing until it is replaced, since
		// nothing here clears it. MIRROR reflects the gradient beyond its end points.
		mPaint.setShader(new LinearGradient(x0, y0, x1, y1, colorstart, colorend,
		                                    Shader.TileMode.MIRROR));
	}

	@Override
	public void fillRoundRect(Rectangle rec, int arcw, int arch) {
		fillRoundRect(rec.x, rec.y, rec.width, rec.height, arcw, arch);
	}

	@Override
	public void save() {
		mSavePaint = mPaint;
		mPaint = new Paint(mPaint);
		mSaveTextPaint = mTextPaint;
		mTextPaint = new TextPaint(mTextPaint);
	}

	@Override
	public void restore() {
		mPaint = mSavePaint;
		mTextPaint = mSaveTextPaint;
	}

	@Override
	public double getTransparency() {
		return mPaint.getAlpha() / 255.0;
	}

	@Override
	public void paintString(String s, int x, int y) {
		mCanvas.drawText(s, x - mTextPaint.measureText(s) / 2, y + mTextPaint
				.getFontSpacing() / 2, mTextPaint);
	}

	@Override
	public Dimension getStringSizeH(String s, int wantedHeight, Dimension result) {
		mTextPaint.setTextSize(16);
		float height = mTextPaint.getFontSpacing();
		mTextPaint.setTextSize(mTextPaint.getTextSize() * wantedHeight / height);
		result.setSize(mTextPaint.measureText(s), mTextPaint.getFontSpacing());
		return result;
	}

	@Override
	public synchronized void post(Runnable runnable) {
		// The queue is guarded by this object's lock, which runPostedRunnables and hasPosts share.
		postedRunnables.add(runnable);
	}

	@Override
	public synchronized void runPostedRunnables() {
		// Runs everything queued, in posting order, taking each off the queue before it runs, so
		// runnables posted meanwhile run too.
		while(!postedRunnables.isEmpty()){
			postedRunnables.removeFirst().run();
		}
	}

	private LinkedList<Runnable> postedRunnables = new LinkedList<Runnable>();

	@Override
	public synchronized boolean hasPosts() {
		return !postedRunnables.isEmpty();
	}


}
