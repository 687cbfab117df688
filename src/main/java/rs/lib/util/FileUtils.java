package rs.lib.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import rs.lib.Log;

public class FileUtils {
	/**
	 * Copies the named files from fromDir to toDir, replacing files there; true when every file
	 * is copied.
	 */
	public static boolean copyFiles(File fromDir, File toDir, String[] names) {
		// The result of mkdirs() is not checked; a missing toDir shows up as an IOException on the
		// copy.
		toDir.mkdirs();
		try {
			for (String name : names) {
				Files.copy(new File(fromDir, name).toPath(), new File(toDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			// The first failed copy stops the rest, and files already copied stay in toDir.
			return true;
		} catch (IOException e) {
			Log.error("FileUtils.copyFiles() failed: " + e);
			return false;
		}
	}
}
