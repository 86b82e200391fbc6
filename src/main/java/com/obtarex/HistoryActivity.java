/*
 * Lists recorded sessions from the application's session table and opens a summary screen for a
 * tapped row. An edit mode reveals per-row delete buttons and an erase-all button. The adapter is
 * built once in onCreate over that table, and both the edit toggle and the erase-all task notify
 * it so the list redraws. Erase-all asks for confirmation, clears the table inside a LongTask's
 * doTask, and reports in onSuccess how many rows were removed against how many existed. While edit
 * mode is on, the options menu is suppressed: onCreateOptionsMenu returns !editFlag and each
 * toggle invalidates the menu.
 */
package com.obtarex;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.pelnotia.lorrizo.db.Table;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.lanneren.qs.R;
import com.obtarex.buttons.BackMenuLayout;
import com.obtarex.settings.SettingsActivity;
import com.obtarex.task.LongTask;

public class HistoryActivity extends ListActivity
{
	/**
	 * Source of the session builder whose table backs both the list and the erase-all task.
	 */
	private ObtaRexApplication application;
	private HistoryListAdapter adapter;
	/**
	 * True while edit mode is on; it starts false, so the first screen shows both the back menu
	 * and the options menu.
	 */
	private boolean editFlag;
	
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    	
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else
    		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        setContentView( R.layout.activity_history );
        
        application = (ObtaRexApplication) getApplication();
        
        // Checked so a missing application object fails here rather than later at sessionBuilder.
        if (application == null)
        	throw new RuntimeException("application is null");

        // The adapter receives the table itself: it takes its rows from the table in its
        // constructor and keeps the table for per-row deletes.
        adapter = new HistoryListAdapter(this, R.layout.hist_item_cell, application.sessionBuilder.getSessions());
        setListAdapter(adapter);
        

		final BackMenuLayout backmenu = (BackMenuLayout) findViewById(R.id.back_menu);
        
        // Multiple choice mode lets several rows be checked at once.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        
		// Passes !editFlag, which is true at creation, matching the setMenuVisibilty(!editFlag)
		// call made on each edit toggle.
		backmenu.init(this, true, !editFlag);
		
		final Button eraseAllHistory = (Button)findViewById( R.id.Hist_erase_all );
		eraseAllHistory.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Nothing is deleted here; only the dialog's Yes button starts the erase.
                showAlert( getResources().getString( R.string.History_confirm ));
            }
        });
		
		final Button editButton = (Button)findViewById( R.id.Hist_Edit_All );
		editButton.setOnClickListener( new View.OnClickListener()
        {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
            public void onClick( View v )
            {
            	// For example, the first tap sets editFlag true, shows the erase-all button,
            	// relabels this button with the confirm text and turns row delete buttons on; the
            	// second tap reverses all three.
            	editFlag = !editFlag;
            	if (editFlag)
            	{
	        		eraseAllHistory.setVisibility(View.VISIBLE);
	        		editButton.setText(R.string.History_Edit_Confirm);
	        		adapter.showDelete(true);
            	}
            	else
            	{
	        		eraseAllHistory.setVisibility(View.INVISIBLE);
	        		editButton.setText(R.string.History_Edit);
	        		adapter.showDelete(false);
            	}
        		// The rows are rebuilt through getView so each picks up the new delete-button
        		// visibility.
        		adapter.notifyDataSetChanged();
        		adapter.notifyDataSetInvalidated();
            	
        		// The back menu is hidden during edit mode, in step with the options menu being
        		// suppressed.
        		backmenu.setMenuVisibilty(!editFlag);
        		
        		
            	// invalidateOptionsMenu needs Honeycomb or later; it makes onCreateOptionsMenu run
            	// again, and that now returns !editFlag.
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            		invalidateOptionsMenu();
            }
        });
    }
    
    private void showAlert( String message )
    {
        AlertDialog.Builder alert = new AlertDialog.Builder( HistoryActivity.this );
        alert.setTitle( getResources().getString( R.string.app_name ));
        alert.setMessage( message );
        alert.setIcon( R.drawable.ic_dialog );
        
        alert.setPositiveButton( R.string.Yes, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int whichButton )
            {
            	LongTask<Void> dbDeleter = new LongTask<Void>(HistoryActivity.this) {
            		// size is read before clear so the two counts can be compared in onSuccess.
            		private int size;
            		private int deleteCount;

					@Override
					protected void doTask() throws Exception {
	                    final Table<Session> table = application.sessionBuilder.getSessions();
	                    size = table.size();
	                    deleteCount = table.clear();
					}
            		
            		protected void onSuccess(Void result) {
	                    String mssg;
	                    
	                    // Equal counts mean every row went; for example, size 5 with deleteCount 3
	                    // shows the failure text formatted with 3 and 5.
	                    if (size == deleteCount)
	                    {
	                        mssg = String.format(getString(R.string.delete_success), deleteCount);
	                    }
	                    else
	                    {
	                        mssg = String.format(getString(R.string.delete_failed), deleteCount, size);
	                    }
	                    
	                    AlertDialog.Builder alert = new AlertDialog.Builder( HistoryActivity.this );
	                    alert.setTitle( getResources().getString( R.string.app_name ));
	                    alert.setMessage( mssg );
	                    alert.setIcon( R.drawable.ic_dialog );
	                    alert.setNeutralButton( getString( R.string.OK ), null );
	                    alert.show();
	                    
	            		// Redraws the list after the table was cleared.
	            		adapter.notifyDataSetChanged();
	            		adapter.notifyDataSetInvalidated();
            		}
            	};
            	
            	dbDeleter.execute();
            }
        });
        
        alert.setNegativeButton( R.string.No, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });
        
        // Any exception from show is ignored, so a dialog that cannot be shown does not end the
        // screen.
        try
        {
            alert.show();
        } catch( Exception ex ){}
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        //Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.history_menu, menu );
        // Returning false while editing keeps the menu from being shown.
        return !editFlag;
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean handled = true;
        Intent intent;
        switch( item.getItemId() )
        {
            // The home item is consumed with no action, since handled stays true.
            case android.R.id.home:
            	break;
            case R.id.Settings:
                intent = new Intent( this, SettingsActivity.class );
                intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                startActivity( intent );
                finish();
                break;
            case R.id.Help:
                intent = new Intent( this, Help.class );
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
                handled = super.onOptionsItemSelected( item );
                break;
        }
        return handled;
    }
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The summary class is looked up by name through Global. The tapped row's session ID goes
		// in as an extra so that screen knows which session to show.
		Intent summary = new Intent( this, Global.getActivityClass("SummaryActivity") );
        summary.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
        summary.putExtra(SummaryActivity.INTENT_KEY_SESSION_ID, ((HistoryListAdapter) l.getAdapter()).getItem(position).getID());
        startActivity( summary );
	}
}
