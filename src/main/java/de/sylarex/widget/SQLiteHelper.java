/*
 * Manages one SQLite file in the app's databases directory, whose path is built in the constructor
 * from the parent of the files directory. Data gets in only by copying a whole file over it from
 * an asset or a file path, since onCreate and onUpgrade do nothing. openDatabase then opens that
 * file read-only into the db field. This connection is separate from the one SQLiteOpenHelper
 * keeps, and close shuts both.
 */
package de.sylarex.widget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.sylarex.utils.FileStreamUtil;
import de.sylarex.utils.LogUtil;

import java.io.InputStream;

public class SQLiteHelper extends SQLiteOpenHelper {
	private static final String className = SQLiteHelper.class.getName();

	/***
	 * Wurzelordner für Datenbank
	 */
	private String databaseDirectory;
	private String fullDatabasePath;
	private String databaseName;
	private Context context;

	/**
	 * Connection set by openDatabase; it stays null before that call and when opening fails.
	 * Subclasses can query through it.
	 */
	protected SQLiteDatabase db;
	public SQLiteHelper(Context context, String name) { 
		// The version is fixed at 1 and no cursor factory is given. The helper never defines a
		// schema itself.
		super(context, name, null, 1);
		this.context = context;
		this.databaseName = name;
		databaseDirectory =getDatabaseDirectory(context);
		// getDatabaseDirectory ends with a slash, so a name such as "app.db" gives
		// "<parent>/databases/app.db".
		fullDatabasePath=databaseDirectory+name;
	}

	/**
	 * A missing database is first created through getReadableDatabase and closed, so the target
	 * file and its directory exist. The asset is then copied over it in both cases, replacing any existing
	 * data. Any exception gives false.
	 */
	public synchronized boolean installDatabaseFromAssets(String nameInAsset) {
		boolean copyOK = false;
		try {
			boolean isNew=!existDataBase(fullDatabasePath);
			if (isNew){ //wenn neu dann create
				LogUtil.i(TAG, "AndLib installDatabaseFromAssets() create Database");
				super.getReadableDatabase();
				// Closed again, so no open connection sees the file overwritten below.
				super.close();
			}else{
				LogUtil.i(TAG, "AndLib installDatabaseFromAssets() Database exits");
			}
			LogUtil.i(TAG, "AndLib installDatabaseFromAssets() copy Database data...");
			InputStream asset = FileStreamUtil.openAssetStream(context, nameInAsset);
			copyOK = FileStreamUtil.copyFile(asset, fullDatabasePath);
			LogUtil.i(TAG, "AndLib installDatabaseFromAssets() copy Database data finished");
		
		} catch (Exception e) {
			LogUtil.e(TAG, "AndLib installDatabaseFromAssets() Error:" + e.getMessage(), e);
		}
	
		return copyOK;
	}
	
	/**
	 * Follows the same create-then-overwrite steps as installDatabaseFromAssets, but takes the
	 * source as a file path. It returns the result of the copy, or false on any exception.
	 */
	public synchronized boolean installDatabaseFromFile(String file) {
		boolean copyOK = false;
		try {
			boolean isNew=!existDataBase(fullDatabasePath);
			if (isNew){ //wenn neu dann create
				LogUtil.i(TAG, "AndLib installDatabaseFromFile() create Database");
				super.getReadableDatabase();
				// Closed again, so no open connection sees the file overwritten below.
				super.close();
			}else{
				LogUtil.i(TAG, "AndLib installDatabaseFromFile() Database exits");
			}
			LogUtil.i(TAG, "AndLib installDatabaseFromFile() copy Database data...");
			copyOK = FileStreamUtil.copyFile(file, fullDatabasePath);
			LogUtil.i(TAG, "AndLib installDatabaseFromFile() copy Database data finished");
		
		} catch (Exception e) {
			LogUtil.e(TAG, "AndLib installDatabaseFromFile() Error:" + e.getMessage(), e);
		}
	
		return copyOK;
	}

	public String getDatabaseName() {
		return databaseName;
	}
	
	public String getFullDatabasePath() {
		return fullDatabasePath;
	}
	
	public synchronized void openDatabase(){
		 // Each call reopens the file read-only with the static opener and keeps the result. That
		 // result is null on failure, so check getDatabase before use.
		 db = openDataBase(fullDatabasePath);
	}
	
	public synchronized SQLiteDatabase getDatabase(){
		return db;
	}

	public synchronized boolean existsDatabse() {
	
		return existDataBase(fullDatabasePath);
	}

	/**
	 * wird aufgerufen wenn datebank neu alegt wurde
	 */
	@Override
	public void onCreate(SQLiteDatabase arg0) {
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
	
	}
	public synchronized void close() {
		// The helper's own connection is closed first, then the read-only one from openDatabase if
		// it was opened.
		super.close();
		if (db != null)
			db.close();
	}

	/******************************************************************************************************************
	 * Statics
	 *****************************************************************************************************************/

	public static final SQLiteDatabase openDataBase(String fullDataBase) {
		// Read-only with NO_LOCALIZED_COLLATORS, so writes through the returned connection fail.
		return openDataBase(fullDataBase, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	public static final SQLiteDatabase openDataBase(String fullDataBase, CursorFactory factory, int flags) {

		final SQLiteDatabase db;
		try {
			// Any exception, such as a missing or unreadable file, is logged and turned into a
			// null result, not rethrown.
			db = SQLiteDatabase.openDatabase(fullDataBase, factory, flags);
		} catch (Exception sqle) {
			LogUtil.e(className, "AndLib openDataBase() Error:" + sqle.getMessage(), sqle);
			return null;
		}

		return db;
	}

	public static final boolean existDataBase(String fullDataBase) {
		SQLiteDatabase checkDB = null;
		try {

			// Existence is tested by really opening the file. A missing file or one SQLite cannot
			// open both give false, and a successful probe is closed at once.
			checkDB = SQLiteDatabase.openDatabase(fullDataBase, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		}

		catch (Exception e) {
			return false;
		}

		if (checkDB == null)
			return false;

		// Trennen von DB
		checkDB.close();

		return true;

	}

	public static final String getDatabaseDirectory(Context c) {
		String dbPath = null;
		try {

			// Speichere uebergeordneten Ordner:Fuege dort db hinzu
			String filesDir = c.getFilesDir().getPath();

			 // Everything after the last slash is cut and "/databases/" is appended. For example
			 // "/x/y/files" becomes "/x/y/databases/". Any exception here is logged and gives
			 // null.
			 dbPath = filesDir.substring(0, filesDir.lastIndexOf("/")) + "/databases/";
		} catch (Exception e) {
			LogUtil.e(className, "AndLib getDatabaseDirectory() Error:" + e.getMessage(), e);
			return null;
		}

		return dbPath;
	}
	
	/******************************************************************************************************************
	 * LOG
	 *****************************************************************************************************************/
	
	protected final String TAG = this.getClass().getName();
	/**
	 * All these wrappers log under TAG, the runtime class name, so a subclass logs under its own
	 * name.
	 */
	public void LogD(String msg) {
		LogUtil.d(TAG, msg);
	}

	public void LogE(String msg) {
		LogUtil.e(TAG, msg);
	}

	public void LogI(String msg) {
		LogUtil.i(TAG, msg);
	}

	public void LogW(String msg) {
		LogUtil.w(TAG, msg);
	}
	
	public void LogD(String msg, Throwable tr) {
		LogUtil.d(TAG, msg, tr);
	}
	
	public void LogE(String msg, Throwable tr) {
		LogUtil.e(TAG, msg, tr);
	}
	
	public void LogI(String msg, Throwable tr) {
		LogUtil.i(TAG, msg, tr);
	}
	
	public void LogW(String msg, Throwable tr) {
		LogUtil.w(TAG, msg, tr);
	}
}
