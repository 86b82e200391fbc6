/*
 * Plots a session's position samples as red vertical bars over the whole session span. The
 * constructor fixes the axes to session start to end and 0 to 10. It builds a PlotLayer over the
 * samples whose paintLayer draws one bar per cached point. paint copies the given bounds into its
 * own screen and paints the plot through it.
 */
package com.pelnotia.new_graph_handling.layers;

import android.graphics.Color;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.new_graph_handling.layers.plot.PlotLayer;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.sessiondata.handlers.PositionSamplesHandler;

public class MVMapLayer implements Layer {

	private ScreenSimulator staticScreen = new ScreenSimulator();

	private PlotLayer mPositionPlot; 
	
	public MVMapLayer(final Session session) {
		staticScreen.setSimulatedAxisX(session.getSessionData()
				.getSessionStartInMilli(), session.getSessionData().getSessionEndInMilli());
		staticScreen.setSimulatedAxisY(0,10); 
		
		PositionSamplesHandler positionSamplesHandler = session.getSessionData().getPositionSamplesHandler();

		mPositionPlot = new PlotLayer(positionSamplesHandler.getTimestamps(), 
				positionSamplesHandler.getSamples()
				) {
			
			@Override
			public long getMinX() {
				return session.getSessionData().getSessionStartInMilli();
			};
			
			@Override
			public long getMaxX() {
				return session.getSessionData().getSessionEndInMilli();
			};
			
			@Override
			public double getMinY() {
				return 0;
			};

			@Override
			public double getMaxY() {
				return 10.;
			};
			
			@Override
			public void paintLayer(Painter painter, ScreenSimulator screen) {
				// The caller's colour is saved so it can be restored after the red bars.
				int c = painter.getColor(); 
				painter.setColor(Color.RED);
				
				for ( int i = 0; i < cacheSize; i++ ) {
					// Each bar runs from the bottom pixel row up to the point's cached y.
					painter.paintLine(cachex[i], screen.getY()+screen.getH()-1, cachex[i], cachey[i]);
				}

				painter.setColor(c);
			}
		};

	}


	@Override
	public void paint(Painter painter, ScreenSimulator screen) {

		// Only the pixel bounds are taken from the caller; the time and value axes stay the ones
		// set in the constructor.
		staticScreen.setPixels(screen.getX(), screen.getY(), screen.getW(),
				screen.getH());
		
		mPositionPlot.paint(painter, staticScreen);
	}

}
