/*
 * Draws a basal body temperature chart for the 40 days ending at a base date. Temperature runs
 * across the view and days run down it, one row per day. The base date is held in cal, which
 * initialize and setBaseDate fill from a yyyyMMdd string. onDraw steps back 39 days from cal,
 * queries the diary provider once per row, and joins readings on consecutive days into one
 * polyline. onTouchEvent turns a mostly vertical swipe into a shift of the base date, then
 * redraws.
 */
package com.galrivio.android.bbt;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galrivio.android.bbt.model.BBTDiaryDBManager;

import java.util.GregorianCalendar;

/**
 * basal body temperature graph view.
 */
public class BBTGraphView extends View {

	/**
	 * Length in pixels of the tick marks that cross the axes, and the gap between the top line and
	 * the labels above it.
	 */
	static final int GRADE_LEN = 2;
	/**
	 * Temperature at the left axis; onDraw measures each reading in hundredths above this value.
	 */
	static final float START_GRADE = 35.2f;

	/**
	 * Query projection; onDraw reads index 1 as the temperature string.
	 */
	static final String BBTDIARY_COLUMNS[] = {
		"date",			    //0
		"temperature",	    //1
	};

    static final int TEXT_POINT = 12;
    /**
     * The width is split into 10 parts: one part is the left margin and two parts are the total
     * horizontal margin.
     */
    static final int X_PARTITON = 10;
    /**
     * The height is split into 20 parts: 1.5 parts form the top margin and two parts the total
     * vertical margin.
     */
    static final int Y_PARTITON = 20;

    /**
     * Number of day rows, and also the most days a single full swipe can move the base date.
     */
    static final int DATE_COUNT = 40;
    /**
     * Number of tenth-degree columns after START_GRADE, so the right edge reaches 37.6.
     */
    static final int TEMP_COUNT = 24;

	private int width;

	private int height;

	private Context mcontext;

	private Path linePath;
	private Path graphPath;
	private Path textPath;

	private Paint linePaint;
	private Paint datePaint;
	private Paint graphPaint;
	private Paint pointPaint;

	private Paint tempTextPaint;
	private Paint dateTextPaint;
	private Paint sundayPaint;

	private GregorianCalendar cal;

	/**
	 * A swipe as long as a third of the view height counts as a 100 percent move.
	 */
	private static int HEIGHT_DIVID = 3;
	
	 /**
	  * Base date as yyyyMMdd; when it is empty, initialize keeps today's date in cal.
	  */
	 private  String mDate = "";

	/*Flick Action parameter*/
	private float mStartX = 0.0f;
	private float mStartY = 0.0f;
	private float mEndX = 0.0f;
	private float mEndY = 0.0f;

	/**
	 * Constructor.
	 * @param ctx application Context.
	 * @param date base date (yyyyMMdd).
	 */
	public BBTGraphView(Context ctx, String date) {
		super(ctx);
		this.mcontext = ctx;
		// mDate must be set before initialize, which parses it; the AttributeSet constructors
		// leave it empty, so they start at today.
		this.mDate = date;
		initialize();
	}

	/**
	 * Constructor.
	 * @param ctx application Context.
	 * @param attrs AttributeSet.
	 */
	public BBTGraphView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.mcontext = ctx;
		initialize();
	}
	
	   public BBTGraphView(Context ctx, AttributeSet attrs, int defStyle) {
	        super(ctx, attrs, defStyle);
	        this.mcontext = ctx;
	        initialize();
	  }
	   
	   public String getBaseDate(){
		   return mDate;
	   }

	    /**
	     * An empty string changes mDate but leaves cal as it was. The day is taken as everything
	     * after index 6, and the month is reduced by one because GregorianCalendar counts months
	     * from zero.
	     */
	    public void setBaseDate(String date){
	    	mDate = date;
	    	if (mDate.equals("") != true){
	    		int year = Integer.parseInt(mDate.substring(0, 4));
				int month = Integer.parseInt(mDate.substring(4, 6));
				int day = Integer.parseInt(mDate.substring(6));
				cal = new GregorianCalendar(year, month-1, day);
	    	}

	    }


	private void initialize() {
		cal = new GregorianCalendar();
		if (mDate.equals("") != true){
			int year = Integer.parseInt(mDate.substring(0, 4));
			int month = Integer.parseInt(mDate.substring(4, 6));
			int day = Integer.parseInt(mDate.substring(6));
			cal = new GregorianCalendar(year, month-1, day);
		}
		this.setBackgroundColor(this.getResources().getColor(R.color.graphback_color));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			mStartX = event.getX();
			mStartY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A start X of zero marks that no ACTION_DOWN was recorded, so an ACTION_UP without
			// one is ignored.
			if (mStartX > 0) {
				mEndX = event.getX();
				mEndY = event.getY();

			    float diffY = Math.abs(mStartY - mEndY);

		        // Only swipes that move more vertically than horizontally shift the date.
		        if (diffY > (Math.abs(mStartX - mEndX)) ){

		        	// getting height.
		        	int allHeight = Math.round(this.getHeight() / HEIGHT_DIVID);

		        	// judge fraction.
		        	int per = Math.round(diffY / allHeight * 100f);
		        	// Example: a view height of 900 gives allHeight 300, so a 150 pixel swipe
		        	// gives per 50, rw 2000 and a shift of 20 days.
		        	if (per > 100) {
		        		per = 100;
		        	}

		        	// calc per day.
		        	float rw = BBTGraphView.DATE_COUNT * per;
		        	int date = Math.round(rw / 100.0f);

		        	// apply move flag.
		        	if ((mStartY - mEndY) < 0) {
		        		// A downward swipe moves the base date earlier and an upward swipe moves
		        		// it later.
		        		date = date * -1;
		        	}

		        	// reset calender.
		        	GregorianCalendar tmpCal = new GregorianCalendar(this.cal.get(GregorianCalendar.YEAR),
																	 this.cal.get(GregorianCalendar.MONTH),
																	 this.cal.get(GregorianCalendar.DATE));

		        	// add date to tmpCal.
					tmpCal.add(GregorianCalendar.DATE, date);
					// create new date value.
					String tmpYear = String.valueOf(tmpCal.get(GregorianCalendar.YEAR));
					// A zero is prefixed and only the last two characters are kept, which always
					// gives a two-digit month and day.
					String tmpMonth = "0" + String.valueOf(tmpCal.get(GregorianCalendar.MONTH) + 1);
					String tmpDay = "0" + String.valueOf(tmpCal.get(GregorianCalendar.DATE));
					String newDateStr = tmpYear + tmpMonth.substring(tmpMonth.length() - 2) + tmpDay.substring(tmpDay.length() - 2);
				    setBaseDate(newDateStr);
					invalidate();
		        }
			}

			// Clearing the stored points lets each gesture start fresh.
			mStartX = 0.0f;
			mStartY = 0.0f;
			mEndX = 0.0f;
			mEndY = 0.0f;
		}
		// Consuming every event, ACTION_DOWN included, keeps the matching ACTION_UP coming to this
		// view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Working copy that is moved back to the first row, so cal stays at the base date.
		GregorianCalendar tmpCal = new GregorianCalendar(this.cal.get(GregorianCalendar.YEAR), this.cal.get(GregorianCalendar.MONTH), this.cal.get(GregorianCalendar.DATE));
		boolean dataFlg = false;
		this.width = this.getWidth();
		this.height = this.getHeight();

		//start position
		int startX = width / BBTGraphView.X_PARTITON;
		// Example: a height of 800 gives a top margin of 40 plus 20, so startY is 60.
		int startY = (height / BBTGraphView.Y_PARTITON) + ((height / BBTGraphView.Y_PARTITON) / 2);

		// total margin
		int endX = (width / BBTGraphView.X_PARTITON) * 2;
		int endY = (height / BBTGraphView.Y_PARTITON) * 2;

		/*Paint instance for out frame*/
		this.linePath = new Path();
	    linePath.moveTo(startX, startY);
		this.linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(this.getResources().getColor(R.color.baseline_color));

		this.tempTextPaint = new Paint();
		tempTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		tempTextPaint.setColor(this.getResources().getColor(R.color.text_color_black));
		tempTextPaint.setTextSize(TEXT_POINT);
		tempTextPaint.setTextAlign(Paint.Align.RIGHT);

		this.dateTextPaint = new Paint();
		dateTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		dateTextPaint.setColor(this.getResources().getColor(R.color.text_color_black));
		dateTextPaint.setTextSize(TEXT_POINT);
		dateTextPaint.setTextAlign(Paint.Align.RIGHT);

		this.sundayPaint = new Paint();
		sundayPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		sundayPaint.setColor(this.getResources().getColor(R.color.text_color_red));
		sundayPaint.setTextSize(TEXT_POINT);
		sundayPaint.setTextAlign(Paint.Align.RIGHT);

		Paint tmpPaint = new Paint();
		tmpPaint.setStyle(Paint.Style.STROKE);
		tmpPaint.setColor(this.getResources().getColor(R.color.templine_color));
	    this.graphPath = new Path();

		this.graphPaint = new Paint();
		graphPaint.setStyle(Paint.Style.STROKE);
		graphPaint.setStrokeWidth(3f);
		graphPaint.setColor(this.getResources().getColor(R.color.chartline_color));

		// new paint setting.
		this.pointPaint = new Paint();
		pointPaint.setColor(this.getResources().getColor(R.color.chartline_color));
		pointPaint.setStrokeWidth(3f);

		// draw top line.
	    int tmpEndX = width - endX;
		// With a width of 480, startX is 48 and tmpEndX is 384, so the top line ends at x 432.
		linePath.lineTo(startX + tmpEndX, startY);
	    canvas.drawPath(linePath, linePaint);

	    // draw left line.
	    int tmpEndY = height - endY;
		// linePath keeps the top line, so this second drawPath draws it again along with the left
		// line.
		linePath.moveTo(startX, startY);
		linePath.lineTo(startX, startY + tmpEndY);
		canvas.drawPath(linePath, linePaint);

		/*Paint instance for inner frame*/
		this.datePaint = new Paint();
		datePaint.setStyle(Paint.Style.STROKE);
		datePaint.setColor(this.getResources().getColor(R.color.gradeline_color));

		// Pixels per tenth of a degree; integer division can leave unused space at the right.
		int tmpGrade = tmpEndX / BBTGraphView.TEMP_COUNT;


		this.textPath = new Path();
		// A vertical path from the top edge to just above the top line; drawTextOnPath lays the
		// label along it, offset by 6.
		textPath.moveTo(startX, 0);
		textPath.lineTo(startX, startY - BBTGraphView.GRADE_LEN);
		canvas.drawTextOnPath(String.valueOf(BBTGraphView.START_GRADE), textPath, 0,
				6, tempTextPaint);

		// Row height in pixels, rounded down.
		int tmpDay = tmpEndY / BBTGraphView.DATE_COUNT;

		// draw temperture vertical line.
		// first grade after the start grade (35.3, in tenths)
		float tmpNum = 353.0f;
		for (int i = 1; i <= BBTGraphView.TEMP_COUNT; i++){
			int tmpPoint = startX + (tmpGrade * i);
			// tmpNum counts in tenths, so only 35.5, 36.0, 36.5, 37.0 and 37.5 get a full-height
			// line and a label; the other columns get a short tick.
			if (tmpNum % 5 == 0) {
				canvas.drawLine(tmpPoint, startY - BBTGraphView.GRADE_LEN, tmpPoint, startY + tmpEndY, tmpPaint);
				String tmpTemp = String.valueOf(tmpNum / 10);
		        this.textPath = new Path();
			    textPath.moveTo(tmpPoint, 0);
				textPath.lineTo(tmpPoint, startY - BBTGraphView.GRADE_LEN);
				canvas.drawTextOnPath(tmpTemp, textPath, 0, 6, tempTextPaint);
			} else {
				canvas.drawLine(tmpPoint, startY - BBTGraphView.GRADE_LEN, tmpPoint, startY + BBTGraphView.GRADE_LEN, linePaint);
			}
			tmpNum++;
		}

		// Stepping back 39 days makes the last row the base date.
		tmpCal.add(GregorianCalendar.DATE, -(BBTGraphView.DATE_COUNT - 1));

		// 35.2 becomes 3520, the same hundredths scale as fGrade.
		int startGrade = Math.round(START_GRADE * 100);
		String preMonth = "";
		// draw date horizontal line.
		for (int i = 1; i <= BBTGraphView.DATE_COUNT; i++) {
			int tmpPoint = startY + (tmpDay * i);
			// The centre of row i, halfway between its top line and the line at tmpPoint.
			int graphPoint = startY + (tmpDay * (i-1)) + (tmpDay / 2);

			// draw horizontal line.
			canvas.drawLine(startX - BBTGraphView.GRADE_LEN, tmpPoint,
					        startX + tmpEndX, tmpPoint, datePaint);

			// create date value.
			String tmpYear = String.valueOf(tmpCal.get(GregorianCalendar.YEAR));
			String tmpMonth = "0" + String.valueOf(tmpCal.get(GregorianCalendar.MONTH) + 1);
			String tmpDayStr = "0" + String.valueOf(tmpCal.get(GregorianCalendar.DATE));
			String createDate = tmpYear + tmpMonth.substring(tmpMonth.length() - 2) + tmpDayStr.substring(tmpDayStr.length() - 2);

			// create display date string.
			String displayStr = "";
			// The first row and each row where the month changes show MM/dd; every other row shows
			// only the day.
			if (preMonth.equals("")){
				displayStr = createDate.substring(4, 6) + "/" + createDate.substring(6);
			} else {
				if (preMonth.equals(tmpMonth)){
					displayStr = createDate.substring(6);
				} else {
					displayStr = createDate.substring(4, 6) + "/" + createDate.substring(6);
				}
			}
			preMonth = tmpMonth;

			// create sql string.
			String sqlWhere = "date ='" + createDate + "'";
			String sqlSort = "date";
			// One query is made per row, so each draw can make up to 40 queries.
			Cursor cur = this.getBBTDiaryInfo(sqlWhere, sqlSort);
			if (cur != null) {
				int cnt = cur.getCount();
				cur.moveToFirst();
				// A row counts as a reading only if the cursor has a row and its temperature
				// string is not empty.
				if ((cnt > 0) && (cur.getString(1).equals("") != true)) {
					// set temperture calc parameter
					float fGrade = Float.parseFloat(cur.getString(1)) * 100;
					// Hundredths above 35.2, with lower readings drawn at the left edge. Example:
					// 36.50 gives 130, and with tmpGrade 16 the x is startX + 208, the 36.5 line.
					int gradeCnt = Math.round(fGrade) - startGrade;
					if (gradeCnt < 0) gradeCnt = 0;

					// graph point print
					if (dataFlg != true){
						canvas.drawPoint(startX + (tmpGrade * gradeCnt / 10), graphPoint, pointPaint);
						graphPath.moveTo(startX + (tmpGrade * gradeCnt / 10), graphPoint);
					} else {
						graphPath.lineTo(startX + (tmpGrade * gradeCnt / 10), graphPoint);
					}
					// The whole accumulated path is drawn again on each row that has a reading.
					canvas.drawPath(graphPath, graphPaint);
					dataFlg = true;
				} else {
					dataFlg = false;
				}
				cur.close();

		    	// Sunday labels use the red paint. Labels are right-aligned at startX, so they end
		    	// at the left axis on the row's lower line.
		    	if(tmpCal.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SUNDAY){
		    		canvas.drawText(displayStr, startX, tmpPoint, sundayPaint);
				} else {
					canvas.drawText(displayStr, startX, tmpPoint, dateTextPaint);
				}

				// The date advances only in this branch; the null branch stops the loop.
				tmpCal.add(GregorianCalendar.DATE, 1);

			} else {
				// A null cursor paints over the whole view, including rows already drawn, and
				// shows the no-data message at the top left.
				Paint textpa = new Paint();
				textpa.setColor(this.getResources().getColor(R.color.graphback_color));
				Rect rc = new Rect(0, 0, getWidth(), getHeight());
				canvas.drawRect(rc, textpa);
				textpa.setColor(this.getResources().getColor(R.color.text_color_black));
				textpa.setTextSize(TEXT_POINT);
				canvas.drawText(this.getResources().getString(R.string.no_data), 10, 10, textpa);
				break;
			}

		}
	}

	/**
	 * get BBTDiary information.
	 * @param sqlWhere	sql where.
	 * @param sqlSort	sql sort.
	 * @return Cursor information.
	 */
	private Cursor getBBTDiaryInfo(String sqlWhere, String sqlSort) {
		Cursor cursor = null;
		try {
			cursor =  mcontext.getContentResolver().query(
					BBTDiaryDBManager.BBTDiaryDB.CONTENT_URI,
					BBTDIARY_COLUMNS,
					sqlWhere,
					null,
					sqlSort);
		} catch (IllegalArgumentException ex) {

		}
		return cursor;
	}

}
