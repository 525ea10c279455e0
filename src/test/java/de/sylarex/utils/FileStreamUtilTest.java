/*
 * Exercises FileStreamUtil on Robolectric's app directories. Files are written to internal
 * storage, copied by path, from a stream and to an external stream, then read back as a string, as
 * joined lines, as a list of lines and as bytes, and finally deleted by name or by path. Further
 * tests cover missing sources, which give null, false or an empty list, directory clearing and
 * listing under the cache dir, temp files, and asset names filtered by extension.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileStreamUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void writesCopiesAndReadsFiles() throws Exception {
		OutputStream out = FileStreamUtil.openInternalStorageFile(context, "a.txt");
		out.write("one\ntwo\n".getBytes());
		out.close();
		// The boolean picks the storage area: the file written internally is found with false and
		// not with true.
		assertTrue(FileStreamUtil.fileExists(context, "a.txt", false));
		assertFalse(FileStreamUtil.fileExists(context, "a.txt", true));
		String path = FileStreamUtil.openFile(context, "a.txt", false).getPath();
		assertEquals(new File(context.getFilesDir(), "a.txt").getPath(), path);

		String copy = new File(context.getFilesDir(), "b.txt").getPath();
		assertTrue(FileStreamUtil.copyFile(path, copy));
		// Each read opens a new stream because reading uses up the one before.
		assertEquals("one\ntwo\n", FileStreamUtil.readStringFromStream(FileStreamUtil.openFileInputStream(copy)));
		// Lines are joined with no separator, so "one\ntwo\n" becomes "onetwo".
		assertEquals("onetwo", FileStreamUtil.readTextLinesToString(FileStreamUtil.openFileInputStream(copy)));
		assertEquals(Arrays.asList("one", "two"), FileStreamUtil.readTextLinesToArrayList(FileStreamUtil.openFileInputStream(copy)));
		assertArrayEquals("one\ntwo\n".getBytes(), FileStreamUtil.readBytesFromStream(FileStreamUtil.openFileInputStream(copy)));

		String streamed = new File(context.getFilesDir(), "c.txt").getPath();
		assertTrue(FileStreamUtil.copyFile(new ByteArrayInputStream("xyz".getBytes()), streamed));
		OutputStream external = FileStreamUtil.openExternalStorageFile(context, "d.txt");
		// The copy goes to the external file, which is then found through openFile with true.
		assertTrue(FileStreamUtil.copyFile(streamed, external));
		assertEquals("xyz", FileStreamUtil.readStringFromStream(FileStreamUtil.openFileInputStream(
				FileStreamUtil.openFile(context, "d.txt", true).getPath())));

		assertTrue(FileStreamUtil.deleteFile(context, "b.txt", false));
		// b.txt was deleted by name in the step before, so deleting the same file by path now
		// gives false.
		assertFalse(FileStreamUtil.deleteFile(copy));
		assertTrue(FileStreamUtil.deleteFile(streamed));
	}

	@Test
	public void missingSourcesGiveNullOrFalse() {
		String missing = new File(context.getFilesDir(), "missing").getPath();
		assertNull(FileStreamUtil.openFileInputStream(missing));
		assertFalse(FileStreamUtil.copyFile(missing, new File(context.getFilesDir(), "out").getPath()));
		assertNull(FileStreamUtil.openAssetStream(context, "nothing.txt"));
		assertNull(FileStreamUtil.readAssetsString(context, "nothing.txt"));
		// Resource id 0 names no resource, so no stream is opened.
		assertNull(FileStreamUtil.openRawStream(context, 0));
		assertNull(FileStreamUtil.readBytesFromStream(null));
		assertTrue(FileStreamUtil.readTextLinesToArrayList(null).isEmpty());
		assertNull(FileStreamUtil.getFileNames(missing));
	}

	@Test
	public void clearsAndListsDirectories() throws Exception {
		File root = new File(context.getCacheDir(), "tree");
		File sub = new File(root, "sub");
		sub.mkdirs();
		new File(root, "a.txt").createNewFile();
		new File(root, "b.PNG").createNewFile();
		new File(sub, "c.txt").createNewFile();
		// Only plain files are listed, so the subdirectory "sub" is missing, and the name case is
		// kept as it was.
		assertEquals(Arrays.asList("a.txt", "b.PNG"), sorted(FileStreamUtil.getFileNames(root)));
		FileStreamUtil.listDir(root);

		// Only the top-level files go; the subdirectory and its file stay.
		FileStreamUtil.clearDir(root.getPath());
		assertEquals(Arrays.asList("sub"), sorted(root.list()));
		// Everything below the root is removed while the root itself is kept, which the next two
		// asserts check.
		FileStreamUtil.clearDirAndSubfolders(root);
		assertEquals(0, root.list().length);
		assertTrue(root.exists());

		File temp = FileStreamUtil.createTempFile(context);
		assertTrue(temp.exists());
		assertEquals(context.getCacheDir(), temp.getParentFile());
		// The named variant gives back a File that is not yet created on disk, unlike the unnamed
		// one.
		assertFalse(FileStreamUtil.createTempFile(context, "named").exists());
		assertEquals("file:///android_asset/x.png", FileStreamUtil.createAssetsUriString("x.png"));
	}

	@Test
	public void assetNamesAreFilteredByExtension() {
		String[] fonts = FileStreamUtil.getFileNamesFromAssets(context, "fonts", new String[] { ".TTF" });
		// The test expects six entries under the fonts assets, all kept by the .TTF filter.
		assertEquals(6, fonts.length);
		assertEquals(0, FileStreamUtil.getFileNamesFromAssets(context, "fonts", new String[] { ".otf" }).length);
		// A null filter lists every entry, the same six.
		assertEquals(6, FileStreamUtil.getFileNamesFromAssets(context, "fonts", null).length);
		assertTrue(FileStreamUtil.readBytesFromStream(FileStreamUtil.openAssetStream(context, "fonts/" + fonts[0])).length > 1000);
	}

	private static java.util.List<String> sorted(String[] names) {
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
