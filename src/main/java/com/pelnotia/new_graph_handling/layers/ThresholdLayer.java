/*
 * Draws each threshold as a horizontal line at its value, from its timestamp to the next
 * threshold's, cut to the session's listening intervals. Thresholds and intervals are walked
 * together, on the assumption that both are ordered by time. One interval pointer moves forward as
 * thresholds pass its end, and painting stops once a threshold lies beyond the last interval. The
 * last threshold is drawn on its own up to the session end, with no interval clipping. The painter
 * state is saved and restored around all of it, including the early returns.
 */
package com.pelnotia.new_graph_handling.layers;

import android.graphics.Color;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.algorithm.TimeInterval;
import com.lanneren.sessiondata.SessionData;
import com.lanneren.sessiondata.Threshold;

import java.util.ArrayList;
import java.util.List;

public class ThresholdLayer implements Layer {
	private final List<Threshold> mThresholds;
	private final long sessionEnd;
	/**
	 * Dash length and gap, in pixels, for inactive thresholds.
	 */
	private static final int dottedline = 5;
	private final ArrayList<TimeInterval> startStops;


	public ThresholdLayer(Session session) {
		SessionData sessionData = session.getSessionData();
		mThresholds = sessionData.getEventsHandler().getThresholds();
		startStops = sessionData.getEventsHandler().getSectionsIntervals();
		sessionEnd = sessionData.getSessionEndInMilli();  
	}

	@Override
	public void paint(Painter painter,ScreenSimulator screen) {

		painter.save();
		try {
		if(startStops.size() <= 0)
		    return;

		int currIntervalIndex = 0;
		// The index already points one past the interval in use.
		TimeInterval currTimeInterval = startStops.get(currIntervalIndex++);

		Threshold t, tnext;
		if (mThresholds.isEmpty())
			return;

		for (int i = 0; i < mThresholds.size() - 1; i++) {
			
			t = mThresholds.get(i);
			tnext = mThresholds.get(i + 1);
			setColor(t,painter);

			// Example: a threshold at 500 with intervals [0,100] and [400,900] moves the pointer
			// on to [400,900].
			while(t.getTimestamp() > currTimeInterval.end){
                if(currIntervalIndex >= startStops.size())
                    return;
			    currTimeInterval = startStops.get(currIntervalIndex++);
			}

			// Clip the span to the current interval: threshold 500, next threshold 1200 and
			// interval [400,900] give 500 to 900.
			double ts  = Math.max(t.getTimestamp(), currTimeInterval.start);
			double tsNext =  Math.min(tnext.getTimestamp(), currTimeInterval.end);
			// Both thresholds fall in the gap before this interval: nothing of them is listened to.
			if (ts > tsNext)
				continue;
			
            int x1 = (int) screen.toPixelsX( ts ); //x
			// An off-left start is clamped to the left edge; an off-right start means the whole
			// span lies past the screen.
			if (x1 == ScreenSimulator.OUT_LEFT){
				x1 = screen.getX();
			}
			else if (x1 == ScreenSimulator.OUT_RIGHT){ //not inside the screen
				continue;
			}
            int x2 = (int) screen.toPixelsX( tsNext  ); //x next
            if (x2 == ScreenSimulator.OUT_LEFT)
            	continue;
            else if (x2 == ScreenSimulator.OUT_RIGHT)
            	x2 = screen.getX()+screen.getW();
			int y = (int) screen.toPixelsY( t.getThreshold() ); //y
			
			// Both inactive types are drawn dashed, all other types solid.
			if (t.getType() == Threshold.EThresholdType.INACTIVE || t.getType() == Threshold.EThresholdType.INACTIVE_NOT_LISTENING)
				paintDottedLine( painter, x1, y, x2 );
			else {
				painter.paintLine(x1, y, x2, y);
			}
		}
		
		// The final threshold has no successor, so it runs to the session end and is drawn solid
		// whatever its type.
		t = mThresholds.get(mThresholds.size() - 1);
		setColor(t,painter);
		int x1  = (int) screen.toPixelsX( t.getTimestamp() ); //x
		if (x1 == ScreenSimulator.OUT_LEFT)
			x1 = screen.getX();
		else if (x1 == ScreenSimulator.OUT_RIGHT)
			return;
		int x2  = (int) screen.toPixelsX( sessionEnd ); //x next
		if (x2 == ScreenSimulator.OUT_LEFT)
			return;
		else if (x2 == ScreenSimulator.OUT_RIGHT)
        	x2 = screen.getX()+screen.getW();
		int y = (int) screen.toPixelsY( t.getThreshold() ); //y
		painter.paintLine(x1, y, x2, y);
		} finally {
			painter.restore();
		}
	}

	private void paintDottedLine(Painter painter, int x1, int y, int x2) {
		// Dashes begin one dash length after x1: for x1=0, x2=30 and dash 5 it draws 5–10, 15–20
		// and 25–30.
		for( int i = x1 + dottedline ; i < x2 ; i += 2 * dottedline )
			painter.paintLine(i, y, i + dottedline, y);
	}

	private void setColor(Threshold t, Painter painter) {
	
		// Green for thresholds during a nudge, red for every other type.
		if (t.getType() == Threshold.EThresholdType.DURING_NUDGE)
			painter.setColor(Color.GREEN);
		else
			painter.setColor(Color.RED);
	}

}
