/*
 * Holds shared interface colours as packed ARGB ints, each parsed once from its hex string by
 * Color.parseColor when the class is first loaded.
 */
package com.pelnotia.new_graph_handling;

import android.graphics.Color;

public class Constants {
	public static final int MAIN_FONT_COLOR = Color.parseColor("#565656");
	
	public static final int SUB_FONT_COLOR = Color.parseColor("#6B6B6B");

	public static final int TOOLBAR_BG_COLOR = Color.parseColor("#00AEEF");

	public static final int MAIN_TITLE_COLOR = Color.parseColor("#0393BB");

	public static final int FOCUS_MAP_COLOR = Color.parseColor("#0F7BA3");

	public static final int COLOR_GRAY_BG = Color.parseColor("#b3b3b3");
	
	
}
