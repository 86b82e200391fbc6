/*
 * Compound view that inflates a layout holding a menu image and a back image, then ties each image
 * to an Activity: tapping menu opens the options menu and tapping back calls onBackPressed. The
 * constructor only inflates, and init must run before setMenuVisibilty, because init assigns the
 * button fields and the activity. Each tap raises the image to full alpha and brings back the dim
 * value 100 ms later as press feedback.
 */
package com.obtarex.buttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanneren.qs.R;

public class BackMenuLayout extends RelativeLayout {

	/**
	 * Read by the listener that setMenuVisibilty installs; the listeners made in init use the init
	 * parameter instead.
	 */
	private android.app.Activity usingActivity;
	
	private ImageView menuButton;
	private ImageView backButton;
	
	public BackMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);      
	    // Passing this as the root attaches the layout's children directly to this RelativeLayout,
	    // so findViewById in init can find R.id.menu and R.id.back.
	    inflater.inflate(R.layout.compound_menu_back , this);
	}

	public void init(android.app.Activity usingActivity) {
	    // Shows and wires both buttons.
	    init(usingActivity, true, true);
	}


    public void init(final android.app.Activity usingActivity, boolean back, boolean menu) {
        this.usingActivity = usingActivity;

        menuButton = (ImageView) findViewById(R.id.menu);
        if( menu ) {
            // The resting state is dim: alpha 50 out of 255.
            menuButton.setAlpha(50);
            menuButton.setOnClickListener(new OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(View v) {
                    menuButton.setAlpha(0xff);
                    // Posted through the view, so the reset runs on the UI thread 100 ms after the
                    // tap.
                    menuButton.postDelayed(new Runnable() {
                        public void run() {
                            menuButton.setAlpha(50);
                        }
                    }, 100);
                    usingActivity.openOptionsMenu();
                }
            });

        } else {
            // INVISIBLE keeps the button's space in the layout, so the back button does not move.
            menuButton.setVisibility(View.INVISIBLE);
        }

        backButton = (ImageView) findViewById(R.id.back);
        if( back ) {

            backButton.setAlpha(50);
            backButton.setOnClickListener(new OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(View v) {
                    backButton.setAlpha(0xff);
                    backButton.postDelayed(new Runnable() {
                        @SuppressLint("NewApi")
                        public void run() {
                            backButton.setAlpha(50);
                        }
                    }, 100);
                    usingActivity.onBackPressed();
                }
            });


        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setMenuVisibilty(boolean visible) {
        menuButton.setVisibility(visible?View.VISIBLE:View.INVISIBLE);

        // Hiding only changes visibility and leaves any earlier listener in place; showing
        // installs a new listener each time, replacing the previous one.
        if( visible ) {
            menuButton.setAlpha(50);
            menuButton.setOnClickListener(new OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(View v) {
                    menuButton.setAlpha(0xff);
                    menuButton.postDelayed(new Runnable() {
                        public void run() {
                            menuButton.setAlpha(50);
                        }
                    }, 100);
                    usingActivity.openOptionsMenu();
                }
            });
        }
    }
}
