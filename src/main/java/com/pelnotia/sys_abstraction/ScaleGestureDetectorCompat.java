/*
 * Static helpers reading the horizontal and vertical span of an Android scale gesture, falling
 * back to the combined span below API 11.
 */
package com.pelnotia.sys_abstraction;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ScaleGestureDetector;

public class ScaleGestureDetectorCompat {
	/**
	 * The private constructor prevents instances; only the static methods are used.
	 */
	private ScaleGestureDetectorCompat() { };

	@TargetApi(11)
	public static float getCurrentSpanX(ScaleGestureDetector scaleGestureDetector) {
		// @TargetApi only quiets lint; the SDK_INT check keeps getCurrentSpanX off older devices.
		return Build.VERSION.SDK_INT >= 11 ? scaleGestureDetector.getCurrentSpanX() : scaleGestureDetector.getCurrentSpan(); 
	}
	
	@TargetApi(11)
	public static float getCurrentSpanY(ScaleGestureDetector scaleGestureDetector) {
		return Build.VERSION.SDK_INT >= 11 ? scaleGestureDetector.getCurrentSpanY() : scaleGestureDetector.getCurrentSpan(); 
	}
}
