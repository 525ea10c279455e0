/*
 * Static helpers for file, asset, raw-resource and cache-directory access that log failures
 * through LogUtil and return null, false or -1 instead of throwing. Paths inside app storage are
 * resolved by openFile, and the storage stream openers, the existence check and the delete-by-name
 * build on it. The three path-based copy overloads open streams and funnel into
 * copyFile(InputStream, OutputStream), which closes both ends. The read helpers drain a stream
 * into bytes, a string, one joined string or a list of lines and close it when done, so callers
 * hand over stream ownership.
 */
package de.sylarex.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileStreamUtil {
	private static final String LOG_TAG = FileStreamUtil.class.getName();
	
	public static final String URI_ASSETS_ROOT  = "file:///android_asset/";
	
	public static final String createAssetsUriString(final String fileName) {
		return URI_ASSETS_ROOT + fileName;
	}
	
	/**
	 * FileOutputStream creates the file in the internal files directory or truncates an existing
	 * one. Any failure, including a null File from openFile, yields null after logging.
	 */
	public static final BufferedOutputStream openInternalStorageFile(final Context context, final String name) {
		BufferedOutputStream stream = null;
		try {
			stream = new BufferedOutputStream(new FileOutputStream(openFile(context, name, false)));
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib openInternalStorageFile(): " + name, e);
		}
		
		return stream;
	}
		
	/**
	 * Same as the internal variant, but rooted at the app-specific external files directory.
	 */
	public static final BufferedOutputStream openExternalStorageFile(final Context context, final String name) {
		BufferedOutputStream stream = null;
		try {
			stream = new BufferedOutputStream(new FileOutputStream(openFile(context, name, true)));
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib openExternalStorageFile(): " + name, e);
		}
		
		return stream;
	}
	
	/**
	 * Returns false both when the file is absent and when resolving it fails.
	 */
	public static final boolean fileExists(final Context context, final String name, final boolean isExternalFile) {
		boolean exists = false;
		try {
			File file = openFile(context, name, isExternalFile);
			
			exists = file.exists();
			
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib fileExists :" + name + " isExternalFile:" + isExternalFile, e);
		}
		
		return exists;
	}
	
	/**
	 * Unlike deleteFile(File), this does not check existence first; File.delete already returns
	 * false for a missing file.
	 */
	public static final boolean deleteFile(final Context context, final String name, final boolean isExternalFile) {
		boolean fileDeleted = false;
		try {
			File file = openFile(context, name, isExternalFile);
			
			fileDeleted = file.delete();
			
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib deleteFile :" + name + " isExternalFile:" + isExternalFile, e);
		}
		
		return fileDeleted;
	}
	
	/**
	 * Only builds the File object; nothing is created on disk. isExternalFile picks
	 * getExternalFilesDir(null) over getFilesDir, and name is resolved relative to that folder.
	 */
	public static final File openFile(final Context context, final String name, final boolean isExternalFile) {
		File file = null;
		try {
			File folder = isExternalFile ? context.getExternalFilesDir(null) : context.getFilesDir();
			file = new File(folder, name);
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib openFile(): " + name + " isExternalFile:" + isExternalFile, e);
		}
		
		return file;
	}
	
	/**
	 * The caller owns and must close the returned stream; a missing file yields null rather than
	 * an exception.
	 */
	public static final BufferedInputStream openFileInputStream(final String filePath) {
		BufferedInputStream stream = null;
		try {
			stream = new BufferedInputStream(new FileInputStream(new File(filePath)));
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib openFileInputStream(): " + filePath, e);
		}
		
		return stream;
	}
	
	/**
	 * Creates the file or truncates an existing one; returns null if the path cannot be opened,
	 * for example when its parent folder does not exist.
	 */
	public static final BufferedOutputStream openFileOutputStream(final String filePath) {
		BufferedOutputStream stream = null;
		try {
			stream = new BufferedOutputStream(new FileOutputStream(new File(filePath)));
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib openFileOutputStream(): " + filePath, e);
		}
		
		return stream;
	}
	
	/**
	 * A resource id that cannot be opened is logged and gives null instead of throwing.
	 */
	public static final InputStream openRawStream(final Context context, final int resId) {
		InputStream stream = null;
		try {			
			stream = context.getResources().openRawResource(resId);
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib openRawStream(): " + resId, e);
		}
		
		return stream;
	}
	
	/**
	 * filename is relative to the assets root, for example "data/x.json"; a missing asset gives
	 * null.
	 */
	public static final InputStream openAssetStream(final Context context, final String filename) {
		InputStream stream = null;
		
		try {
			stream = context.getAssets().open(filename);
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib openAssetStream(): " + filename, e);
		}
		
		return stream;
	}
	
	/**
	 * The destination is opened, and so created or truncated, before the source. A missing source
	 * then passes a null input, the copy fails and returns false, and the destination is left
	 * empty.
	 */
	public static final boolean copyFile(final String sourceFileStr, final String destFileStr) {
		boolean copied = false;
		try {			
			OutputStream output = openFileOutputStream(destFileStr);
			copied = copyFile(openFileInputStream(sourceFileStr), output);
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib copyFile(String,String)", e);
		}
		
		return copied;
	}

	public static final boolean copyFile(final InputStream sourceStream, final String destFileStr) {
		boolean copied = false;
		try {
			copied = copyFile(sourceStream, openFileOutputStream(destFileStr));
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib copyFile(Stream,String)", e);
		}
		
		return copied;
	}
	
	public static final boolean copyFile(final String sourceFileStr, final OutputStream output) {
		boolean copied = false;
		try {
			copied = copyFile(openFileInputStream(sourceFileStr), output);
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib copyFile(String,Stream)", e);
		}
		
		return copied;
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1, then flushes; a zero-length read writes nothing
	 * and the loop goes on. Both streams are closed in finally on success and failure alike, so
	 * callers must not reuse them. A null stream makes the copy fail and return false.
	 */
	public static final boolean copyFile(final InputStream input, final OutputStream output) {
		boolean result = true;
	
		try {
			int read;
			final byte[] bytes = new byte[1024];

			while ((read = input.read(bytes)) >= 0) output.write(bytes, 0, read);

			output.flush();
		} catch (Exception e) {
			result = false;
			LogUtil.e(LOG_TAG, "AndLib copyFile(Stream,Stream) Error:" + e.getMessage(), e);
		} finally {
			try {
				if (input != null) input.close();
				if (output != null) output.close();
			} catch (Exception e) {}
		}
		
		return result;
	}
	
	/**
	 * Buffers the whole stream in memory and returns null on failure; the input is closed either
	 * way.
	 */
	public static byte[] readBytesFromStream(InputStream input) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] resultBytes = null;
		
		try {
			BufferedInputStream bin = new BufferedInputStream(input);
			final byte[] bytes = new byte[1024];
			int read;
			
			while ((read = bin.read(bytes)) >= 0) baos.write(bytes, 0, read);		
			
			baos.flush();
			resultBytes = baos.toByteArray();
			
			bin.close();
			baos.close();
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib readBytesFromStream(Stream)", e);
		} finally {
			// A read error skips the close above.
			try {
				input.close();
			} catch (Exception e) {
			}
		}
		
		return resultBytes;
	}
	
	public static String readRawString(final Context context, final int resId) {
		String result = null;
		try {
			result = readStringFromStream(openRawStream(context, resId));
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib readRawString() :" + resId, e);
		}
		
		return result;
	}
	
	public static String readAssetsString(final Context context, final String filename) {
		String result = null;
		try {
			result = readStringFromStream(openAssetStream(context, filename));
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib readAssetsString() :" + filename, e);
		}
		
		return result;
	}

	/**
	 * Decodes with the platform default charset and keeps line breaks intact, unlike
	 * readTextLinesToString; returns null on failure.
	 */
	public static String readStringFromStream(InputStream input) {
		String resultStr = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(input), 8192);
			int read;
			final char[] chars = new char[1024];
		
			while ((read = reader.read(chars)) >= 0) sb.append(chars, 0, read);	
	
			resultStr = sb.toString();
			sb.delete(0, sb.length());
				
			reader.close();
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib readStringFromStream(Stream)", e);
		} finally {
			// A read error skips the close above.
			try {
				input.close();
			} catch (Exception e) {
			}
		}

		return resultStr;
	}

	
	/**
	 * Lines are appended without separators, so "a\nb\r\nc" becomes "abc"; returns null on
	 * failure.
	 */
	public static final String readTextLinesToString(final InputStream input) {
		String resultStr = null;
		BufferedReader reader = null;
		try {
			StringBuilder sb = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(input), 8192);
			
			String line;
			while ((line = reader.readLine()) != null) sb.append(line);
			
			reader.close();
			// Nulling reader stops the finally block from closing it a second time.
			reader = null;
						
			resultStr = sb.toString();
			sb.delete(0, sb.length());
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib readTextLinesToString() Error" + e.getMessage(), e);
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception e1) {}
		}

		return resultStr;
	}
	
	/**
	 * values is created before any reading, so a failure returns the lines read up to that point,
	 * possibly none, instead of null.
	 */
	public static final ArrayList<String> readTextLinesToArrayList(final InputStream input) {
		BufferedReader reader = null;
		ArrayList<String> values = null;
		
		try {
			final int length = 8192;
			values = new ArrayList<String>();
			reader = new BufferedReader(new InputStreamReader(input), length);
			
			String string;
			while ((string = reader.readLine()) != null) values.add(string);
			
			return values;				
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib readTextLinesToArrayList() Error" + e.getMessage(), e);
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception e1) {}
		}

		return values;
	}

	/**
	 * Creates an empty file on disk in the cache directory, with a unique name that starts with
	 * tmpfile and ends in .tmp.
	 */
	public static final File createTempFile(final Context context) {
		File file = null;
		
		try {
			file = File.createTempFile("tmpfile", ".tmp", context.getCacheDir());
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib createTempFile() Error" + e.getMessage(), e);
		}
		
		return file;
	}	
	
	/**
	 * Unlike the overload above, this only builds a path in the cache directory. The file is not
	 * created, and an existing file of that name is returned as is.
	 */
	public static final File createTempFile(final Context context, final String filename) {
		File file = null;
		
		try {
			File cacheDir = context.getCacheDir();
			file = new File(cacheDir, filename);
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib createTempFile(String) Error" + e.getMessage(), e);
		}
			
		return file;
	}
	
	
	/**
	 * These wrappers discard the count from deleteEntries. The variants without subfolders leave
	 * subdirectories and their contents in place.
	 */
	public static final void clearDir(String dir) {
		deleteEntries(new File(dir), false);
	}
	
	public static final void clearDirAndSubfolders(String dir) {
		deleteEntries(new File(dir), true);		
	}
	
	public static final void clearDir(File dir) {
		deleteEntries(dir, false);
	}
	
	public static final void clearDirAndSubfolders(File dir) {
		deleteEntries(dir, true);
	}
	
	/**
	 * Returns the number of entries removed, or -1 when dir is null or not a directory. With
	 * deleteSubDirs, each subdirectory is emptied recursively before it is deleted, since
	 * File.delete fails on a non-empty folder. For example, two files plus a folder holding one
	 * file count 2 + 1 + 1 = 4.
	 */
	private static final int deleteEntries(File dir, boolean deleteSubDirs) {
		int result = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File file : dir.listFiles()) {
					boolean ret = false;
					
					if (file.isFile()) ret = file.delete();
					else if (deleteSubDirs) {
						result += deleteEntries(file, true);
						ret = file.delete();
					}
					
					if (ret) result++;
				}
			} catch (Exception e) {
				LogUtil.e(LOG_TAG, "AndLib clearDir(...)", e);
			}
		} else {
			LogUtil.d(LOG_TAG, "AndLib Path is null or a File!!!");
			result = -1;
		}
		
		return result;
	}
	
	public static boolean deleteFile(String filepath) {
		return deleteFile(new File(filepath));
	}

	/**
	 * True only if the file existed and the delete succeeded; a null file throws inside the try
	 * and gives false.
	 */
	public static boolean deleteFile(File file) {
		boolean result = false;
		try {			
			if(file.exists() && file.delete()) result = true;
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib deleteFile(...)", e);
		}

		return result;
	}
	

	public static final void listDir(String filepath) {
		listDir(new File(filepath));
	}
	
	/**
	 * Logs the entry count, then one info line per entry. Sizes are whole kilobytes by integer
	 * division, so a 1500-byte file shows as 1 kB.
	 */
	public static final void listDir(File file) {
		if(file != null && file.isDirectory()) {
			try {
				File[] files = file.listFiles();
				LogUtil.i(LOG_TAG, "AndLib - " + files.length + " files found in directory: " + file.toString());

				StringBuffer sb = new StringBuffer();
				for (File f : files) {
					sb.append("AndLib - " + f.getName());
					if(f.isFile()) {
						sb.append(" " + String.format(" (file) size:%d kB", f.length()/1024)); 
						LogUtil.i(LOG_TAG, sb.toString());
					} else {
						sb.append("  (directory)");
						LogUtil.i(LOG_TAG, sb.toString());
					}
					// sb is reused across entries, so it is cleared after each log line.
					sb.delete(0, sb.length());
				}
			} catch (Exception e) {
				LogUtil.e(LOG_TAG, "AndLib listDir(...)", e);
			}
		} else {
			LogUtil.d(LOG_TAG, "AndLib Path is null or a File!!!");
		}
	}
	
	public static final String[] getFileNames(final String rootDirPath) {
		return getFileNames(new File(rootDirPath));
	}
	
	/**
	 * Lists only regular files, not subfolders, without recursion. The result is null when rootDir
	 * is not a directory or the listing fails, and an empty array for an empty folder.
	 */
	public static final String[] getFileNames(final File rootDir)	{
		String[] result = null;

		if(rootDir != null && rootDir.isDirectory()) {
			ArrayList<String> values = new ArrayList<String>();
			try {
				File[] files = rootDir.listFiles();
				
				for (File file : files)	{
				    if (file.isFile()) values.add(file.getName());
				}
				
				result = values.toArray(new String[values.size()]);
			} catch (Exception e) {
				LogUtil.e(LOG_TAG, "AndLib getFileNames(...)", e);
			}
		}
		
		return result;
	}
	
	/**
	 * A null rootDir lists the assets root. Without extensions, the raw listing is returned.
	 * Otherwise a name is kept when it ends with any given extension, ignoring case, so "Logo.PNG"
	 * matches ".png". A name matching two of the given extensions is added twice.
	 */
	public static final String[] getFileNamesFromAssets(final Context context, final String rootDir, final String[] fileExtensions) {		
		String rDir = rootDir == null ? "" : rootDir;
		
		String[] files = null;
		try {			           
			files = context.getAssets().list(rDir);

        	if (fileExtensions != null && fileExtensions.length > 0) {
        		ArrayList<String> result = new ArrayList<String>();
        		for (String file : files) {
        			for (String ext : fileExtensions)
        				if (file.toLowerCase().endsWith(ext.toLowerCase())) result.add(file);
				}
        		
    			return result.toArray(new String[result.size()]);
			}

		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "AndLib getFileNamesFromAssets(...)", e);
		}
		
		return files;
	}
}
