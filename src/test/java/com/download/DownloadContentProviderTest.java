/*
 * Robolectric tests that drive DownloadContentProvider through the application's ContentResolver.
 * Each test starts from an emptied table, inserts rows with add, and reads back only the url
 * column with urls. Observers registered with watch append every notified URI to changes, so
 * assertions on that list check which notifications each operation sends. The update and delete
 * tests register the observer after their setup inserts, so only notifications from the operation
 * under test are counted.
 */
package com.download;

import static com.download.DownloadContentProvider.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadContentProviderTest {
	private ContentResolver resolver;
	private final List<Uri> changes = new ArrayList<>();

	@Before
	public void clearTable() {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// A null selection on the collection URI clears all rows, so row counts start from zero in
		// every test.
		resolver.delete(CONTENT_URI, null, null);
	}

	/**
	 * With descendants true, notifications for item URIs under the watched URI are recorded too.
	 */
	private void watch(Uri uri, boolean descendants) {
		resolver.registerContentObserver(uri, descendants, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri changed) {
				changes.add(changed);
			}
		});
	}

	private static ContentValues values(String url, int state) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("state", state);
		return values;
	}

	/**
	 * Returns the URI the provider reports for the new row, or null if it rejects the insert.
	 */
	private Uri add(String url, int state) {
		return resolver.insert(CONTENT_URI, values(url, state));
	}

	private List<String> urls(Uri uri, String selection, String[] args, String sortOrder) {
		List<String> urls = new ArrayList<>();
		try (Cursor cursor = resolver.query(uri, new String[] {"url"}, selection, args, sortOrder)) {
			while (cursor.moveToNext()) {
				urls.add(cursor.getString(0));
			}
		}
		return urls;
	}

	@Test
	public void insertGivesEachRowItsUriAndNotifiesIt() {
		watch(CONTENT_URI, true);
		Uri a = add("a", 0), b = add("b", 0);
		// Each item URI is expected to be the collection URI with the new row's id appended.
		assertEquals(ContentUris.withAppendedId(CONTENT_URI, ContentUris.parseId(a)), a);
		assertEquals(ContentUris.withAppendedId(CONTENT_URI, ContentUris.parseId(b)), b);
		assertNotEquals(a, b);
		// Inserting on an item URI or with null values must return null and notify nothing, so
		// changes holds exactly a then b.
		assertNull(resolver.insert(a, values("c", 0)));
		assertNull(resolver.insert(CONTENT_URI, null));
		assertEquals(Arrays.asList(a, b), changes);
	}

	@Test
	public void queryFiltersSortsAndNarrowsToTheItem() {
		add("a", 1);
		add("b", 2);
		Uri c = add("c", 1);
		// state=1 matches a and c; url DESC puts c first.
		assertEquals(Arrays.asList("c", "a"), urls(CONTENT_URI, "state=?", new String[] {"1"}, "url DESC"));
		assertEquals(Arrays.asList("c"), urls(c, null, null, null));
		// An empty selection on an item URI must behave like a null one.
		assertEquals(Arrays.asList("c"), urls(c, "", null, null));
		assertEquals(Arrays.asList("c"), urls(c, "state=?", new String[] {"1"}, null));
		// The item id and the caller's selection must both apply: c has state 1, so state=2 yields
		// no rows.
		assertEquals(Arrays.asList(), urls(c, "state=?", new String[] {"2"}, null));
	}

	@Test
	public void updateChangesTheChosenRowsAndNotifiesOnlyOnChange() {
		Uri a = add("a", 0);
		add("b", 0);
		add("c", 1);
		// With descendants false, only notifications on exactly CONTENT_URI_UPDATE are counted.
		watch(CONTENT_URI_UPDATE, false);
		assertEquals(1, resolver.update(a, values("a", 1), null, null));
		// After the previous update a and c both have state 1, so two rows change and both urls
		// become x.
		assertEquals(2, resolver.update(CONTENT_URI, values("x", 2), "state=?", new String[] {"1"}));
		// A selection matching nothing returns 0 and, per the final assertion, sends no
		// notification.
		assertEquals(0, resolver.update(CONTENT_URI, values("y", 3), "state=?", new String[] {"9"}));
		assertEquals(Arrays.asList("x", "x"), urls(CONTENT_URI, "state=?", new String[] {"2"}, null));
		assertEquals(Arrays.asList("b"), urls(CONTENT_URI, "state=?", new String[] {"0"}, null));
		assertEquals(Arrays.asList(CONTENT_URI_UPDATE, CONTENT_URI_UPDATE), changes);
	}

	@Test
	public void deleteRemovesTheChosenRowsAndNotifies() {
		Uri a = add("a", 0);
		add("b", 1);
		add("c", 1);
		add("d", 0);
		watch(CONTENT_URI_DELETE, false);
		assertEquals(1, resolver.delete(a, null, null));
		assertEquals(Arrays.asList(CONTENT_URI_DELETE), changes);
		// Row a is already gone, so state=1 removes b and c and leaves only d.
		assertEquals(2, resolver.delete(CONTENT_URI, "state=?", new String[] {"1"}));
		assertEquals(Arrays.asList("d"), urls(CONTENT_URI, null, null, null));
	}

	@Test
	public void getTypeAndUnknownUris() {
		assertEquals(CONTENT_TYPE, resolver.getType(CONTENT_URI));
		assertEquals(CONTENT_ITEM_TYPE, resolver.getType(ContentUris.withAppendedId(CONTENT_URI, 1)));
		// CONTENT_URI_UPDATE serves only as a notification URI, so like an unrelated path every
		// operation on it must throw.
		for (Uri unknown : new Uri[] {CONTENT_URI_UPDATE, Uri.parse("content://" + CONTENT_URI.getAuthority() + "/other")}) {
			assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
			assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, values("a", 0), null, null));
			assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
			assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
		}
	}
}
