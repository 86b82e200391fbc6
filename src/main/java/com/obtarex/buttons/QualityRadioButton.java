/*
 * Radio button that draws itself at a fixed size of 150 by 60 px. It fills one color when checked
 * and another when not. The outline comes from the raw XML attribute "side": "left" rounds the
 * left end, "right" rounds the right end, and any other value gives a plain rectangle. Text is
 * centered, white when checked and black otherwise.
 */
package com.obtarex.buttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

@SuppressWarnings("deprecation")
public class QualityRadioButton extends RadioButton {

    private static final String RIGHT = "right";
    private static final String LEFT = "left";
	private Paint paint = null;
	private String side = null;
	
	public QualityRadioButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		Typeface tf = Typeface.create("Helvetica",Typeface.BOLD);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(tf);
		// Paint text size is in pixels, so the label does not scale with screen density.
		paint.setTextSize(24);
		
		side = "";
		// Attributes are matched by name only, whatever their namespace, and the first match wins.
		// If there is no match, side stays empty and the rectangle is drawn.
		for( int i = 0; i < attributeSet.getAttributeCount(); ++i ) {
			if( attributeSet.getAttributeName(i).equals("side") ) {
				side = attributeSet.getAttributeValue(i);
				break;
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Rect r = new Rect();
		getDrawingRect(r);
		paint.setStyle(Paint.Style.STROKE);
		int color = paint.getColor();
		if( isChecked() ) {
			drawBg(canvas, r, 0xff87CEEB);
		} else {
			drawBg(canvas, r, 0xffDCDCDC);
		}
	
		paint.setColor(color);
		// Pulls the right and bottom edges in by one pixel so the stroke's last row and column
		// stay inside the drawing rect.
		r.right--;
		r.bottom--;
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		if( side.equals(LEFT) ) {
			Path path = new Path();
			RectF oval = new RectF(r);
			// oval.right is a coordinate, so the oval spans x 0 to 40. For a 150x60 view, r is
			// 0..149 by 0..59, the arc sweeps the left half from bottom to top, and the straight
			// edges run from x 20 to 149.
			oval.right = 40;
			path.addArc(oval, 90,	180);
			path.moveTo(oval.width()/2, r.top);
			path.lineTo(r.right, r.top);
			path.lineTo(r.right, r.bottom);
			path.lineTo(oval.width()/2, r.bottom);
			canvas.drawPath(path, paint);
		} else if( side.equals(RIGHT) ) {
			Path path = new Path();
			RectF oval = new RectF(r);
			// With r already shrunk, r.width() is 149, so the oval spans 109..149 and its centerX
			// is 129. The arc sweeps the right half from top to bottom.
			oval.left = r.width() - 40;
			path.addArc(oval, 270, 180);
			path.moveTo(oval.centerX(), r.bottom);
			path.lineTo(r.left, r.bottom);
			path.lineTo(r.left, r.top);
			path.lineTo(oval.centerX(), r.top);
			canvas.drawPath(path, paint);				
		} else {
			canvas.drawRect(r, paint);
		}
	
		String text = getText().toString();
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		float x = r.left + (r.width() - bounds.width())/2;
		// The text box's top is placed at y, and drawText takes a baseline, hence +
		// bounds.height() below. For bounds of 40x17 in 149x59, this gives x = 54, y = 21 and a
		// baseline at 38.
		float y = r.top + (r.height() - bounds.height())/2;
		if( isChecked() ) {
			paint.setColor(Color.WHITE);
		} else {
			paint.setColor(Color.BLACK);
		}
		canvas.drawText(text, x, y + bounds.height(), paint);		
	}

	private void drawBg(Canvas canvas, Rect r, int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		if( side.equals(LEFT) ) {
			RectF oval = new RectF(r);
			oval.right = 40;
			// With useCenter true the half-disc is filled as a wedge. The rectangle starting 20 px
			// in covers the rest and overlaps the disc.
			canvas.drawArc(oval, 90, 180, true, paint);
			Rect rect = new Rect(r);
			rect.left = rect.left+20;
			canvas.drawRect(rect, paint);				
		} else if( side.equals(RIGHT) ) {
			RectF oval = new RectF(r);
			// r is not shrunk yet here, so the width is 150 and the oval starts at 110, one pixel
			// right of the outline's oval.
			oval.left = oval.width() - 40;
			canvas.drawArc(oval, 270, 180, true, paint);
			Rect rect = new Rect(r);
			rect.right = rect.right-20; 
			canvas.drawRect(rect, paint);
		} else {
			// Splits the RGB bytes. drawRGB fills the whole clip opaquely and drops the alpha
			// byte.
			int red = (color&0x00ff0000) >> 16;
			int green = (color&0x0000ff00) >> 8;
			int blue = (color&0x000000ff) >> 0;
			canvas.drawRGB(red, green, blue);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores both measure specs and always asks for 150x60 px.
		setMeasuredDimension(150, 60);
	}
	
}
