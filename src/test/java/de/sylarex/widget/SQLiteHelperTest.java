/*
 * Tests the database helper that copies a prepared SQLite file into the app's database directory
 * and opens it. A source database is built in the cache directory, installed under a new name,
 * queried, and shown to reject writes. Missing asset or file sources make install fail, and the
 * static open and exists helpers give null and false for absent paths.
 */
package de.sylarex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void installsADatabaseFileAndOpensItReadOnly() {
		// The source is built with plain SQLiteDatabase calls and closed before installing, so all
		// its writes are in the file when it is copied.
		File source = new File(context.getCacheDir(), "source.db");
		SQLiteDatabase made = SQLiteDatabase.openOrCreateDatabase(source, null);
		made.execSQL("create table town (id integer primary key, name text)");
		made.execSQL("insert into town (id, name) values (1, 'Bonn'), (2, 'Köln')");
		made.close();

		SQLiteHelper helper = new SQLiteHelper(context, "towns.db");
		// The helper's path must equal what getDatabasePath gives for the name, so code opening
		// the database by name finds the installed file.
		assertEquals(context.getDatabasePath("towns.db").getPath(), helper.getFullDatabasePath());
		assertFalse(helper.existsDatabse());
		assertTrue(helper.installDatabaseFromFile(source.getPath()));
		assertTrue(helper.existsDatabse());
		helper.openDatabase();
		Cursor cursor = helper.getDatabase().rawQuery("select name from town where id = ?", new String[] { "2" });
		assertTrue(cursor.moveToFirst());
		assertEquals("Köln", cursor.getString(0));
		cursor.close();
		// Any exception from the delete counts as proof that the connection is read-only. If the
		// delete succeeds, fail ends the test.
		try {
			helper.getDatabase().execSQL("delete from town");
			fail("opened read-only");
		} catch (Exception expected) {
		}
		helper.close();
	}

	@Test
	public void missingSourcesAndDatabasesFail() {
		SQLiteHelper helper = new SQLiteHelper(context, "none.db");
		assertFalse(helper.installDatabaseFromAssets("missing.db"));
		assertFalse(helper.installDatabaseFromFile(new File(context.getCacheDir(), "missing.db").getPath()));
		assertNull(SQLiteHelper.openDataBase(new File(context.getCacheDir(), "missing.db").getPath()));
		assertFalse(SQLiteHelper.existDataBase(new File(context.getCacheDir(), "missing.db").getPath()));
	}
}
