/*
 * Feeds a list of session summary rows: each row pairs a string resource label from the adapter's
 * items with a reflected field of the session's SummaryInfo at the same index, so both lists must
 * keep the same length and order. The constructor trims rows before any view is built. getView
 * then reads the field value and formats it. It fills either a plain line layout or, for the snore
 * score, a seek bar layout.
 */
package com.obtarex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.lorrizo.db.datatypes.SummaryInfo;
import com.pelnotia.lorrizo.position_handle.Position;
import com.lanneren.qs.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SummaryListAdapter extends ArrayAdapter<Integer> {

    private final ArrayList<Field> values;
    private final SummaryInfo summaryInfo;
    private final Session session;

    public SummaryListAdapter(Context context, int textViewResourceId, ArrayList<Integer> objects, ArrayList<Field> values, Session session)
    {
        super(context, textViewResourceId, objects);
        this.values = values;
        this.summaryInfo = session.getSummeryInfo();
        this.session = session;
        // Drop the position-related rows (11..15) when there is no position data to show
        if (objects.size() >= 16 && (!summaryInfo.hasMV || Position.BED.equals(summaryInfo.startPosition) || Position.NONE.equals(summaryInfo.startPosition))
                && objects.get(11) != R.string.Summary_size) {

            // Removing index 11 five times clears indexes 11 to 15, since each removal shifts the
            // later rows down; labels and fields are removed together so they stay paired.
            for (int i=11;i<16;i++) {
                objects.remove(11);
                values.remove(11);
            }
        } 
    }

    public boolean areAllItemsEnabled () {
    	return false;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;
        try
        {
        	Field f = values.get(position);
        	LayoutInflater vi =  (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The snore score row is display-only: its bar spans 0 to 100, cannot be dragged, and
            // its record button is hidden.
            if (f.getName().equals("snoreScore")) {
            	v = vi.inflate(R.layout.list_item_summary_snore_score, null);
            	SeekBar sb = (SeekBar) v.findViewById(R.id.value);
            	sb.setMax(100);
            	sb.setEnabled(false);
            	v.findViewById(R.id.rec_button).setVisibility(View.GONE);
            } else {
                v = vi.inflate(R.layout.list_item_summary_line, null);
            }
        	Integer key = getItem(position);
            ((TextView)v.findViewById(R.id.key)).setText(key.intValue());
            SummaryField sf = f.getAnnotation(SummaryField.class);
            // A SummaryField annotation on the field may supply the format string; without one the
            // value is printed with %s.
            String format = sf==null ? "%s":sf.format();
            String value = String.format(format, f.get(summaryInfo));
            if (f.getName().equals("nudgeCount")) {
                // When the session ran without nudges, the count is replaced by the
                // monitoring-only text.
                if (!summaryInfo.withNudges) {
                    value = getContext().getString(R.string.monitoringonly);
                }
                ((TextView)v.findViewById(R.id.value)).setText(value);
            } else if (f.getName().equals("snoreScore")){
            	int snoreScore = (int) session.getSnoreScore();
            	((SeekBar)v.findViewById(R.id.value)).setProgress(snoreScore);
            	((TextView)v.findViewById(R.id.value_text)).setText(snoreScore+"");
            } else {
               ((TextView)v.findViewById(R.id.value)).setText(value);
            }
        }
        catch (IllegalArgumentException e)
        {
        	e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
        	e.printStackTrace();
        }
        // If reading the field fails, the trace is printed and the view inflated so far is
        // returned with any text already set.
        return v;
    }
}
