/*
 * Shows ten days of basal temperature records, newest first, ending at the date in mcal, read
 * through a content provider. A horizontal swipe or the previous and next menu items move that
 * window by ten days and rebuild the list. A long press on a row opens a dialog for that day. OK
 * saves the entry by update, insert or delete, and the delete button removes it. The long press
 * stores the day's yyyyMMdd key in mdialogDate, the save and delete code use it, and the handlers
 * clear it once they finish. The graph item opens BBTGraphActivity at the top row's date.
 */
package com.galrivio.android.bbt;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivio.android.bbt.model.BBTDiaryDBManager.BBTDiaryDB;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 基礎体温表の記録、閲覧を行うActivity
 *
 */
public class BBTDiaryActivity extends Activity {

	/**
	 * Intent extra key that BBTGraphActivity reads under the same string.
	 */
	private static final String START_DATE = "start_date";
	/**
	 * Both the number of days listed and the number of days a swipe or menu step moves.
	 */
	private static final int MOVE_DAY = 10;
	private static final int OPT_PREV = 10;
	private static final int OPT_NEXT = 11;
	private static final int OPT_GRAPH = 12;
	private static final int RESULT_CANCEL = 0;
	private static final int SHOW_GRAPH = 0;

	private static final String[] BBTDIARY_COLUMNS = {
		"date",
		"temperature",
		"note"
	};

	private Context mcontext;
	private BBTAdapter madapter;
	private List<BBTDiary> mlist = new ArrayList<BBTDiary>();
	private ListView lv;
	private EditText edtTemp, edtNote;
	/**
	 * Shared across saves and cleared before each one, so values from an earlier save never leak
	 * into the next.
	 */
	private ContentValues mvalues;
	/**
	 * Newest date shown; the list runs from this day back nine days.
	 */
	private GregorianCalendar mcal;
	/**
	 * Key of the day being edited in the form yyyyMMdd, built from the row label on long press.
	 */
	private String mdialogDate = "";
	private Button btnDel, btnCancel, btnOK;

	/**
	 * A zero start X means no touch-down has been recorded since the last touch-up.
	 */
	private float mstartX = 0;
	private float mstartY = 0;
	private float mendX = 0;
	private float mendY = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //レイアウトの設定
        setContentView(R.layout.main);

        //Contextの設定
        mcontext = this.getApplicationContext();

        //ContentValuesのインスタンス作成
        mvalues = new ContentValues();

        //GregorianCalendarのインスタンス作成
        mcal = new GregorianCalendar();

        //アダプタの設定
        dispTableInfo();
		// Built after dispTableInfo has filled mlist, so the first layout already shows the
		// current ten days.
		madapter = new BBTAdapter(mcontext, android.R.layout.simple_list_item_1, mlist);
		lv = (ListView) findViewById(R.id.list);
	    lv.setAdapter(madapter);

	    //ダイアログの設定
	    final BBTDialog dialog = new BBTDialog(BBTDiaryActivity.this);
        // The content view must be set before the findViewById calls on the dialog below, or they
        // would find nothing.
        dialog.setContentView(R.layout.dialog_layout);
        dialog.setTitle(R.string.app_name);

        edtTemp = (EditText)dialog.findViewById(R.id.txtTemperature);
        edtNote = (EditText)dialog.findViewById(R.id.txtNote);
        btnDel = (Button)dialog.findViewById(R.id.btnDEL);
        btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
        btnOK = (Button)dialog.findViewById(R.id.btnOK);

        // Lets the note wrap over two lines instead of scrolling sideways on one.
        edtNote.setHorizontallyScrolling(false);
        edtNote.setLines(2);

        //ダイアログのOKボタン、キャンセルボタン、削除ボタンの設定
        btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button stays disabled until the next long press enables it again, so a
				// second tap before the dialog closes does nothing.
				btnOK.setEnabled(false);
				registBBT();
				mdialogDate = "";
				dispTableInfo();
				reloadListView();
				dialog.dismiss();
			}
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnCancel.setEnabled(false);
				mdialogDate = "";
				dialog.dismiss();
			}
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnDel.setEnabled(false);
				deleteBBT();
				mdialogDate = "";
				dispTableInfo();
				reloadListView();
				dialog.dismiss();
			}
        });

        //ListViewのplaceを長押しした場合の動作の設定
	    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
        	public boolean onItemLongClick(
        			AdapterView<?> parent,
        			View view,
        			int position,
        			long id
        	) {
        		//日付の抽出
                TextView label = (TextView) view.findViewById(R.id.lblDate);
                // The label has the form YYYY/MM/DD, so characters 0–3, 5–6 and 8 onward are the
                // year, month and day without the slashes, giving YYYYMMDD.
                String date = label.getText().toString().trim();
                String Year = date.substring(0, 4);
                String Month = date.substring(5, 7);
                String Day = date.substring(8);
                mdialogDate = Year + Month + Day;

                //検温データ、備考データを表示
                label = (TextView) view.findViewById(R.id.lblTemp);
                TextView noteLabel = (TextView) view.findViewById(R.id.lblNote);
                btnOK.setEnabled(true);
                btnCancel.setEnabled(true);
                btnDel.setEnabled(true);
                // With no temperature and no note the day has nothing stored, so the delete button
                // is hidden.
                if (label.getText().toString().equals("") && noteLabel.getText().toString().equals("")) {
                	btnDel.setVisibility(View.INVISIBLE);
                } else {
                	btnDel.setVisibility(View.VISIBLE);
                }
        		edtTemp.setText(label.getText().toString());
        		edtNote.setText(noteLabel.getText().toString());
        		// Gives focus to the temperature field so BBTDialog opens the keyboard for it when
        		// the dialog gains window focus.
        		edtTemp.requestFocus();
        		dialog.setTitle(date);
        		dialog.show();
        		return true;
        	}
        });
        lv.setOnTouchListener(onTouchListView);
	}

	// 横方向のスワイプで表示期間を移動
	private View.OnTouchListener onTouchListView = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				mstartX = event.getX();
				mstartY = event.getY();
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				// Handles the swipe only after a recorded touch-down, then resets every coordinate
				// so the next gesture starts clean.
				if(mstartX != 0){
					mendX = event.getX();
					mendY = event.getY();
					// The horizontal distance must beat the vertical distance by more than 100
					// pixels. For example, a start at (300,200) and an end at (100,250) gives 200
					// > 50 + 100, so it counts as a swipe. A rightward drag goes back ten days and
					// a leftward drag goes forward.
					if((Math.abs(mstartX - mendX)) > Math.abs(mstartY - mendY) + 100){
						if((mstartX - mendX) < 0){
							mcal.add(GregorianCalendar.DATE, -MOVE_DAY);
						}else{
							mcal.add(GregorianCalendar.DATE, MOVE_DAY);
						}
						dispTableInfo();
						reloadListView();
					}
				}
				mstartX = 0;
				mstartY = 0;
				mendX = 0;
				mendY = 0;
			}
			// Returning false leaves the event to the ListView, so scrolling and long presses
			// still work.
			return false;
		}
	};

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ){
		switch (requestCode) {
			case SHOW_GRAPH:
				break;
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, OPT_PREV, 0, R.string.btn_prev);
		menu.add(0, OPT_NEXT, 0, R.string.btn_next);
		menu.add(0, OPT_GRAPH, 0, R.string.btn_graph);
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
			setPrevDate();
			break;
		case OPT_NEXT:
			setNextDate();
			break;
		case OPT_GRAPH:
			setGraph();
			break;
		}
		// The selection has already been handled in the switch above, whatever this returns.
		return false;
	}

	/**
	 * 翌日付の基礎体温表を表示
	 */
	private void setNextDate() {
		mcal.add(GregorianCalendar.DATE, MOVE_DAY);
		dispTableInfo();
		reloadListView();
	}

	private void setPrevDate() {
		mcal.add(GregorianCalendar.DATE, -MOVE_DAY);
		dispTableInfo();
		reloadListView();
	}

	/**
	 * グラフ表示
	 */
	private void setGraph() {
		Intent i = new Intent(mcontext, BBTGraphActivity.class);
		// Row 0 is the newest day shown, that is mcal's date, turned from YYYY/MM/DD into the
		// YYYYMMDD form BBTGraphActivity parses.
		BBTDiary item = mlist.get(0);
		String date = item.getDate();
		date = date.substring(0, 4) + date.substring(5, 7) + date.substring(8);
		i.putExtra(START_DATE, date);
		try{
			startActivityForResult(i, SHOW_GRAPH);
		}catch(ActivityNotFoundException e){
			Toast.makeText(
					mcontext,
					getResources().getString(R.string.err_graph),
					Toast.LENGTH_SHORT
			).show();
		}
	}

	/**
	 * dateのデータを削除
	 */
	private void deleteBBT(){
		// Removes the row whose date column equals the day chosen by the last long press.
		String sqlWhere = "date ='" + mdialogDate + "'";
		try{
			getContentResolver().delete(BBTDiaryDB.CONTENT_URI, sqlWhere, null);
		}catch(IllegalArgumentException e){
			Toast.makeText(
					mcontext,
					getResources().getString(R.string.err_delete),
					Toast.LENGTH_SHORT
			).show();
		}
	}

	/**
	 * dateのデータがある場合はUpdate、ない場合はInsert
	 * edtTemp,edtNoteの両方が空の場合はデータを削除
	 */
	public void registBBT(){

		// Invalid input is cleared from the field, so below it counts as empty. A valid value is
		// stored with two decimals and a US period, so "36.5" is saved as "36.50".
		boolean result = chkTemp(edtTemp.getText().toString());
		String temp = "";
		if(!result){
			edtTemp.setText("");
		}else{
			temp = String.format(
					Locale.US,
					"%.2f",
					Float.parseFloat(edtTemp.getText().toString())
			);
		}

		String sqlWhere = "date ='" + mdialogDate + "'";
		String orderBy = "date";

		// Both fields empty means the day should hold nothing, so its row is deleted instead of
		// being saved blank.
		if(edtTemp.getText().toString().trim().equals("")
				&& edtNote.getText().toString().trim().equals("")){
			//データを削除
			try{
				getContentResolver().delete(BBTDiaryDB.CONTENT_URI, sqlWhere, null);
			}catch(IllegalArgumentException e){
				Toast.makeText(
						mcontext,
						getResources().getString(R.string.err_edit),
						Toast.LENGTH_SHORT
				).show();
			}
		}else{
			mvalues.clear();
			// Queries the day's row only to learn whether it exists, which decides between update
			// and insert.
			Cursor cur = getBBTDiaryInfo(sqlWhere, orderBy);
			if(cur == null){
				Toast.makeText(
						mcontext,
						getResources().getString(R.string.err_edit),
						Toast.LENGTH_SHORT
				).show();
			}else{
				mvalues.put("temperature", temp);
				String note = edtNote.getText().toString();
				mvalues.put("note", note);
				if(cur.getCount() >= 1){
					//Updateする。
					try{
						getContentResolver().update(
								BBTDiaryDB.CONTENT_URI,
								mvalues,
								sqlWhere,
								null
						);
					}catch(IllegalArgumentException e){
						Toast.makeText(
								mcontext,
								getResources().getString(R.string.err_edit),
								Toast.LENGTH_SHORT
						).show();
						return;
					}
				}else{
					//Insertする。
					mvalues.put("date", mdialogDate);
					try{
						getContentResolver().insert(
								BBTDiaryDB.CONTENT_URI,
								mvalues
						);
					}catch(SQLException e){
						Toast.makeText(
								mcontext,
								getResources().getString(R.string.err_edit),
								Toast.LENGTH_SHORT
						).show();
						return;
					}
				}
				// The cursor is released from activity management before it is closed, so the
				// activity does not later requery or close it again.
				stopManagingCursor(cur);
				cur.close();
			}
		}
	}

	/**
	 * Returns null when the provider throws IllegalArgumentException, and callers treat null as a
	 * failed query.
	 */
	private Cursor getBBTDiaryInfo( String sqlWhere, String orderBy ){
		Cursor ret = null;
		try{
			ret = managedQuery(BBTDiaryDB.CONTENT_URI, BBTDIARY_COLUMNS, sqlWhere, null, orderBy);
		}catch(IllegalArgumentException e){
			;
		}
		return ret;
	}

	/**
	 * 基礎体温表を表示
	 */
	private void dispTableInfo() {
		// Rebuilds mlist in place, and the adapters hold the same list.
		mlist.clear();

		// Copies only the year, month and day of mcal, so the formatted keys have no time part.
		GregorianCalendar c = new GregorianCalendar(
				mcal.get(GregorianCalendar.YEAR),
				mcal.get(GregorianCalendar.MONTH),
				mcal.get(GregorianCalendar.DATE)
		);
		String sDate = String.format("%1$tY%1$tm%1$td", c);
		c.add(GregorianCalendar.DATE, -MOVE_DAY);
		String eDate = String.format("%1$tY%1$tm%1$td", c);

		// Keys are YYYYMMDD strings, so text comparison follows date order. If mcal is the 20th of
		// a month, the lower bound is the 10th and days 11 to 20 are selected.
		String sqlWhere = "date <='" + sDate + "' and date >'" + eDate + "'";
		String orderBy = "date DESC";

		Cursor cur = getBBTDiaryInfo(sqlWhere, orderBy);
		if(cur != null){
			int count = cur.getCount();
			cur.moveToFirst();

			GregorianCalendar c1 = new GregorianCalendar(
					mcal.get(GregorianCalendar.YEAR),
					mcal.get(GregorianCalendar.MONTH),
					mcal.get(GregorianCalendar.DATE)
			);

			// Creates one entry for each of the ten days, including days with no record, whose
			// temperature and note stay empty.
			for (int i = 0; i < MOVE_DAY; i++) {
				BBTDiary item = new BBTDiary();
				item.setWeekDay(getWeekDay(c1.get(GregorianCalendar.DAY_OF_WEEK)));
				String dispDate = String.format("%1$tY/%1$tm/%1$td", c1);
				item.setDate(dispDate);
				String date = String.format("%1$tY%1$tm%1$td", c1);
				// Scans every row for each day, and a later matching row overwrites an earlier
				// one.
				for (int j = 0; j < count; j++) {
					String day = cur.getString(cur.getColumnIndex("date"));
					if( date.equals(day) ){
						item.setTemp(cur.getString(cur.getColumnIndex("temperature")));
						item.setNote(cur.getString(cur.getColumnIndex("note")));
					}
					cur.moveToNext();
				}
				// Rewinds the cursor so the next day's scan starts from the first row.
				cur.moveToFirst();
				mlist.add(item);
				// Steps back one day, which is why mlist ends up newest first.
				c1.add(GregorianCalendar.DATE, -1);
			}
			stopManagingCursor(cur);
			cur.close();
		}else{
			Toast.makeText(
					mcontext,
					getResources().getString(R.string.no_data),
					Toast.LENGTH_SHORT
			).show();
		}
	}

	/**
	 * 基礎体温を数値に変換。100度以上は不可。
	 * @param temp 基礎体温をを文字列にいれて送る
	 * @return 基礎体温が有効ならtrue
	 */
	private boolean chkTemp(String temp) {
		try{
			float f = Float.parseFloat(temp);
			if(f >= 100){
				return false;
			}
		}catch(NumberFormatException e){
			return false;
		}
		return true;
	}

	/**
	 * 曜日を返す
	 * @param WeekDay GregorianCalendar.DAY_OF_WEEK
	 * @return String
	 */
	private String getWeekDay( int WeekDay ){
		String rtn = "";
		switch (WeekDay) {
		case GregorianCalendar.SUNDAY:
			rtn = getResources().getString(R.string.sun);
			break;
		case GregorianCalendar.MONDAY:
			rtn = getResources().getString(R.string.mon);
			break;
		case GregorianCalendar.TUESDAY:
			rtn = getResources().getString(R.string.tue);
			break;
		case GregorianCalendar.WEDNESDAY:
			rtn = getResources().getString(R.string.wed);
			break;
		case GregorianCalendar.THURSDAY:
			rtn = getResources().getString(R.string.thu);
			break;
		case GregorianCalendar.FRIDAY:
			rtn = getResources().getString(R.string.fri);
			break;
		case GregorianCalendar.SATURDAY:
			rtn = getResources().getString(R.string.sat);
			break;
		}
		return rtn;
	}

	/**
	 * Sets a new adapter over the same mlist and redraws the rows, so changes made by
	 * dispTableInfo appear.
	 */
	private void reloadListView() {
		madapter = new BBTAdapter(mcontext, android.R.layout.simple_list_item_1, mlist);

	    lv.setAdapter(madapter);			// 再セットする
	    lv.invalidateViews();				// 再描画する
	}
}
