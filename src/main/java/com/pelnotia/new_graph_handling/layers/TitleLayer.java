/*
 * Builds a subtitle with the full session length and the span of time now visible, and paints it
 * through a label layer on each paint. The session length is fixed at construction from the
 * session's start and end. The visible span is recomputed from the screen on every paint, so that
 * part of the text follows the zoom.
 */
package com.pelnotia.new_graph_handling.layers;

import android.graphics.Color;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.GuiUtils;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.qs.R;
import com.lanneren.sessiondata.Utils;

/*
 * Title representing the title of current open session, without changing while zooming.
 */
public class TitleLayer implements Layer {
	private final static String SUB_TITLE_LENGTH = GuiUtils.getString(R.string.length); 
	private final static String SUB_TITLE_VISIBLE = GuiUtils.getString(R.string.visible);
	
	private LabelLayer mSubTitle = new LabelLayer();
	private long mSessionLength;

	public TitleLayer(Session session) {
		// Taken once here and reused on every paint; it does not follow later changes to the
		// session.
		mSessionLength = session.getEnd() - session.getStart();
		mSubTitle.setColor(Color.DKGRAY); //TODO: parametrize.
	}

	public void paint(Painter painter, ScreenSimulator screen) {
		mSubTitle.setText(getSubTitle(screen));
		mSubTitle.paint(painter, screen);
	}

	private String getSubTitle(ScreenSimulator screen) {
		StringBuilder subTitle = new StringBuilder();
		// The text reads: length label, space, formatted length, comma, visible label, space,
		// formatted visible span.
		subTitle.append(SUB_TITLE_LENGTH).append(' ').append(Utils.getTimeRangeFormat(
				mSessionLength, false));
		subTitle.append(", ");
		// The visible span is the maximum minus the minimum visible x value, truncated to a long
		// before formatting.
		subTitle.append(SUB_TITLE_VISIBLE).append(' ').append(Utils.getTimeRangeFormat(
				(long) (screen.getMaxVisibleValueX() - screen.getMinVisibleValueX()), false));

		return subTitle.toString();
	}
}
