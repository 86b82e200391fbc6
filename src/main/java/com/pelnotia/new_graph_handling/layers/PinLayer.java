/*
 * Draws one session event as a pin icon or a text label on the time axis, and remembers where it
 * drew it so a click can be matched against that area. The constructor picks the icon or label
 * once, from the event's type and whether it has a "Note" setting. paint places it at the event's
 * timestamp, centred horizontally with its top at the vertical middle of the screen, and records
 * the box and whether it was drawn. onClick uses that record, so it can only match after a paint
 * has run.
 */
package com.pelnotia.new_graph_handling.layers;

import android.graphics.Color;
import android.graphics.Rect;

import com.pelnotia.new_graph_handling.GuiUtils;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.new_graph_handling.listeners.ClickEvent;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.sys_abstraction.Dimension;
import com.pelnotia.sys_abstraction.InteractiveTask;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.qs.R;
import com.lanneren.sessiondata.SUEvent;

/*
 * Pin Layer is a Layer painting pin icon or text in the specified location (with TS value).
 */
public class PinLayer extends ClickableLayer {
	/**
	 * Pixel size used both to draw the icon and as the clickable box; a text label gets the same
	 * box.
	 */
	private static final Dimension ICON_SIZE = new Dimension( 40,35 );	

	private static final Object PIN_RED = GuiUtils.getImage( R.drawable.pin_red );;
	private static final Object PIN_RED_NOTE = GuiUtils.getImage(R.drawable.pin_note_red);

	private static final Object PIN_NOTE_GREEN = GuiUtils.getImage(R.drawable.pin_note_green);
	private static final Object PIN_GREEN = GuiUtils.getImage( R.drawable.pin_green );

	private static final Object PIN_BLUE = GuiUtils.getImage( R.drawable.pin_blue );
	private static final Object PIN_NOTE_BLUE = GuiUtils.getImage( R.drawable.pin_note_blue );
	
	private static final Object PIN_PURPLE = GuiUtils.getImage( R.drawable.pin_purple );
	private static final Object PIN_NOTE_PURPLE = GuiUtils.getImage( R.drawable.pin_purple );
	
	
	private final Session mSession;

	private final SUEvent mEvent;
	private final Rect representingRec;
	
	/**
	 * Set by the last paint: false until then, and false when the pin lay left of the drawing
	 * area, so onClick cannot match a box that was not drawn.
	 */
	private boolean wasPainted;

	/**
	 * At most one of image and string is set; both stay null for event types with no mapping
	 * below, and paint then draws nothing.
	 */
	private Object image;
	private String string;
	

	public PinLayer(Session session, SUEvent e, GraphLayer gl) {
		super();
		mSession = session;
		mEvent = e;
		
		representingRec = new Rect(0, 0, 0, 0);
		
		setImage();
	}

	@Override
	public void paint(Painter painter, ScreenSimulator screen) {
		int color = painter.getColor();
		painter.setColor(Color.BLACK);
		if (image == null && string == null) //event does not need to be painted
			return;
		
		int w = (int) ICON_SIZE.width;
		int h = (int) ICON_SIZE.height;

		int x = (int) screen.toPixelsX(mEvent.getTimestamp()); // pixels
																		// x
																		// location
		int y = screen.getY() + screen.getH() /2;
		
		//update my clickable area for later processing
		representingRec.set(x - w / 2, y, x - w / 2 + w, y + h);
		
		//don't paint
		if (screen.getX() > x){
			// The pin centre lies left of the drawing area, so nothing is drawn, though the box
			// above has already been moved to the new spot.
			wasPainted = false;
			return;
		}
		
		wasPainted = true;
		//paint based on what we have
		if (image != null)
			painter.drawImage(image, x - w / 2, y, w, h);
		else if (string != null)
			painter.paintString(string, x - w / 2, y);
		painter.setColor(color); //return
	}

	private void setImage() {
		int myType = mEvent.getEventType();
		boolean myIsNoteExists = false;
		
		if (mEvent.getSettings("Note") != null) {
			myIsNoteExists = true;
		}
		
		// Types 0, 1, 2 and 4 map to red, green, blue and purple pins, each with a note variant
		// when the event has a "Note" setting.
		if (myType == 0){
			if (!myIsNoteExists)
				image = PIN_RED;
			else
				image = PIN_RED_NOTE;
		} else if (myType == 1){
			if (!myIsNoteExists)
				image = PIN_GREEN;
			else
				image = PIN_NOTE_GREEN;		
		} else if (myType == 2){
			if (!myIsNoteExists)
				image = PIN_BLUE;
			else
				image = PIN_NOTE_BLUE;
		} else if (myType == 4){
			if (!myIsNoteExists)
				image = PIN_PURPLE;
			else
				image = PIN_NOTE_PURPLE;
		} else if (myType == 7){
			// Type 7 shows the snore count setting as text; the empty-string concatenation turns
			// whatever getSettings returns into a String.
			string = mEvent.getSettings( "PARAM_SNORE_COUNT" ) +"";
		}
	}

	@Override
	public boolean onClick(ClickEvent e) {
		// Matches only when the point lies in the box from the last paint and that paint drew the
		// pin; the handed-over task just reports true, and this method returns false in both
		// cases.
		if (representingRec.contains(e.getX(), e.getY()) && wasPainted)
			e.runIfNotConsumed(new InteractiveTask() {
				
				@Override
				public boolean doTask() {
					return true;			}
			});
		return false;
	}

	@Override
	public boolean onDoubleClick(ClickEvent e) {
		return false;
	}
	
	public SUEvent getEvent(){
		return mEvent;
	}

}
