/*
 * Robolectric tests that drive the diary list screen through its real widgets and check the
 * results on screen and in the content provider. Rows are read only after the main looper is
 * idled, and every edit goes through the dialog that a long press opens. A test that stores rows
 * before looking calls start again, so the rebuilt activity reads them. The static day and store
 * helpers and the OPT_GRAPH and YMD constants are package-visible because the graph test imports
 * them, so a change to them affects both test classes.
 */
package com.galrivio.android.bbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrivio.android.bbt.model.BBTDiaryDBManager.BBTDiaryDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;

// Tall enough that all ten rows are on screen.
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner.class)
public class BBTDiaryActivityTest {

	// The options menu ids that BBTDiaryActivity adds.
	private static final int OPT_PREV = 10;
	private static final int OPT_NEXT = 11;
	static final int OPT_GRAPH = 12;
	// The database's date key and the row's date label.
	static final String YMD = "%1$tY%1$tm%1$td";
	private static final String LABEL = "%1$tY/%1$tm/%1$td";

	private BBTDiaryActivity activity;
	private ListView list;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(BBTDiaryActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list);
	}

	/**
	 * Returns today moved by offset days in the given pattern: offset -1 with YMD gives yesterday
	 * as eight digits, year then month then day, and with LABEL the same day with slashes.
	 */
	static String day(int offset, String format) {
		GregorianCalendar c = new GregorianCalendar();
		c.add(GregorianCalendar.DATE, offset);
		return String.format(format, c);
	}

	/**
	 * Inserts through the application's content resolver rather than an activity's, so it works
	 * before any activity exists; the graph test seeds its rows this way.
	 */
	static void store(String date, String temperature, String note) {
		ContentValues v = new ContentValues();
		v.put("date", date);
		v.put("temperature", temperature);
		v.put("note", note);
		RuntimeEnvironment.getApplication().getContentResolver().insert(BBTDiaryDB.CONTENT_URI, v);
	}

	/**
	 * Gives the temperature and note of the first row whose date key matches, or null when there
	 * is none; the finally block closes the cursor even if reading throws.
	 */
	private String[] stored(String date) {
		Cursor c = activity.getContentResolver().query(BBTDiaryDB.CONTENT_URI,
				new String[] {"temperature", "note"}, "date = ?", new String[] {date}, null);
		try {
			return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1)} : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Idling first lets pending list refreshes and layout run before children are read. getChildAt
	 * counts visible children, which match adapter positions only because the list is unscrolled
	 * and all ten rows fit on the tall screen.
	 */
	private View row(int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	/**
	 * Relies on a long click opening the edit dialog; whatever dialog was shown most recently is
	 * returned.
	 */
	private Dialog longPress(int position) {
		row(position).performLongClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Both fields are set before OK is pressed, so every save writes a temperature and a note
	 * together.
	 */
	private void save(int position, String temperature, String note) {
		Dialog dialog = longPress(position);
		((EditText) dialog.findViewById(R.id.txtTemperature)).setText(temperature);
		((EditText) dialog.findViewById(R.id.txtNote)).setText(note);
		dialog.findViewById(R.id.btnOK).performClick();
	}

	/**
	 * Only the down and up events are sent, 100 ms apart and with no moves in between, so the
	 * gesture handling sees just the two end points.
	 */
	private void swipe(float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void opensTenDaysNewestFirstWithStoredValuesAndRedSundays() {
		store(day(-1, YMD), "36.40", "cold");
		// The activity built in @Before read the database before this row existed, so it is built
		// again.
		start();

		assertEquals(10, list.getAdapter().getCount());
		assertEquals("36.40", text(1, R.id.lblTemp));
		assertEquals("cold", text(1, R.id.lblNote));
		assertEquals("", text(0, R.id.lblTemp));
		String[] weekDays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
		int red = activity.getResources().getColor(R.color.text_color_red);
		int gray = activity.getResources().getColor(R.color.text_color_gray);
		// Row i is expected to be the day i days before today, the newest at the top.
		for (int i = 0; i < 10; i++) {
			GregorianCalendar c = new GregorianCalendar();
			c.add(GregorianCalendar.DATE, -i);
			boolean sunday = c.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SUNDAY;
			assertEquals(String.format(LABEL, c), text(i, R.id.lblDate));
			assertEquals(weekDays[c.get(GregorianCalendar.DAY_OF_WEEK) - 1], text(i, R.id.lblWeekDay));
			TextView date = (TextView) row(i).findViewById(R.id.lblDate);
			TextView weekDay = (TextView) row(i).findViewById(R.id.lblWeekDay);
			assertEquals(sunday ? red : gray, date.getCurrentTextColor());
			assertEquals(sunday ? red : gray, weekDay.getCurrentTextColor());
		}
	}

	@Test
	public void okInsertsThenUpdatesTheDayWithTwoDecimals() {
		String today = day(0, YMD);
		Dialog dialog = longPress(0);
		EditText temp = (EditText) dialog.findViewById(R.id.txtTemperature);
		assertTrue(dialog.isShowing());
		assertEquals(day(0, LABEL), shadowOf(dialog).getTitle().toString());
		assertTrue(temp.isFocused());
		assertEquals("", temp.getText().toString());

		// "36.5" is expected back as "36.50" both in the row and in the database, and the dialog
		// closes on OK.
		save(0, "36.5", "memo");
		assertFalse(dialog.isShowing());
		assertEquals("36.50", text(0, R.id.lblTemp));
		assertEquals("memo", text(0, R.id.lblNote));
		assertEquals("36.50", stored(today)[0]);

		dialog = longPress(0);
		assertEquals("36.50", ((EditText) dialog.findViewById(R.id.txtTemperature)).getText().toString());
		assertEquals("memo", ((EditText) dialog.findViewById(R.id.txtNote)).getText().toString());
		save(0, "36.7", "later");
		assertEquals("36.70", text(0, R.id.lblTemp));
		assertEquals("later", stored(today)[1]);
		// A single row after two saves shows the second OK updated the day's row instead of adding
		// another.
		Cursor all = activity.getContentResolver().query(BBTDiaryDB.CONTENT_URI, null, null, null, null);
		assertEquals(1, all.getCount());
		all.close();
	}

	@Test
	public void savingLeavesNoClosedCursorForARestartToRequery() {
		// Managed cursors must still be open after the list refreshes from a save.
		save(0, "36.5", "");
		for (Cursor c : shadowOf(activity).getManagedCursors()) {
			assertFalse(c.isClosed());
		}
	}

	@Test
	public void badTemperatureKeepsTheNoteAloneOrDeletesTheDay() {
		String today = day(0, YMD);
		save(0, "36.4", "first");
		// An unparseable temperature keeps the note but leaves the temperature empty in the
		// database and in the row.
		save(0, "abc", "only note");
		assertEquals("", stored(today)[0]);
		assertEquals("only note", stored(today)[1]);
		assertEquals("", text(0, R.id.lblTemp));

		// A temperature of 100 is refused like "abc", and with a note of only a space nothing is
		// left to keep, so the whole row is expected to be gone.
		save(0, "100", " ");
		assertEquals(null, stored(today));
		assertEquals("", text(0, R.id.lblNote));
	}

	@Test
	public void deleteRemovesTheDayAndIsHiddenOnAnEmptyRow() {
		save(0, "36.6", "");
		Dialog dialog = longPress(0);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnDEL).getVisibility());
		// Deleting through the dialog removes the row from the database and clears the temperature
		// on screen.
		dialog.findViewById(R.id.btnDEL).performClick();
		assertEquals(null, stored(day(0, YMD)));
		assertEquals("", text(0, R.id.lblTemp));

		dialog = longPress(0);
		// INVISIBLE rather than GONE: the button keeps its space in the layout but is hidden once
		// the day has no row.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnDEL).getVisibility());
	}

	@Test
	public void cancelStoresNothing() {
		Dialog dialog = longPress(0);
		((EditText) dialog.findViewById(R.id.txtTemperature)).setText("36.5");
		// Text typed before Cancel must reach neither the database nor the list.
		dialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(null, stored(day(0, YMD)));
		assertEquals("", text(0, R.id.lblTemp));
	}

	@Test
	public void menuAndHorizontalSwipesPageTenDays() {
		shadowOf(activity).clickMenuItem(OPT_PREV);
		assertEquals(day(-10, LABEL), text(0, R.id.lblDate));
		shadowOf(activity).clickMenuItem(OPT_NEXT);
		assertEquals(day(0, LABEL), text(0, R.id.lblDate));

		// Leftward travel of 250 against vertical drift of 20 counts as a swipe and pages ten days
		// forward; rightward travel pages back.
		swipe(300, 100, 50, 120);
		assertEquals(day(10, LABEL), text(0, R.id.lblDate));
		swipe(50, 100, 300, 120);
		assertEquals(day(0, LABEL), text(0, R.id.lblDate));
		// Horizontal travel of 150 against vertical 60 does not beat it by more than 100.
		swipe(300, 100, 150, 160);
		assertEquals(day(0, LABEL), text(0, R.id.lblDate));
	}

	@Test
	public void dialogFocusShowsTheKeyboardForTheTemperature() {
		Dialog dialog = longPress(0);
		// The keyboard request is expected to be posted once the dialog window gains focus, so the
		// looper is idled before checking.
		dialog.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
	}
}
