/*
 * Maps values of a data range onto a pixel rectangle and back, with a zoomable, pannable window on
 * the X axis and a fixed Y axis. The visible X window starts at simulatedX plus offset and spans
 * simulatedWidth times zoomfactor. setPixels and setSimulatedAxisX must run before any conversion,
 * since the margins divide by the pixel width and the window scales the range. Most zoom and pan
 * steps end in postScreenFix, which clamps offset so the window stays within the range plus a
 * small margin on each side.
 */
package com.pelnotia.new_graph_handling;

import com.pelnotia.new_graph_handling.listeners.ZoomEvent;
import com.obtarex.Global;

import java.io.Serializable;

public class ScreenSimulator implements Serializable
{

	private final static double HOUR = 3600000.0;

	/**
	 * Negative sentinels that toPixelsX and toPixelsY return for values outside the rectangle.
	 */
	public final static double OUT_LEFT = -1.0;
	public final static double OUT_RIGHT = -2.0;
	public final static double OUT_BOTTOM = -3.0;
	public final static double OUT_TOP = -4.0;
	private final static double ZOOM_AMOUNT = 0.001;

	private double simulatedX;
	private double simulatedWidth;

	private double simulatedY;
	private double simulatedHeight;

	private double x;
	private double y;
	private double w;
	private double h;

	private double offset;
	private double zoomAmount = 0;
	/**
	 * Fraction of simulatedWidth that is visible; 0.5 shows half the range.
	 */
	private double zoomfactor = 1.0;
	private double maxZoomFactor = 1.0;
	/**
	 * Static and overwritten by every constructor call, so all instances share it; it is the
	 * smallest visible X span.
	 */
	private static double minZoomTime = 4000;

	/**
	 * Returned by getScreenRect() and rewritten by contains and setPixels, so callers must not
	 * keep it.
	 */
	private final Rectangle mBounds = new Rectangle();

	public ScreenSimulator()
	{
		this.offset = 0;
		minZoomTime = Global.DEBUG ? 5 * 1000.0 : 60 * 1000.0;
	}

	public void setPixels(int x, int y, int w, int h)
	{
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.maxZoomFactor = 1 + extraZoomFactor();
		mBounds.set(x, y, w, h);

	}

	private double extraZoomFactor()
	{
		// Twenty pixels as a fraction of the width: for w = 400 this is 0.05, giving maxZoomFactor
		// 1.05, so a full zoom-out draws the range in about 380 pixels.
		return 20.0 / w;
	}

	public void setSimulatedAxisX(double minValue, double maxValue)
	{
		simulatedX = minValue;
		simulatedWidth = maxValue - minValue;
		// Counts halvings from the full range down to minZoomTime, adding to zoomAmount: 3,600,000
		// with a minimum of 60,000 adds 6.
		for (double i = simulatedWidth; i > minZoomTime; i /= 2)
		{
			zoomAmount++;
		}
	}

	public void setSimulatedAxisY(double minValue, double maxValue)
	{
		simulatedY = minValue;
		simulatedHeight = maxValue - minValue;
	}

	private void setZoomFactor(double zoom)
	{
		// Shifts offset by half the change in visible span so the window keeps its centre: width
		// 1000, zoom 1 to 0.5 moves offset by +250.
		offset -= (simulatedWidth * zoom - zoomfactor * simulatedWidth) / 2;
		zoomfactor = zoom;
		validateZoom();
		postScreenFix();
	}

	public double toPixelsX(double simulatedx)
	{
		// Position within the visible window as a fraction; results outside the rectangle become
		// OUT_LEFT or OUT_RIGHT.
		double factor = (simulatedx - currentSX()) / getVisibleTime();
		double res = x + w * factor;
		if (res > x + w)
			res = OUT_RIGHT;
		else if (res < x)
			res = OUT_LEFT;
		return res;
	}

	public double toPixelsY(double simulatedy)
	{
		double factor = (simulatedy - simulatedY) / simulatedHeight;
		// Pixel Y grows downward, so simulatedY maps to the bottom edge: with y = 0, h = 100 and a
		// range 0 to 50, the value 25 gives 50.
		double res = y + h - (h * factor);
		if (res > y + h)
			res = OUT_BOTTOM;
		else if (res < y)
			res = OUT_TOP;

		return res;
	}

	public double toSimulatedX(double pixelx)
	{
		double factor = (pixelx - x) / w;
		// Inverse of toPixelsX, using the visible span without getVisibleTime's truncation.
		return currentSX() + simulatedWidth * factor * zoomfactor;
	}

	public double toSimulatedY(double pixely)
	{
		double factor = (pixely - y) / h;
		return simulatedY + simulatedHeight - simulatedHeight * factor;
	}

	private double currentSX()
	{
		return simulatedX + offset;
	}

	public long getVisibleTime()
	{
		return (long) (simulatedWidth * zoomfactor);
	}

	public int getX()
	{
		return (int) x;
	}

	public int getY()
	{
		return (int) y;
	}

	public int getW()
	{
		return (int) w;
	}

	public int getH()
	{
		return (int) h;
	}

	public double getZoom()
	{
		return zoomfactor;
	}

	public double getMinVisibleValueX()
	{
		return currentSX();
	}

	public double getMaxVisibleValueX()
	{
		return currentSX() + getVisibleTime();
	}

	public Rectangle getScreenRect(Rectangle rect)
	{
		rect.set((int) x, (int) y, (int) w, (int) h);
		return rect;
	}

	public Rectangle getScreenRect()
	{
		mBounds.set((int) x, (int) y, (int) w, (int) h);
		return mBounds;
	}

	public void moveByPixels(int move)
	{
		// Turns a pixel distance into an X distance at the current zoom; positive values move the
		// window toward larger values.
		offset += toSimulatedX(x + move) - toSimulatedX(x);
		postScreenFix();
	}

	private void postScreenFix()
	{
		// Lets the window reach half a margin past each end: with width 3,600,000, zoomfactor 1
		// and w = 400, offset stays within -90,000 and 90,000.
		offset = Math.min(offset, simulatedWidth - getVisibleTime() + simulatedWidth * zoomfactor * extraZoomFactor() / 2);
		offset = Math.max(offset, -simulatedWidth * zoomfactor * extraZoomFactor() / 2);
	}

	public boolean canMoveRight()
	{
		return offset < simulatedWidth - getVisibleTime() + simulatedWidth * zoomfactor * extraZoomFactor() / 2;
	}

	public boolean canMoveLeft()
	{
		return offset > -simulatedWidth * zoomfactor * extraZoomFactor() / 2;
	}

	public double getDiffInPixels(long diffInSimulated)
	{
		// Scaled as toPixelsX scales, without its off-screen sentinels.
		return w * diffInSimulated / getVisibleTime();
	}

	public double getDiffInSimulated(int diffInPixels)
	{
		return toSimulatedX(x + diffInPixels) - toSimulatedX(x);
	}

	public boolean zoomToPosition(int x)
	{
		double where = toSimulatedX(x);
		zoomInToMax();
		centerAt(where);
		return true;
	}

	public boolean onRegularZoom(ZoomEvent e)
	{
		boolean zoomed = true;
		int amount = e.getZoomAmount();
		long v = getVisibleTime();
		// A positive amount widens the window, a negative one narrows it; at the minimum span only
		// widening is accepted.
		if (v <= minZoomTime + 1 && amount <= 0)
		{
			zoomed = false;
		} else if (zoomfactor > ZOOM_AMOUNT)
		{
			// Each unit changes zoomfactor by 0.001: from 0.5, an amount of 3 gives 0.503.
			double newZoom = zoomfactor + ZOOM_AMOUNT * amount;
			if (newZoom > maxZoomFactor)
			{
				if (zoomfactor >= maxZoomFactor)
				{
					zoomed = false;
				} else
				{
					zoomfactor = maxZoomFactor;
				}
			} else
			{
				setZoomFactor(newZoom);
			}
		} else
		{
			// At or below a zoomfactor of 0.001, zoom goes by power-of-two steps instead.
			zoomed = onFixedZoom(e);
		}
		return zoomed;
	}

	private void validateZoom()
	{
		if (getVisibleTime() <= minZoomTime + 1)
		{
			setVisibleTime(minZoomTime);
		}
	}

	public boolean onFixedZoom(ZoomEvent e)
	{
		boolean zoomed = false;
		// Refuses narrowing at the minimum span and widening at the full span with margin.
		if (!((getVisibleTime() <= minZoomTime + 1 && e.getZoomAmount() < 0) || (getVisibleTime() >= simulatedWidth * maxZoomFactor - 1 && e
				.getZoomAmount() >= 0)))
		{
			zoomed = true;
			zoomAmount = 0;
			// number of halvings from the visible time down to the minimum
			for (double i = getVisibleTime(); i > minZoomTime; i /= 2)
			{
				zoomAmount++;
			}

			zoomAmount += e.getZoomAmount();
			// The span snaps to minZoomTime times a power of two: with 60,000 and a span of
			// 500,000 the loop counts 4, and an amount of -1 gives 60,000 × 8 = 480,000.
			setVisibleTime(minZoomTime * Math.pow(2, zoomAmount));
			validateZoom();
			postScreenFix();
		}
		return zoomed;
	}

	public void zoomInToMax()
	{
		if (!(getVisibleTime() <= minZoomTime + 1))
		{
			setVisibleTime(minZoomTime);
		}
	}

	public void zoomOutToMax()
	{
		zoomfactor = maxZoomFactor;
		postScreenFix();
	}

	private void setVisibleTime(double visTime)
	{
		// Keeps the centre: narrowing a span of 1000 to 400 moves offset by +300.
		offset += (zoomfactor * simulatedWidth - visTime) / 2;
		zoomfactor = visTime / simulatedWidth;
		postScreenFix();
	}

	public void centerAt(double timestamp)
	{
		// The last term is one pixel's span, so the timestamp lands one pixel left of the centre.
		offset = timestamp - simulatedX - simulatedWidth * zoomfactor / 2 + simulatedWidth * zoomfactor / w;
		postScreenFix();
	}

	public boolean contains(int x2, int y2)
	{
		mBounds.set((int) x, (int) y, (int) w, (int) h);
		return mBounds.contains(x2, y2);
	}

	public void movePageLeft()
	{
		moveByPixels((int) -w);
	}

	public void movePageRight()
	{
		moveByPixels((int) w);
	}

	public double getMinValueY()
	{
		return simulatedY;
	}

	public double getMaxValueY()
	{
		return simulatedY + simulatedHeight;
	}

	/**
	 * Copies only the view state; pixels and axis ranges come from setPixels and
	 * setSimulatedValues.
	 */
	public void setState(ScreenSimulator mScreen)
	{
		offset = mScreen.offset;
		zoomfactor = mScreen.zoomfactor;
		zoomAmount = mScreen.zoomAmount;
		maxZoomFactor = mScreen.maxZoomFactor;
	}

	public void setH(int h)
	{
		this.h = h;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public boolean canZoomIn()
	{
		return getVisibleTime() > minZoomTime;
	}

	public boolean canZoomOut()
	{
		return zoomfactor < maxZoomFactor;
	}

	public void copyScreen(ScreenSimulator screen)
	{
		setPixels(screen);
		setSimulatedValues(screen);
		setState(screen);
	}

	public void setSimulatedValues(ScreenSimulator screen)
	{
		simulatedX = screen.simulatedX;
		simulatedY = screen.simulatedY;
		simulatedWidth = screen.simulatedWidth;
		simulatedHeight = screen.simulatedHeight;
	}

	public void setPixels(ScreenSimulator screen)
	{
		x = screen.x;
		y = screen.y;
		w = screen.w;
		h = screen.h;
		mBounds.set(screen.getScreenRect());
	}

	public void setPixels(Rectangle rect)
	{
		x = rect.x;
		y = rect.y;
		w = rect.width;
		h = rect.height;
		mBounds.set(rect);
	}

	public boolean onZoomByFactor(float zoom)
	{
		boolean zoomed = true;
		// Factors above 1 widen the window, below 1 narrow it; the result is capped at
		// maxZoomFactor.
		float f = (float) (zoomfactor * zoom);
		if (f > maxZoomFactor)
		{
			if (zoomfactor >= maxZoomFactor)
			{
				zoomed = false;
			} else
			{
				zoomfactor = maxZoomFactor;
			}
		} else
		{
			setZoomFactor(f);
		}
		return zoomed;
	}

	@Override
	public ScreenSimulator clone()
	{
		// Built through the constructor and copy methods, in the same order as copyScreen.
		ScreenSimulator screenSimulator = new ScreenSimulator();
		screenSimulator.setPixels(this);
		screenSimulator.setSimulatedValues(this);
		screenSimulator.setState(this);
		return screenSimulator;
	}

	public Rectangle toBoundaryX(long startX, long endX, Rectangle r)
	{
		// Pixel span of startX to endX clipped to the rectangle, or null when the whole span lies
		// off one side.
		int x1 = (int) toPixelsX(startX);
		if (x1 == OUT_LEFT)
		{
			x1 = (int) x;
		} else if (x1 == OUT_RIGHT)
		{
			return null;
		}

		int x2 = (int) toPixelsX(endX);

		if (x2 == OUT_RIGHT)
		{
			x2 = (int) (x + w);
		} else if (x2 == ScreenSimulator.OUT_LEFT)
		{
			return null;
		}
		r.set(x1, (int) y, x2 - x1, (int) h);
		return r;
	}

	public void moveTo(long ts)
	{
		offset = ts - simulatedX;
		postScreenFix();
	}
}
