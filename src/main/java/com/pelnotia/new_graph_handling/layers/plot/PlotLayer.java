/*
 * Converts a slice of parallel timestamp and sample arrays into pixel coordinates cached in cachex
 * and cachey, which subclasses draw in paintLayer. recache binary-searches the slice for the first
 * and last on-screen samples and converts each sample between them. Samples that share a pixel
 * column are folded into a low and a high point. Each cached entry uses up at least one sample, so
 * cacheSize never exceeds the slice length the arrays are sized to in init.
 */
package com.pelnotia.new_graph_handling.layers.plot;

import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.obtarex.util.Log;

public abstract class PlotLayer extends RecacheableLayer implements
        SimulateableLayer {

    /**
     * Only the first cacheSize entries are valid; each recache overwrites them.
     */
    protected int cachex[], cachey[];
    protected int cacheSize = 0;
    private int mSamplesCount;
    /**
     * These are absolute indices into the shared arrays, offset by mStartIndex, and both bounds
     * are inclusive.
     */
    private int indexLeft, indexRight;
    private double[] samples;
    private long[] timeStamps;
    private int mStartIndex;

    public PlotLayer (long[] timeStamps, double[] samples) {
        // The slice covers every element, starting at index 0.
        init(timeStamps,samples,0,timeStamps.length);
    }

    public PlotLayer(long[] timeStamps, double[] samples, int startIndex, int sampleCount) {
        init(timeStamps, samples, startIndex, sampleCount);
    }

    private void init(long[] timestamps,double[] samples,int startIndex,int samplesCount) {
        this.samples = samples;
        this.timeStamps = timestamps;
        mSamplesCount = samplesCount;
        mStartIndex = startIndex;
        Log.d("init plot with "+samplesCount+" samples");
        // Allocation is retried until it succeeds: on OutOfMemoryError it requests garbage
        // collection and waits 100 ms, so init returns only once both arrays exist.
        while(cachex==null) {
            try {
                cachex = new int[samplesCount];
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
        while (cachey == null) {
            try {
                cachey = new int[samplesCount];
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void recache(ScreenSimulator screen) {
        // A slice starting at 5 with 10 samples is searched over indices 5 to 14.
        indexLeft = binarySearchForLeftPoint(screen, mStartIndex, mStartIndex+mSamplesCount-1);
        // The count is reset before the early return, so a view with no on-screen sample paints
        // nothing instead of stale points.
        cacheSize = 0;
        if (indexLeft != -1)
            indexRight  = binarySearchForRightPoint(screen, mStartIndex, mStartIndex+mSamplesCount-1); else
            return;
        for (int i=indexLeft; i<=indexRight; i++) {
            int pixel = (int)screen.toPixelsX(timeStamps[i]);
            if (pixel<0) break;
            cachex[cacheSize] = pixel;
            // miny and maxy start at this sample's y, and the merge loop below widens them.
            int maxy = getY(screen, samples[i]), miny = maxy;
            cachey[cacheSize++] = maxy;
            // collapse samples that fall on the same pixel column into a min/max pair
            for (; i+1<indexRight &&
                    (int)screen.toPixelsX(timeStamps[i+1])==pixel;) {
                // The pre-increment advances the outer index as well, so the outer loop resumes
                // after the last merged sample.
                int y = getY(screen, samples[++i]);
                if (miny>y) miny = y; else if (maxy < y) maxy = y;
            }
            // Three samples at pixel 40 with y values 100, 80 and 120 give miny 80 and maxy 120.
            // The entry already written becomes (40,80), and (40,120) is appended, forming a
            // vertical segment.
            if (miny != maxy) {
                cachex[cacheSize] = cachex[cacheSize-1];
                cachey[cacheSize-1] = miny;
                cachey[cacheSize++] = maxy;
            }
        }
    }

    /**searches for a point right on the edge or beyond it
     */
    private int binarySearchForLeftPoint(ScreenSimulator screen, int start, int end) {
        // Returns the lowest index in start..end whose x is neither OUT_LEFT nor OUT_RIGHT, or -1
        // if there is none. Halving the range this way assumes the timestamps ascend.
        if (start>end) return -1;
        int middle = (start+end)/2;
        int pixelx = (int)screen.toPixelsX(timeStamps[middle]);
        if (pixelx == ScreenSimulator.OUT_RIGHT) return binarySearchForLeftPoint(
                screen, start, middle-1);
        if (pixelx == ScreenSimulator.OUT_LEFT) return binarySearchForLeftPoint(
                screen, middle+1, end);
        // middle is on screen and is the leftmost when nothing precedes it in range or its
        // predecessor lies off the left edge. Otherwise the left half is searched, falling back to
        // middle when that finds nothing.
        if (middle==start || screen.toPixelsX(timeStamps[middle-1]) == ScreenSimulator.OUT_LEFT) return middle;
        int lefter;
        lefter = binarySearchForLeftPoint(screen, start, middle-1);
        if (lefter == -1) lefter = middle;
        return lefter;
    }
    /**searches for a point right on the edge or beyond it
     */
    private int binarySearchForRightPoint(ScreenSimulator screen, int start, int end) {
        // This mirrors the left search and returns the highest on-screen index in start..end, or
        // -1.
        if (start>end) return -1;
        int middle = (start+end)/2;
        int pixelx = (int)screen.toPixelsX(timeStamps[middle]);
        if (pixelx == ScreenSimulator.OUT_RIGHT) return binarySearchForRightPoint(
                screen, start, middle-1);
        if (pixelx == ScreenSimulator.OUT_LEFT) return binarySearchForRightPoint(
                screen, middle+1, end);
        // middle is the rightmost when it ends the range or its successor lies off the right edge.
        // Otherwise the right half is searched, falling back to middle.
        if (middle==end || screen.toPixelsX(timeStamps[middle+1])==ScreenSimulator.OUT_RIGHT) return middle;
        int righter;
        righter = binarySearchForRightPoint(screen, middle+1, end);
        if (righter == -1) righter = middle;
        return righter;
    }

    private int getY(ScreenSimulator screen,double ts) {
        // The sample value is mapped through the screen's vertical scale.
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
