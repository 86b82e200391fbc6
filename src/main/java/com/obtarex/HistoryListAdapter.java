/*
 * Binds sessions to list rows. Each row shows start time, length, size on disk, the hasMV and
 * hasSound flags, and an image picked by snore-score band. The constructor hands the rows from
 * getAll(false) to ArrayAdapter and keeps the table for deletes. showDelete only sets a flag; the
 * per-row delete buttons follow it on the next getView, after the owner notifies the adapter.
 */
package com.obtarex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.lorrizo.db.Table;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.lorrizo.db.datatypes.SummaryInfo;
import com.lanneren.qs.R;
import com.lanneren.sessiondata.Utils;

public class HistoryListAdapter extends ArrayAdapter<Session>
{
	/**
	 * Table that per-row delete buttons remove sessions from.
	 */
	private final Table<Session> sessions;
	private boolean showDelete;

	public HistoryListAdapter(Context context, int textViewResourceId, final Table<Session> sessions)
	{
		super(context, textViewResourceId, sessions.getAll(false));
		this.sessions = sessions;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// Only a null convertView inflates a new cell; recycled rows are reused, so every field
		// below is set on each call to overwrite the previous row's values.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.hist_item_cell, null);
		}

		final Session session = getItem(position);

		final SummaryInfo sessionInfo = session.getSummeryInfo();
		final String start = sessionInfo.start;
		final String length = sessionInfo.length;
		final String sizeOnDiskString = Utils.getDiskSizeFormat(session.getSessionDir().getSizeOnDisk());
		
        Button delButton = (Button) v.findViewById(R.id.Hist_Del);
        // GONE takes the button out of the row layout when not editing.
        delButton.setVisibility(this.showDelete ? View.VISIBLE : View.GONE);
        
        // The listener is replaced on each bind so a recycled row acts on the session it now
        // shows.
        delButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Turns the button 90 degrees about its centre over 250 ms.
				Animation anim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setInterpolator(new LinearInterpolator());
				anim.setDuration(250);
				
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation)
					{
						// The session leaves the table as the animation starts; the list is
						// notified only when it ends.
						sessions.remove(session); 
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						notifyDataSetChanged();
					}
				});
				
				v.startAnimation(anim);
			}
		});

        ((TextView) v.findViewById(R.id.start_time)).setText(start);
        ((TextView) v.findViewById(R.id.length_time)).setText(length);
        ((TextView) v.findViewById(R.id.size_on_disk)).setText(sizeOnDiskString);

        if (sessionInfo.hasMV)
        	v.findViewById(R.id.mv).setVisibility(View.VISIBLE);
        else
        	v.findViewById(R.id.mv).setVisibility(View.INVISIBLE);

        if (sessionInfo.hasSound)
            ((ImageView) v.findViewById(R.id.sound)).setImageResource(R.drawable.sound);
        else
            ((ImageView) v.findViewById(R.id.sound)).setImageResource(R.drawable.no_sound);

        double snoreScore = session.getSnoreScore();
        ImageView image = (ImageView) v.findViewById(R.id.snore_score);
        
        // Bands are checked in order and the first match wins, so a boundary such as 20 gets the
        // lower band. Scores up to 100.1 count as severe, and a score below 0 or above 100.1 sets
        // no image.
        if (snoreScore >= 0 && snoreScore <= 20)
            image.setImageResource(R.drawable.mild);
        else if (snoreScore >= 20 && snoreScore <= 40)
            image.setImageResource(R.drawable.mild_mod);
        else if (snoreScore >= 40 && snoreScore <= 60)
            image.setImageResource(R.drawable.mod);
        else if (snoreScore >= 60 && snoreScore <= 80)
            image.setImageResource(R.drawable.mod_severe);
        else if (snoreScore >= 80 && snoreScore <= 100.1)
            image.setImageResource(R.drawable.severe);
        
        return v;
	}
	

	/**
	 * Only stores the flag; the caller must notify the adapter for rows to redraw.
	 */
	public void showDelete(final boolean showDelete) {
		this.showDelete = showDelete;
	}
}
