/*
 * Static display and resource helpers that all read one Context, which setContext must supply
 * before any other call. They convert between pixels and dp, report the screen size in pixels or
 * dp, and load strings and drawables.
 */
package com.pelnotia.new_graph_handling;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pelnotia.sys_abstraction.Dimension;

public class GuiUtils {

	/**
	 * Null until setContext runs; every method dereferences it.
	 */
	private static Context context;
	private static final double AndroidFactor = 2;

	

	

	public static Dimension dpToPixels(Dimension dp){
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Scales by the smaller screen side over 160: a 1080 × 1920 screen gives min(6.75, 12) =
		// 6.75, so 10 dp becomes 67. The passed object is changed and returned.
		final double factor = Math.min(displayMetrics.widthPixels/160.0, displayMetrics.heightPixels/160.0) ;

		dp.height = (int) (dp.height * factor);
		dp.width = (int) (dp.width * factor);

		return dp;
	}

	public static int pxToDpX(int px) {
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Divides by xdpi / 160; with xdpi 320, 100 px becomes 50 dp. pxToDpY uses ydpi in the
		// same way.
		int dp = Math.round(px  / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}
	
	public static int pxToDpY(int px) {
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int dp = Math.round(px  / (displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

	
	
	public static Dimension screenDP() {
		final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		Dimension d = new Dimension();
		float density = context.getResources().getDisplayMetrics().density;
		// dp is pixels divided by density; e.g. 1080 px at density 3 is 360 dp wide.
		d.height = outMetrics.heightPixels / density;
		d.width = outMetrics.widthPixels / density;

		return d;	
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static String getString(int rid) {
		return context.getString(rid);
	}

	public static Object getImage(int rid) {
		// Returns the Drawable typed as Object.
		return context.getResources().getDrawable(rid);
	}

	
	
	public static Dimension screenSize() {
		final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		final DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		Dimension d = new Dimension();
		d.height = outMetrics.heightPixels ;
		d.width = outMetrics.widthPixels;

		return d;	
		
	}

}
