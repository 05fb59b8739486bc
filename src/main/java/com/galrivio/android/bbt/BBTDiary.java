package com.galrivio.android.bbt;

/**
 * 　基礎体温を詰めるクラス
 *
 */

public class BBTDiary {

	/**
	 * Date, temperature and note start empty, so a day with no record shows as blank.
	 */
	private String	date = "";
	private String	temp = "";
	/**
	 * Unlike the other fields, weekDay has no default and stays null until setWeekDay is called.
	 */
	private String	weekDay;
	private String	note = "";

	/**
	 * コンストラクタ
	 */
	public BBTDiary(){
		 ;
	}

	/**
	 * 基礎体温の記録日付を設定
	 * @param date
	 */
	public void setDate( String date ){
		this.date = date;
	}

	/**
	 * 基礎体温を設定
	 * @param temp
	 */
	public void setTemp(String temp) {
		this.temp = temp;
	}

	/**
	 * 備考を設定
	 * @param note
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * 曜日を設定
	 * @param weekDay
	 */
	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	/**
	 * 基礎体温の記録日付を取得
	 * @return date
	 */
	public String getDate(){
		return date;
	}

	/**
	 * 基礎体温を取得
	 * @return temp
	 */
	public String getTemp(){
		return temp;
	}

	/**
	 * 備考を取得
	 * @return note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * 曜日を取得
	 * @return weekDay
	 */
	public String getWeekDay() {
		return weekDay;
	}

}
