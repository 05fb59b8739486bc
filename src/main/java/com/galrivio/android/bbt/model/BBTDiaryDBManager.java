/*
 * Defines the contract that callers and the diary provider share: the authority, the content URI,
 * the MIME types and the column names.
 */
package com.galrivio.android.bbt.model;

import android.net.Uri;
import android.provider.BaseColumns;

public final class BBTDiaryDBManager {
	public static final String Authority =
		"com.galrivio.android.bbt.model.BBTDiaryDBManager";

	public static final class BBTDiaryDB implements BaseColumns {
		// This class cannot be instantiated
		private BBTDiaryDB() {
		}

		public static final Uri CONTENT_URI =
			Uri.parse("content://" + Authority + "/bbtdiary");

		public static final String CONTENT_TYPE =
			"vnd.android.cursor.dir/vnd.galrivio.bbtdiary";
		
		public static final String CONTENT_ITEM_TYPE =
			"vnd.android.cursor.item/vnd.galrivio.bbtdiary";

		public static final String DATE = "date";
		public static final String TEMPERATURE = "temperature";
		public static final String NOTE = "note";
	}

}
