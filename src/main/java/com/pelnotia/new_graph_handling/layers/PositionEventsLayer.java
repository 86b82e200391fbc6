package com.pelnotia.new_graph_handling.layers;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.GraphView;
import com.pelnotia.new_graph_handling.GuiUtils;
import com.pelnotia.new_graph_handling.Rectangle;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.new_graph_handling.layers.scales.ScaleYLayer;
import com.pelnotia.new_graph_handling.listeners.MotionEvent;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.qs.R;
import com.lanneren.sessiondata.SUEvent;

import java.util.ArrayList;

/*
 * PositionEventsLayer represent layer of user position, it represent as line according to the 4 possible positions: front,back,left,right.
 * set by the user or auto.
 * 
 * this layer should be used to combine all POSITION EVENTS creating position layer for each position.
 */

public class PositionEventsLayer implements Layer {
	
	public ArrayList<PositionLayer> positions = new ArrayList<PositionLayer>();

	//events indicating position executed by the user
	private ArrayList<SUEvent> mEvents = new ArrayList<SUEvent>();
	private PositionLayer mRightest = new PositionLayer();
	private boolean shouldPaint;

	//TODO: why do we use a focus?
	private PositionLayer mFocus = new PositionLayer();
	
	private MotionEvent mMotionEvent; //which touch info to use
	private Rectangle rect = new Rectangle();
	private ScreenSimulator mScreen = new ScreenSimulator();
	private ScaleYLayer mScaleLayer;
	private String on_back = GuiUtils.getString( R.string.on_back );
	private String on_front = GuiUtils.getString( R.string.on_front );
	private String on_left = GuiUtils.getString( R.string.on_left );
	private String on_right = GuiUtils.getString( R.string.on_right );

	/**
	 * Keeps only position events and "Stop Listening" markers, in the handler's order. It builds
	 * one PositionLayer per span between consecutive kept events.
	 */
	public PositionEventsLayer(Session session) {
		ArrayList<SUEvent> events = session.getSessionData().getEventsHandler().getEvents();
		
		for (int i = 0; i < events.size(); i++) { //filter non position events
			if (events.get(i).isPositionEvent() || events.get(i).getEvent().equals("Stop Listening")){
				mEvents.add(events.get(i)); 
			}
		}
		
		
		SUEvent prev = null;
		for (SUEvent e : mEvents){
			// A span starting at "Stop Listening" is dropped, so nothing shows while not
			// listening. Every span ends at the next kept event, whatever its kind.
			if (prev != null && !prev.getEvent().equals("Stop Listening"))
				positions.add(new PositionLayer(prev, e));
			prev = e;
		}
		// The last kept event gets an open span with no end, which PositionLayer never paints.
		if ( prev != null )//the last one
			positions.add(new PositionLayer(prev, null));
		
		// A y axis of 0 to 5 leaves room above and below the four position heights 1 to 4.
		mScreen.setSimulatedAxisY(0, 5);
		mScreen.setSimulatedAxisX(session.getSessionData().getSessionStartInMilli(), 
								session.getSessionData().getSessionEndInMilli());

		mScaleLayer = new ScaleYLayer() {
			@Override
			protected String getScalar(double tempy) {
				// Rounds to the nearest whole height; only 1 to 4 get a position label, other grid
				// lines get an empty one.
				int y = (int)(screen.toSimulatedY(tempy) + 0.5);
				return y ==PositionLayer.BACK_H? on_back:y==PositionLayer.FRONT_H? on_front:y==PositionLayer.LEFT_H?on_left:y == PositionLayer.RIGHT_H? on_right:"";
				
			}

			@Override
			protected void handleGrid() {
				if (screen.getH() ==0)
					super.handleGrid();
				else{ //NOTE: currently ignoring density Of Grid_Box
					// One grid step per fifth of the height matches the 0 to 5 axis, so lines fall
					// on the position heights. With zero height, the default grid is used.
					DYN_GRID_BOX.height =screen.getH()/5;
				}
			}
		};
	}


	/**
	 * Empty when the session has no position or "Stop Listening" events.
	 */
	public boolean isEmpty() {
		return mEvents.isEmpty();
	}
	
	@Override 
	public void paint(Painter painter,ScreenSimulator screen){
		// Drawing goes through mScreen, whose axes were set in the constructor, after syncing it
		// with the shared screen.
		mScreen.setState(screen);
		mScreen.setPixels(screen);	
		rect = screen.getScreenRect(rect);
		painter.setTransparency( 1 );
		painter.setColor( GraphView.BACKGROUND_COLOR );
		for(PositionLayer e : positions)
			e.paint(painter, mScreen);

		mScaleLayer.paint(painter, mScreen);
	}
}
