/*
 * Turns a slice of wrapped timestamp and sample arrays into pixel coordinates. init copies the
 * slice of both into plain arrays for the searches. recache finds the first visible sample by
 * binary search and walks right from it, turning samples into x and y pixels and folding samples
 * that share a pixel column into a min and max pair. The result is kept in cachex, cachey and
 * cacheSize, which subclasses can read.
 */
package com.pelnotia.new_graph_handling.layers.plot;

import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.lanneren.sessiondata.handlers.ArrayWrapper;

/**
 * Same pixel caching as PlotLayer, but it reads through ArrayWrapper and uses the cacheTS copy for
 * the edge searches.
 */
public abstract class WrappedPlotLayer extends RecacheableLayer implements
		SimulateableLayer {

	/**
	 * Parallel pixel arrays sized to the slice; after recache only the first cacheSize entries are
	 * valid.
	 */
	protected int cachex[], cachey[];
	protected int cacheSize = 0;
	private ArrayWrapper<Double> samples;
	private ArrayWrapper<Long> timeStamps;
	/**
	 * mStartIndex is the slice's first index in the wrapped arrays. The searches and the walk use
	 * wrapped indices, while cacheTS uses local ones.
	 */
	private int mStartIndex;
	private int mSamplesCount;
	private int indexLeft, indexRight;
    private long[] cacheTS;
    private double[] cacheSamples;

	public WrappedPlotLayer(ArrayWrapper<Long> timeStamps, ArrayWrapper<Double> samples) {
        // The length is cast to int, so it must fit in an int.
        init(timeStamps,samples,0,(int)timeStamps.length());
    }

    /**
     * startIndex and sampleCount select the slice; for example, 100 and 50 cover wrapped indices
     * 100 to 149.
     */
    public WrappedPlotLayer(ArrayWrapper<Long> timeStamps, ArrayWrapper<Double> samples, int startIndex, int sampleCount) {
        init(timeStamps, samples, startIndex, sampleCount);
    }

    private void init(ArrayWrapper<Long> timestamps,ArrayWrapper<Double> samples,int startIndex,int samplesCount) {
        this.samples = samples;
        timeStamps = timestamps;
        mSamplesCount = samplesCount;
        mStartIndex = startIndex;
        // The searches read cacheTS at index minus mStartIndex, so it must hold the slice starting
        // at position 0.
        cacheSamples = new double[samplesCount];
        cacheTS = new long[samplesCount];
        samples.get(cacheSamples,mStartIndex,mSamplesCount);
        timestamps.get(cacheTS,mStartIndex,mSamplesCount);
        cachex = new int[samplesCount];
        cachey = new int[samplesCount];
    }

	@Override
	public void recache(ScreenSimulator screen) {
        // toPixelsX gives -1 left of the view and -2 right of it. If nothing is visible, cacheSize
        // stays 0.
        indexLeft = binarySearchForLeftPoint(screen, mStartIndex, mStartIndex+mSamplesCount-1);
        // cacheSize is reset before the visibility check, so a view with nothing visible leaves no
        // entries from the previous pass.
        cacheSize = 0;
        if (indexLeft != -1)
            indexRight  = binarySearchForRightPoint(screen, mStartIndex, mStartIndex+mSamplesCount-1); else
            return;
        // Runs to the end of the slice rather than to indexRight, and stops at the first sample
        // that maps off screen.
        for (int i=indexLeft; i<mSamplesCount+ mStartIndex; i++) {
            int pixel = (int)screen.toPixelsX(timeStamps.get(i));
            // With timestamps ascending, as the binary searches also need, a negative pixel here
            // means the sample lies right of the view.
            if (pixel<0) break;
            cachex[cacheSize] = pixel;
            int maxy = getY(screen, samples.get(i)), miny = maxy;
            // maxy and miny start at this sample's y, and the inner loop widens them.
            cachey[cacheSize++] = maxy;
            // collapse samples that fall on the same pixel column into a min/max pair
            for (; i+1<mSamplesCount+ mStartIndex &&
                    (int)screen.toPixelsX(timeStamps.get(i+1))==pixel;) {
                // ++i advances the outer index too, so folded samples are not visited again.
                int y = getY(screen, samples.get(++i));
                // For example, ys of 40, 30 and 55 in one column give miny 30 and maxy 55.
                if (miny>y) miny = y; else if (maxy < y) maxy = y;
            }
            // Two entries at the same x, min then max, draw the vertical span of a crowded column,
            // which keeps cacheSize at most the sample count.
            if (miny != maxy) {
                // The first entry is rewritten to miny and a second entry at the same x gets maxy;
                // a column with one distinct y keeps a single entry.
                cachex[cacheSize] = cachex[cacheSize-1];
                cachey[cacheSize-1] = miny;
                cachey[cacheSize++] = maxy;
            }
        }
	}

    /**searches for a point right on the edge or beyond it
     */
    private int binarySearchForLeftPoint(ScreenSimulator screen, int start, int end) {
        // An empty range gives -1. Visible samples lie between the OUT_LEFT ones and the OUT_RIGHT
        // ones, so the search steers by which side the middle falls on.
        if (start>end) return -1;
        int middle = (start+end)/2;
        // middle is a wrapped index; subtracting mStartIndex reads the local copy.
        int pixelx = (int)screen.toPixelsX(cacheTS[middle-mStartIndex]);
        if (pixelx == ScreenSimulator.OUT_RIGHT) return binarySearchForLeftPoint(
                screen, start, middle-1);
        if (pixelx == ScreenSimulator.OUT_LEFT) return binarySearchForLeftPoint(
                screen, middle+1, end);
        // middle is the leftmost visible sample when it starts the range or its left neighbour is
        // off to the left.
        if (middle==start || screen.toPixelsX(cacheTS[middle-1-mStartIndex]) == ScreenSimulator.OUT_LEFT) return middle;
        int lefter;
        // Otherwise a visible sample lies further left, so the left half is searched, with middle
        // as the fallback. For example, with samples 3 to 7 visible in 0 to 9, middle 4 leads to a
        // search of 0 to 3, then 2 to 3, then 3 to 3, which returns 3.
        lefter = binarySearchForLeftPoint(screen, start, middle-1);
        if (lefter == -1) lefter = middle;
        return lefter;
    }
    /**searches for a point right on the edge or beyond it
     */
    private int binarySearchForRightPoint(ScreenSimulator screen, int start, int end) {
        // Mirror of the left search: an empty range gives -1, and the middle's side steers the
        // search.
        if (start>end) return -1;
        int middle = (start+end)/2;
        int pixelx = (int)screen.toPixelsX(cacheTS[middle-mStartIndex]);
        if (pixelx == ScreenSimulator.OUT_RIGHT) return binarySearchForRightPoint(
                screen, start, middle-1);
        if (pixelx == ScreenSimulator.OUT_LEFT) return binarySearchForRightPoint(
                screen, middle+1, end);
        // middle is the last visible sample when it ends the range or its right neighbour is off
        // to the right; otherwise the right half is searched, with middle as the fallback.
        if (middle==end || screen.toPixelsX(cacheTS[middle+1-mStartIndex])==ScreenSimulator.OUT_RIGHT) return middle;
        int righter;
        righter = binarySearchForRightPoint(screen, middle+1, end);
        if (righter == -1) righter = middle;
        return righter;
    }

    /**
     * Called for every sample in recache. OUT_TOP becomes getY() and OUT_BOTTOM becomes
     * getY()+getH(); for example, y 100 and height 200 give 100 or 300.
     */
    private int getY(ScreenSimulator screen,double ts) {
        int y = (int)screen.toPixelsY(ts);
        // clip values outside the visible range to the screen edges
        if (y == ScreenSimulator.OUT_TOP) {
            y = screen.getY();
        } else if (y==ScreenSimulator.OUT_BOTTOM) {
            y = screen.getY()+screen.getH();
        }
        return y;

    }

}
