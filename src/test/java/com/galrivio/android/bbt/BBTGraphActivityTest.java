/*
 * Tests the graph screen both as opened from the diary's graph menu item and when started directly
 * with a date extra. RecordingCanvas turns drawing calls into lists of strings and colours, so one
 * onDraw pass can be compared as text. The view is laid out by hand at a fixed size, making the
 * expected pixel positions exact. Rows are seeded with the diary test's shared helpers.
 */
package com.galrivio.android.bbt;

import static com.galrivio.android.bbt.BBTDiaryActivityTest.OPT_GRAPH;
import static com.galrivio.android.bbt.BBTDiaryActivityTest.YMD;
import static com.galrivio.android.bbt.BBTDiaryActivityTest.day;
import static com.galrivio.android.bbt.BBTDiaryActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BBTGraphActivityTest {

	/** Records the plotted points and the date labels, in any graphics mode. */
	static class RecordingCanvas extends Canvas {
		/**
		 * Coordinates are truncated to whole pixels as "x,y", so fractional positions still
		 * compare exactly.
		 */
		final List<String> points = new ArrayList<String>();
		final List<String> texts = new ArrayList<String>();
		/**
		 * Holds one colour per drawText call, in the same order as texts.
		 */
		final List<Integer> colors = new ArrayList<Integer>();

		@Override
		public void drawPoint(float x, float y, Paint paint) {
			points.add((int) x + "," + (int) y);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			colors.add(paint.getColor());
		}
	}

	private static BBTGraphActivity start(Intent intent) {
		return Robolectric.buildActivity(BBTGraphActivity.class, intent).setup().get();
	}

	/**
	 * Takes the first child of the first child of the content frame and lays it out at 480 px wide
	 * and the given height.
	 */
	private static BBTGraphView graph(BBTGraphActivity activity, int height) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		BBTGraphView view = (BBTGraphView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		view.layout(0, 0, 480, height);
		return view;
	}

	@Test
	public void graphMenuDrawsFortyDaysEndingAtTheNewestRow() {
		store(day(0, YMD), "36.50", "");
		store(day(-2, YMD), "36.20", "");
		// A row forty days back falls outside the forty days that end at today, so only two points
		// are expected.
		store(day(-40, YMD), "37.00", "");
		BBTDiaryActivity diary = Robolectric.buildActivity(BBTDiaryActivity.class).setup().get();
		shadowOf(diary).clickMenuItem(OPT_GRAPH);
		Intent started = shadowOf(diary).getNextStartedActivity();
		assertEquals(BBTGraphActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(day(0, YMD), started.getStringExtra(BBTGraphActivity.START_DATE));

		RecordingCanvas canvas = new RecordingCanvas();
		graph(start(started), 800).onDraw(canvas);
		// At 480 x 800: startX 48 and 16 px a tenth of a degree, so the 36.5 line is at x 256 and
		// the 36.2 line at 208; rows are 18 px high from y 60, a point in the middle of its row.
		List<String> expected = new ArrayList<String>();
		// Day -2 is row 37 of 0 to 39: 60 + 37 * 18 + 9 = 735, and today is row 39, giving 771; 48
		// + 10 * 16 = 208 puts 35.2 at startX.
		expected.add("208,735");
		expected.add("256,771");
		assertEquals(expected, canvas.points);

		int red = RuntimeEnvironment.getApplication().getResources().getColor(R.color.text_color_red);
		assertEquals(40, canvas.texts.size());
		// The first label is the oldest day, 39 days back, and each label is red exactly when its
		// day is a Sunday.
		assertEquals(day(-39, "%1$tm/%1$td"), canvas.texts.get(0));
		for (int i = 0; i < 40; i++) {
			GregorianCalendar c = new GregorianCalendar();
			c.add(GregorianCalendar.DATE, i - 39);
			boolean sunday = c.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SUNDAY;
			assertEquals(sunday, canvas.colors.get(i) == red);
		}

		// With no START_DATE extra the view is expected to end at today's key, which here is also
		// the newest stored date.
		assertEquals(day(0, YMD), graph(start(new Intent()), 800).getBaseDate());
	}

	@Test
	public void menuMovesAMonthAndVerticalSwipesMoveDays() {
		Intent intent = new Intent().putExtra(BBTGraphActivity.START_DATE, "20260131");
		BBTGraphActivity activity = start(intent);
		BBTGraphView view = graph(activity, 900);

		// Next from the last day of a 31-day month lands on the last day of the shorter month that
		// follows, and Previous keeps that day number instead of restoring the earlier one.
		shadowOf(activity).clickMenuItem(BBTGraphActivity.OPT_NEXT);
		assertEquals("20260228", view.getBaseDate());
		shadowOf(activity).clickMenuItem(BBTGraphActivity.OPT_PREV);
		assertEquals("20260128", view.getBaseDate());

		// A third of the height (300 px) or more moves all 40 days; upward is forward.
		swipe(view, 600, 100, 100);
		// Forty days from the base crosses all of February's 28 days into March.
		assertEquals("20260309", view.getBaseDate());
		// 150 px downward is half of that: 20 days back.
		swipe(view, 100, 250, 100);
		assertEquals("20260217", view.getBaseDate());
		// More horizontal than vertical: no move.
		swipe(view, 100, 150, 300);
		assertEquals("20260217", view.getBaseDate());
	}

	/**
	 * The down event is always at x 100, so toX sets the horizontal travel that is weighed against
	 * the vertical one.
	 */
	private static void swipe(BBTGraphView view, float fromY, float toY, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}
}
