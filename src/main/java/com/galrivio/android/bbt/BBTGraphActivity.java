/*
 * Shows a full-screen temperature graph starting at a YYYYMMDD date taken from the intent extra,
 * or today if the extra is missing. The date is parsed into a calendar and handed as a string to a
 * BBTGraphView, which is placed inside a vertical layout. The previous and next menu items move
 * the view's base date by one month and redraw it.
 */
package com.galrivio.android.bbt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.GregorianCalendar;

public class BBTGraphActivity extends Activity {

	/**
	 * Must match the extra key BBTDiaryActivity uses to send the start date.
	 */
	static final String START_DATE = "start_date";
	static final int OPT_PREV = 10;
	static final int OPT_NEXT = 11;
	static final int RESULT_CANCEL = 0;
	Context mcontext;
	private LinearLayout lLayout1;
	private BBTGraphView graphView;
	Thread thread;
	private GregorianCalendar cal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Contextの設定
        mcontext = this.getApplicationContext();

		Intent i = getIntent();
		Bundle b = i.getExtras();
		cal = new GregorianCalendar();
		// Today's date, used when the intent has no extras or no value for the start date key.
		String date = String.format("%1$tY%1$tm%1$td", cal);
		if(b != null) {
			date = b.getString(START_DATE);
		}
		if (date == null) {
			date = String.format("%1$tY%1$tm%1$td", cal);
		}

		// Expects YYYYMMDD: characters 0–3 are the year, 4–5 the month and 6 onward the day.
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6));
		
		// Calendar months start at zero, so the parsed month is reduced by one.
		cal = new GregorianCalendar(year, month-1, day);
		lLayout1 = new LinearLayout(mcontext);
		
		graphView = new BBTGraphView(
				getApplicationContext(),
				date
		);
		
		lLayout1.setOrientation(LinearLayout.VERTICAL);
		lLayout1.addView(graphView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT));
        setContentView(lLayout1);
	}


	/* (非 Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, OPT_PREV, 0, R.string.btn_prev);
		menu.add(0, OPT_NEXT, 0, R.string.btn_next);
		menu.findItem(OPT_NEXT).setChecked(true);
		menu.findItem(OPT_PREV).setChecked(true);
		return true;
	}


	/* (非 Javadoc)
	 * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()){
		case OPT_PREV:
			setStartDate(-1);
			break;
		case OPT_NEXT:
			setStartDate(1);
			break;
		}
		// The selection has already been handled in the switch above, whatever this returns.
		return false;
	}

	// 基準日を月単位で移動して再描画
	private void setStartDate(int moveDate) {
		// Starts from the view's current base date, not from cal, so each step builds on what the
		// view shows.
		String date = graphView.getBaseDate();

		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6));
		
		cal = new GregorianCalendar(year, month-1, day);
		// GregorianCalendar clamps the day to the length of the target month, so day 31 moved into
		// a 30-day month becomes day 30.
		cal.add(GregorianCalendar.MONTH, moveDate);
		graphView.setBaseDate(String.format("%1$tY%1$tm%1$td", cal));
		// Asks for a redraw so the graph shows the new base date.
		graphView.invalidate();
	}
}
