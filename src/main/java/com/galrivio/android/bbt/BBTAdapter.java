/*
 * Turns each diary entry into a list row by filling the date, weekday, temperature and note text
 * views of a row layout. It reuses a recycled row view when one is given and inflates a new one
 * otherwise. Rows whose weekday equals the Sunday string get red date and weekday text, and every
 * other row gets gray.
 */
package com.galrivio.android.bbt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Reads rows from the same list instance that is passed to the ArrayAdapter superclass, so the
 * positions it is asked for match the list being shown.
 */
public class BBTAdapter extends ArrayAdapter<BBTDiary> {

	private List<BBTDiary> items;
	private LayoutInflater inflater;
	private Context mcontext;

    public BBTAdapter(Context context, int textViewResourceId, List<BBTDiary> items) {
        super(context, textViewResourceId, items);
        mcontext = context;
        this.items = items;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the texts and colors of the entry it showed before, so every
        // field and color below is set again.
        View view = convertView;
        if (view == null) {
        	// Inflated without a parent, so the row layout's own root layout parameters are not
        	// applied against the ListView.
        	view = inflater.inflate(R.layout.list_layout, null);
        }

        BBTDiary item = items.get(position);
        if (item != null) {
	            TextView label = (TextView) view.findViewById(R.id.lblDate);
	            if(label != null) {
	                label.setText( item.getDate() );
	            }
	            label = (TextView) view.findViewById(R.id.lblWeekDay);
	            if(label != null){
	            	label.setText( item.getWeekDay() );
	            }
	            // Compares with the localized Sunday string that BBTDiaryActivity.getWeekDay also
	            // uses to fill this field, so both must come from the same resource.
	            if (item.getWeekDay().equals(mcontext.getResources().getString(R.string.sun))) {
	            	label.setTextColor(mcontext.getResources().getColor(R.color.text_color_red));
	            	label = (TextView) view.findViewById(R.id.lblDate);
	            	label.setTextColor(mcontext.getResources().getColor(R.color.text_color_red));
	            } else {
	            	// The gray branch is needed as well as the red one, because a recycled Sunday
	            	// row would otherwise keep its red text.
	            	label = (TextView) view.findViewById(R.id.lblWeekDay);
	            	label.setTextColor(mcontext.getResources().getColor(R.color.text_color_gray));
	            	label = (TextView) view.findViewById(R.id.lblDate);
	            	label.setTextColor(mcontext.getResources().getColor(R.color.text_color_gray));
	            }
	            label = (TextView) view.findViewById(R.id.lblTemp);
	            if(label != null){
	            	label.setText( item.getTemp() );
        	    }
        	    label = (TextView) view.findViewById(R.id.lblNote);
        	    if(label != null){
        	    	label.setText( item.getNote() );
        	    }
	    }
	    return view;
	}
}
