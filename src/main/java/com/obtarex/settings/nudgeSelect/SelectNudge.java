/*
 * Lets the user choose one or more nudge sounds from a list. Row 0 is a button that opens the
 * recorder, rows 1 to numNudges are the predefined nudges, and the later rows are .amr recordings
 * in the nudges folder, sorted by path. The choice is kept in selectedNudges as list positions and
 * stored in a shared preference as a comma list, with predefined nudges written as their index and
 * recordings as their file name. updateSelected reads that list back, and updatePref writes it.
 * Clicking a row toggles it and plays a preview. In edit mode, recordings show a delete button.
 */
package com.obtarex.settings.nudgeSelect;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneren.qs.R;
import com.obtarex.ObtaRexApplication;
import com.obtarex.buttons.BackMenuLayout;
import com.obtarex.entities.Nudges;
import com.obtarex.nudgerecorder.SoundRecorder;
import com.obtarex.util.Logging;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SelectNudge extends ListActivity implements MediaPlayer.OnCompletionListener{
	private static final String TAG = "SelectNudge";
	private MediaPlayer mp;
	public static final String FILE_NAME = "FileName";
	/**
	 * Ends with "/" so that a file name can be appended directly.
	 */
	private final String MEDIA_PATH = ObtaRexApplication.getNudgesDir()+"/";
	String Key;
	SharedPreferences sp;

	/**
	 * Must stay in step with nudgeList: a deleted row must be removed from both.
	 */
	private List<String> mNudgeNames = new ArrayList<String>();
	/**
	 * Static, so it holds the list view of the instance that was created last.
	 */
	public static ListView listview;
	/**
	 * Holds list positions, not predefined indexes; a position above numNudges is a recording.
	 */
	private List<Integer> selectedNudges = new ArrayList<Integer>();
	boolean SelectedFlag;
	CheckedTextView ctv;
	Resources res;
	NudgesAdapter adapter;
	/**
	 * The last position that holds a predefined nudge; positions above it are recordings.
	 */
	private int numNudges;
	Nudges clickedNudge;
	boolean editFlag;
	Button editButton;
	ArrayList<Nudges> nudgeList;  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		res = getResources();
		Key= res.getString(R.string.Settings_selected_sound_key);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.activity_songlist);

		sp = PreferenceManager.getDefaultSharedPreferences(ObtaRexApplication.instance);

		editButton = (Button)findViewById(R.id.Nudge_Edit_All);

		// One player serves all previews and is reset before each one.
		mp = new MediaPlayer();

		BackMenuLayout backmenu = (BackMenuLayout) findViewById(R.id.back_menu);
		backmenu.init(this, true, false);    		

		DefaultNudges defaultNudges = DefaultNudges.getInstance(this);
		numNudges = defaultNudges.getNudgesCount();

		editButton.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{	
				// Redrawing is what shows or hides the delete buttons and turns the new-nudge
				// button off or on.
				editFlag = !editFlag;
				if(editFlag){
					editButton.setText(R.string.History_Edit_Confirm);
				}
				else{

					editButton.setText(R.string.History_Edit);
				}

				adapter.notifyDataSetChanged();

			}
		});	

		editFlag = false;
		listview = getListView();
		nudgeList= new ArrayList<Nudges>();
		// This must run before the adapter is created, because the adapter wraps nudgeList.
		updateSongList();
		
		// The adapter wraps nudgeList itself, so adapter.clear and adapter.remove change that
		// list.
		adapter = new NudgesAdapter(this,R.layout.icon_detail_list_item,nudgeList);

		setListAdapter(adapter);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		updateSelected();

		// The setting uses a 0–10 scale and defaults to 3. For example, with a max of 15: 3*15/10
		// + 0.5 = 5.0, and the cast gives 5; the 0.5 rounds to the nearest step.
		float sound = sp.getFloat(getString(R.string.Settings_nudge_volume_key), 3);
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Logging.d(TAG,"max volume = "+ maxVolume);
		sound = (sound*maxVolume)/10f+.5f;

		// Keeps a setting above 10 from going past the stream maximum.
		if(sound > maxVolume)
		{
			sound = maxVolume;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)sound, 0);
	}


	@Override
	public void onBackPressed()
	{
		// Leaving is blocked while edit mode is on, and a toast is shown instead.
		if(editFlag)
		{
			Toast toast = Toast.makeText(this, R.string.History_Back_Toast, Toast.LENGTH_SHORT);
			toast.show(); 
		}
		else
		{
			super.onBackPressed();
		}
	}

	public void updateSelected() 
	{
		selectedNudges.clear();
		// The default "0" selects the first predefined nudge. For example, "2,voice1.amr" selects
		// row 3, and then the row of the recording named voice1.
		String values[] = sp.getString(Key, "0").split(",");
		for ( String value : values ) {
			try {
				int num = Integer.parseInt(value, 10);


				// Stored index 0 is the first predefined nudge; list position 0 is the "new nudge" row
				if(num+1 >= adapter.getCount()){
					// An index past the list end stops the loop, so any values after it are
					// skipped too.
					return;
				}

				adapter.getItem(num+1).setSelected(true);
				selectedNudges.add(( num + 1));
			} catch (NumberFormatException nfe) {

				// amr name in Preferences
				String name = value.split("\\.")[0];

				// A non-numeric value is matched only against recording rows, ignoring case, and
				// the first match wins.
				for ( int i = numNudges + 1 ; i < adapter.getCount() ; i++ ) {

					if ( adapter.getItem(i).getName().equalsIgnoreCase(name)) {

						adapter.getItem(i).setSelected(true);
						selectedNudges.add(i);
						break;
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	
	/**
	 * This appends without clearing, so callers must clear nudgeList and mNudgeNames first. mNudgeNames
	 * has no entry for the placeholder, so a row's name is at position-1.
	 */
	public void updateSongList () { 
		
		//To assign the first item to null
		nudgeList.add(null);
		
		// Each predefined nudge adds a name and a row, so the name for row p is at p-1.
		List<Nudges> preNudges = DefaultNudges.getInstance(this).getPredefinedNudges(); //Fetch the predefined nudges
		for(Nudges nudge: preNudges){
			mNudgeNames.add(nudge.getName());
			nudgeList.add(nudge);
		}

		//getting the recorded sound files
		File[] files = getExtraNudges();

		MediaPlayer mpl = new MediaPlayer();         
		Nudges tempNudge = new Nudges();

		//Add the recorded files to the end of the list
		if(files!=null)
		{
			for (File file : files) 
			{
				int duration = 0;
				tempNudge = new Nudges();
				try 
				{
					// reset lets one player be used for every file. If prepare fails, the error is
					// logged and the row is still added.
					mpl.reset();
					mpl.setDataSource(MEDIA_PATH+file.getName());
					mpl.prepare();					
				}
				catch (Exception e) 
				{
					Logging.e(getString(R.string.app_name), e.getMessage());
				}

				duration = mpl.getDuration();
				// For example, 125000 ms gives sec = 125 % 60 = 5, min = 2 and hrs = 0, so the
				// text is " 2 <minutes> 5 <seconds>"; zero parts stay empty.
				int sec = (duration / 1000) % 60;
				int min = (duration / 1000 / 60) ;            
				int hrs = (duration / 1000 / 60 / 60);

				String seconds = "";
				String Minutes = "";
				String Hours = "";

				if(hrs!=0)
					Hours = hrs+" "+getResources().getString(R.string.Summary_hours);

				if(min!=0)
					Minutes = min+" "+getResources().getString(R.string.Summary_minutes);

				if(sec!=0)
					seconds = sec +" "+getResources().getString(R.string.Summary_seconds);

				// The name is the text before the first dot, and the same name goes to
				// mNudgeNames.
				tempNudge.setName(file.getName().split("\\.")[0]);
				mNudgeNames.add(file.getName().split("\\.")[0]);
				tempNudge.setDuration(Hours+" "+Minutes+" "+seconds);
				nudgeList.add(tempNudge);
			}
			mpl.release();
			
		}
		
	}

	public File[] getExtraNudges() 
	{
		File home = new File(MEDIA_PATH);
		File[] files = home.listFiles(new FileFilter());
		// Files sort by path, and the positions of recording rows follow this order.
		if (files != null && files.length > 0)
			Arrays.sort(files);
		return files;
	}

	/**
	 *  updating the preference to keep track of last selected values
	 **/
	public void updatePref()
	{
		StringBuilder fileNames = new StringBuilder();

		// For example, with numNudges 3 and selection [2,5]: position 2 is written as index 1, and
		// position 5 as mNudgeNames.get(4)+".amr", which gives "1,voice1.amr".
		for (int pos : selectedNudges) {
			if (pos > numNudges) {
				if (fileNames.length() > 0)
					fileNames.append(",");
				fileNames.append(mNudgeNames.get(pos - 1) + ".amr");

			} else {
				if (fileNames.length() > 0)
					fileNames.append(",");
				fileNames.append(pos - 1);
			}
		}

		sp.edit().putString(Key, fileNames.toString()).commit();
	}

	@Override
	protected void onDestroy() 
	{
		// On teardown the player is released and the choice is saved.
		mp.release();
		updatePref();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// The list is rebuilt from scratch. adapter.clear() empties nudgeList, because the adapter holds
		// that list. A new player is needed because it was released when the recorder was opened.
		if(requestCode==ObtaRexApplication.NudgeRec_res)
		{
			mp = new MediaPlayer();
			// The selection is saved by name and read back after the rebuild, because a new
			// recording that sorts in moves the positions of the recordings after it.
			updatePref();
			adapter.clear();
			mNudgeNames.clear();
			updateSongList(); // Updating the list after a song is recorded
			updateSelected();

			// The new recording's position is its index in the sorted listing plus numNudges+1:
			// with 3 predefined nudges, index 1 gives position 5.
			if(resultCode==RESULT_OK && intent.hasExtra(FILE_NAME))
			{

				String fileName = intent.getStringExtra(FILE_NAME);
				File[] files = getExtraNudges();

				if(files!=null)
				{
					for(int i = 0; i <files.length; i++)
					{
						if(files[i].getName().equals(fileName))
						{
							selectedNudges.add(numNudges + i+1);
						}
					}
				}
			}
			// The choice is saved and read back so that each row's selected flag matches the
			// stored list.
			updatePref();
			updateSelected();

			adapter.notifyDataSetChanged();

		}
		else
		{
			super.onActivityResult(requestCode, resultCode, intent);
		}

	}

	class NudgesAdapter extends ArrayAdapter<Nudges> implements View.OnClickListener
	{
		public NudgesAdapter(Context context, int textViewResourceId,List<Nudges> list) 
		{
			super(context, textViewResourceId, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Each row is inflated new, without reusing convertView, so a delete button never
			// carries a tag from another row.
			Nudges nudges = adapter.getItem(position);
			LayoutInflater inflater = getLayoutInflater();

			if (nudges==null) 
			{
				convertView = inflater.inflate(R.layout.new_nudge_item, null);
				Button button = (Button) convertView.findViewById(R.id.createNewNudge);
				button.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick( View v )
					{
						// The preview player is released while the recorder runs; onActivityResult
						// makes a new one.
						startActivityForResult(new Intent(SelectNudge.this, SoundRecorder.class),ObtaRexApplication.NudgeRec_res);
						mp.release();
					}});
				
				// Recording is turned off while rows are being edited.
				button.setEnabled(!editFlag);
			}
			else
			{
				convertView = inflater.inflate(R.layout.icon_detail_list_item, null);

				String sr = nudges.getName();
				// Only the displayed text is capitalized; the stored name is unchanged.
				sr = sr.substring(0,1).toUpperCase(Locale.US)+sr.substring(1);

				TextView text1;
				TextView text2;		

				text1 = ((TextView) convertView.findViewById(R.id.text1));
				text1.setText(sr);
				text2 = ((TextView) convertView.findViewById(R.id.text2));
				text2.setText((nudges.getDuration()));


				CheckedTextView ctv = (CheckedTextView) convertView.findViewById(R.id.songCB);
				ctv.setChecked(nudges.isSelected());

				Button delButton = (Button)convertView.findViewById(R.id.Song_Del);
				// Only recording rows can be deleted. The tag stores the position as a string, and
				// onClick parses it back.
				if(editFlag && position > numNudges)
				{
					delButton.setVisibility(View.VISIBLE);
					if(delButton.getTag()==null)
					{
						delButton.setOnClickListener(this);
						delButton.setTag(position+"");
					}
				}

				else
				{
					delButton.setVisibility(View.GONE);
				}

				convertView.setOnClickListener(new RowClickListener(position));
			}

			return convertView;
		}

		@Override
		public void onClick(View v) 
		{
			final int itemNum = Integer.parseInt((String)v.getTag());

			//Animation
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(1);
			anim.setDuration(500);
			anim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) 
				{
					// Create a file object, specifying the path of the file to delete
					File file2Del = new File (MEDIA_PATH+mNudgeNames.get(itemNum-1)+".amr");

					// Delete the file
					try
					{
						file2Del.delete();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// Delete the row
					adapter.remove(adapter.getItem(itemNum));

					// Passing an Integer calls remove(Object), so the entry equal to itemNum is
					// removed, not the entry at that index.
					selectedNudges.remove(new Integer(itemNum));
					// The rows after the deleted one move up by one, and so do their positions.
					for (int i = 0; i < selectedNudges.size(); i++)
						if (selectedNudges.get(i) > itemNum)
							selectedNudges.set(i, selectedNudges.get(i) - 1);

					// If no choice is left, the first predefined nudge, row 1, becomes the
					// selection.
					if(selectedNudges.size() == 0)
					{
						//If nothing selected select the first item
						adapter.getItem(1).setSelected(true);
						selectedNudges.add(1);
					}

					// Deleting the Selection from mNudgeNames list
					mNudgeNames.remove(itemNum-1);
					adapter.notifyDataSetChanged();
				}
			});

			v.startAnimation(anim);

		}	
	}

	// Row click listener for NudgesAdapter
	private class RowClickListener implements View.OnClickListener 
	{
		private int mPosition;

		RowClickListener(int position) 
		{
			mPosition = position;
		}

		@Override
		public void onClick(View v)
		{
			try
			{
				boolean isLast = false;
				// The clicked nudge is kept in a field; the placeholder row has its own view and
				// never gets this listener.
				clickedNudge = adapter.getItem(mPosition);
				setSelection(mPosition);

				if(!clickedNudge.isSelected()){ // if item was not selected already

					// This check keeps a position from being added twice.
					if (!selectedNudges.contains(new Integer(mPosition))) {
						selectedNudges.add(mPosition);
					}

					// Playing the selected file
					if ( !editFlag ) { // Play only in view mode not in editmode

						// Same value as the field; the check sends predefined rows to assets and
						// later rows to files.
						int numNudges = DefaultNudges.getInstance(SelectNudge.this).getNudgesCount();
						if(mPosition <= numNudges) {
							// Row p maps to predefined entry p-1 and plays from the app assets.
							Nudges nudge = DefaultNudges.getInstance(SelectNudge.this).getPredefinedNudges().get(mPosition - 1);
							AssetFileDescriptor afd = getAssets().openFd(nudge.getFileName());
							mp.reset();
							mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
							mp.prepare();
							mp.start();
						} else {
							mp.reset();
							mp.setDataSource(MEDIA_PATH+mNudgeNames.get(mPosition-1)+".amr");
							mp.prepare();
							// The completion listener only logs.
							mp.setOnCompletionListener(SelectNudge.this);
							mp.start();
						}
					}
				}else{
					Integer pos = new Integer(mPosition);
					//If already selected , deselect it. (Not applicable if this the only selected item)
					if(selectedNudges.contains(pos)){

						// This removes every copy but stops at one, so the only selected item
						// stays.
						while(selectedNudges.size() > 1 && selectedNudges.contains(pos))
						{
							selectedNudges.remove(pos);
						}

					}
				}

				// Checking for the condition if only 1 item is selected and is last selected
				if(clickedNudge.isSelected() && selectedNudges.size() == 1 && selectedNudges.get(0) == mPosition){
					isLast = true;
				}

				if(!isLast)
				{	
					// Otherwise the flag is flipped, so it matches the add or the remove above.
					clickedNudge.setSelected(!clickedNudge.isSelected());
				}

			}
			catch(Exception e)
			{
				// Errors such as a failed prepare are printed; the list is still redrawn and the
				// choice saved below.
				e.printStackTrace();
			}

			adapter.notifyDataSetChanged();
			updatePref();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logging.d(TAG, "Playback finished");
	}
}
