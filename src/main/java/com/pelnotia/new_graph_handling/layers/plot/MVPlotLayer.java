/*
 * Draws the session's position samples as vertical strokes. Each stroke runs from a cached point
 * down to the bottom edge of the screen area and is filled with a cyan-to-blue gradient. The X
 * bounds follow the session's start and end times, and Y is fixed at 0 to 11.
 */
package com.pelnotia.new_graph_handling.layers.plot;

import android.graphics.Color;

import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.sessiondata.SessionData;

public class MVPlotLayer extends PlotLayer {

    private SessionData mSData;
    public MVPlotLayer(SessionData sData) {
        super(sData.getPositionSamplesHandler().getTimestamps(),sData.getPositionSamplesHandler().getSamples());
        mSData = sData;
    }

    @Override
    public long getMinX() {
        return mSData.getSessionStartInMilli();
    }

    @Override
    public long getMaxX() {
        return mSData.getSessionEndInMilli();
    }

    @Override
    public double getMinY() {
        return 0;
    }

    @Override
    public double getMaxY() {
        return 11;
    }

    public void paintLayer(Painter p,ScreenSimulator screen) {
        // save and restore bracket the colour, stroke, transparency and gradient changes, so
        // layers painted later with the same Painter start from the earlier state.
        p.save();
        p.setColor(Color.RED);
        p.setStroke(3);
        p.setTransparency(0.5);
        p.setGradient(screen.getX(), screen.getY(),
                Color.CYAN, screen.getX(), screen.getY()+screen.getH(), Color.BLUE);
        for (int i=0; i<cacheSize;i++) {
            p.paintLine(cachex[i], cachey[i], cachex[i], screen.getY()+screen.getH());
        }
        p.restore();
    }
}
