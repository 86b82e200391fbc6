package com.obtarex.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.pelnotia.error_report.ErrorReport;
import com.lanneren.qs.R;

/**
 * A generic task with progress default on easy usage for longrunning processes.
 * Users of this class should override the method doTask() and call setResult() 
 * to create Long tasks. 
 * Note that any showDialog mechanism can be used while using this function.
 * @param <ReturnType>
 */
public abstract class LongTask<ReturnType>  extends AsyncTask<Void, Integer, ReturnType> implements DialogInterface.OnCancelListener
{
	protected Context context;
	private ProgressDialog dialog;   
	private Exception exception;
	
	/** Settings for this LongTask */
	private TaskSettings settings;
	
	private ReturnType result;
	/**
	 * Creates a default LongTask. Its default title will be "Loading" and
	 * the default body will be "Please Wait...". Error alerts are titled 
	 * as "Error".
	 * @param context
	 */
	public LongTask( Context context ) 
	{
		this.context = context;
		settings = new TaskSettings();
	}
	
	
	public LongTask(Activity context, int dialogId)
	{
		this.context = context;
		// The activity must be able to create the dialog for dialogId itself, because only
		// showDialog and dismissDialog are called here.
		settings = new TaskSettings();
		settings.fromActivity = true;
		settings.dialogId = dialogId;
	}
	/**
	 * Creates the LongTask with customized settings.
	 * @param context
	 * @param settings
	 */
	public LongTask(Context context, TaskSettings settings)
	{
		this.context = context;
		this.settings = settings;
	}
	/**
	 * Lets your change the settings of the task after initial creation.
	 * @param settings Settings of this task to use from now onwards.
	 */
	public void setTaskSettings(TaskSettings settings)
	{
		this.settings = settings;
	}
	
	/**
	 * Shows either the activity's own dialog for dialogId or a standalone ProgressDialog. If
	 * showing fails, dialog stays null and onPostExecute skips dismissing it.
	 */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		try
		{
			if(settings.progress)
			{
				if(settings.fromActivity)
				{
					//If we're using a dialog from an activity, we need to perform its dialog lifecycle
					Activity activity = (Activity)context;
					// dismissDialog throws when the id was never shown, which is expected on the
					// first run.
					try {
						//Clear current version of dialog if there is one
						activity.dismissDialog(settings.dialogId);
					}catch(Exception e ){}
					
					activity.showDialog(settings.dialogId);
				}
				else
				{
					dialog = ProgressDialog.show(context,
							settings.progressTitle, settings.progressBody, true,settings.cancelable);
					// onCancel does nothing, so cancelling only closes the dialog. The task keeps
					// running and onSuccess or onError still follows.
					dialog.setOnCancelListener(this);
				}
			}
		}
		catch(Exception e)
		{
			dialog = null;
		}
	}
	@Override
	protected ReturnType doInBackground(Void... params) 
	{
		// Runs off the UI thread. It returns whatever setResult stored, which is null if setResult
		// was never called. A thrown exception yields null and is recorded for onPostExecute.
		try
		{
			doTask();
			return result;
		}
		catch(Exception e)
		{
			setException(e);
		}
		return null;
	}
	
	/**
	 * Override this method to do your task
	 * @throws Exception If anything bad occurs
	 */
	protected abstract void doTask() throws Exception;
	
	
	/**
	 * Sets an exception as a result from the task.
	 * Will also send an error report.
	 * @param e The exception
	 */
	protected void setException(Exception e )
	{
		// The report is sent from whichever thread calls this, normally the background thread.
		ErrorReport.sendErrorReport(context, e);
		this.exception = e;
	}
	/**
	 * Sets the successful result from the long task.
	 * @param result
	 */
	protected void setResult( ReturnType result )
	{
		this.result = result;
	}
	@Override
	protected void onPostExecute(ReturnType result) 
	{
		// Dismissal failures are swallowed, so a missing or already closed dialog never blocks the
		// callback below.
		if(settings.fromActivity)
		{
			Activity actv = (Activity)context;
			try{
				actv.dismissDialog(settings.dialogId);
			}catch(Exception e ){}
		}
		else
		{
			if(dialog != null)
			{
				try{
					dialog.dismiss();
				} catch (Exception e )
				{
					System.out.println("tried to dismiss progress from long task but failed");
					e.printStackTrace();
				}
			}
		}
		// A recorded exception always wins, even if setResult was called before the failure.
		if(exception == null)
			onSuccess(result);
		else 
			onError(exception);		
	}
	/**
	 * Handle the successful completion of the task and use
	 * the result here. (if one exists)
	 * @param result
	 */
	protected void onSuccess( ReturnType result )
	{
		
	}
	/**
	 * Handle the exception if one occurs.
	 * @param e
	 */
	protected void onError( Exception e )
	{
		// Builds an alert on context, so context must still be able to show windows when the task
		// finishes.
		e.printStackTrace();
		(new AlertDialog.Builder(context))
			.setMessage(context.getString(R.string.error_processing))
			.setTitle(settings.errorTitle)
			.show();
	}
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		
	}
	
}
