/*
 * Exercises the diary content provider through the resolver: the list URI and the single-row URI
 * for query, update, delete and getType, and refusal of any other URI. notes flattens one column
 * into a string of values each followed by a semicolon, so whole result sets can be compared at
 * once.
 */
package com.galrivio.android.bbt.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galrivio.android.bbt.model.BBTDiaryDBManager.BBTDiaryDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BBTDiaryDBProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Uri insert(String date, String note) {
		ContentValues v = new ContentValues();
		v.put(BBTDiaryDB.DATE, date);
		v.put(BBTDiaryDB.TEMPERATURE, "36.50");
		v.put(BBTDiaryDB.NOTE, note);
		return resolver.insert(BBTDiaryDB.CONTENT_URI, v);
	}

	private String notes(Uri uri) {
		Cursor c = resolver.query(uri, new String[] {BBTDiaryDB.NOTE}, null, null, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(c.getString(0)).append(';');
		}
		c.close();
		return s.toString();
	}

	@Test
	public void servesAllRowsAndOneRowByIdThroughTheRegisteredAuthority() {
		Uri second = insert("20261202", "b");
		// The row for the later date is inserted first, yet the listing below starts with "a", so
		// rows are expected in ascending date order.
		Uri first = insert("20261201", "a");
		// insert returns the list URI with the new row's id appended, so removing the id gives
		// CONTENT_URI back.
		assertEquals(BBTDiaryDB.CONTENT_URI, ContentUris.removeId(first));
		assertEquals("a;b;", notes(BBTDiaryDB.CONTENT_URI));
		assertEquals("b;", notes(second));

		ContentValues v = new ContentValues();
		v.put(BBTDiaryDB.NOTE, "x");
		// On an item URI the id and the selection both apply: row b's note is not "a", so nothing
		// changes.
		assertEquals(0, resolver.update(second, v, "note = ?", new String[] {"a"}));
		assertEquals(1, resolver.update(second, v, "note = ?", new String[] {"b"}));
		assertEquals("a;x;", notes(BBTDiaryDB.CONTENT_URI));
		v.put(BBTDiaryDB.NOTE, "y");
		// The list URI with no selection updates every row, here both.
		assertEquals(2, resolver.update(BBTDiaryDB.CONTENT_URI, v, null, null));

		// The id and the selection must both match, so deleting row a by id while asking for note
		// "a" removes nothing once that note has become "y".
		assertEquals(0, resolver.delete(first, "note = ?", new String[] {"a"}));
		assertEquals(1, resolver.delete(first, null, null));
		assertEquals("y;", notes(BBTDiaryDB.CONTENT_URI));
		// Only the second row remains, so deleting through the list URI reports 1.
		assertEquals(1, resolver.delete(BBTDiaryDB.CONTENT_URI, null, null));
		assertEquals("", notes(BBTDiaryDB.CONTENT_URI));

		assertEquals(BBTDiaryDB.CONTENT_TYPE, resolver.getType(BBTDiaryDB.CONTENT_URI));
		assertEquals(BBTDiaryDB.CONTENT_ITEM_TYPE, resolver.getType(first));
	}

	@Test
	public void refusesAnyOtherUri() {
		Uri other = Uri.parse("content://" + BBTDiaryDBManager.Authority + "/other");
		try {
			resolver.getType(other);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.query(other, null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// insert is allowed only on the list URI; an item URI is refused.
			resolver.insert(ContentUris.withAppendedId(BBTDiaryDB.CONTENT_URI, 1), new ContentValues());
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.delete(other, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
