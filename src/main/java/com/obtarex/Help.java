/*
 * Shows a bundled HTML page in a landscape-locked screen, with a version label and a back menu,
 * and lets the options menu jump to settings, history or the main monitoring screen. onCreate
 * builds the asset name from a string resource. It falls back to the English page when that asset
 * is missing, then loads the page into the WebView through the android_asset URL scheme.
 */
package com.obtarex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanneren.qs.R;
import com.obtarex.buttons.BackMenuLayout;
import com.obtarex.settings.SettingsActivity;
import com.obtarex.util.AndroidUtils;

public class Help 		extends Activity
{
	private String filename;
	private WebView webView;
	


	@SuppressLint("NewApi")@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Sensor landscape lets the screen turn between both landscape directions; older releases
		// get fixed landscape instead, so the screen never turns to portrait.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else
        {
        	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		
		setContentView( R.layout.activity_help );
		TextView tv = (TextView)findViewById(R.id.versionView);
		tv.setText(Global.getAppQualifier(this));
		webView = ( WebView )findViewById( R.id.webView );
		// The resource gives a per-locale base name, and ".html" is appended so the asset check
		// below matches the bundled file name.
		filename = getString( R.string.filename ) + ".html";
		
		BackMenuLayout backmenu = (BackMenuLayout) findViewById(R.id.back_menu);
		backmenu.init(this);
		
		// Fall back to the English help page when no localized one is bundled
		if (!AndroidUtils.assetExists(getAssets(), filename))
			filename = "Snoring_U_Help_en.html";
		
		// The existence check works on the bare asset path, so the URL prefix is added only after
		// it.
		filename = "file:///android_asset/" + filename;
		webView.loadUrl( filename );
	}
	
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        //Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.main_menu, menu );
        // Returning true lets the inflated menu be shown.
        return true;
    }
    
	@Override
	public boolean onOptionsItemSelected ( MenuItem item )
	{
	  	boolean handled = true;
    	Intent intent;
		// Each navigation case starts the target screen and then finishes this one, so this page
		// is not left on the back stack. The monitor case also brings an existing instance to the
		// front.
		switch( item.getItemId() )
        {
			case R.id.Settings:
				intent = new Intent( this, SettingsActivity.class );
            	intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
            	startActivity( intent );
                finish();
				break;
			case R.id.History:
				intent = new Intent( this, HistoryActivity.class );
            	intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
            	startActivity( intent );
                finish();
                break;
			case R.id.Monitor:
                intent = new Intent( this, Global.getActivityClass("MainSession") );
                intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                startActivity( intent );
                finish();
                break;
            default:
	            // Items not handled here go to the framework, whose result tells the caller
	            // whether the selection was consumed.
	            handled = super.onOptionsItemSelected( item );
	            break;
		}
    	
    	return handled;
	}
}
