package com.a;

import com.a.b.a_2.a_3;

/**
 * Stand-in for the entry point of the app's obfuscated download client, which no registry serves.
 */
public class a_2 {
	/**
	 * Starts building the download of url into the file fileName in the folder dirPath.
	 */
	public static a_3 a(String url, String dirPath, String fileName) {
		return new a_3(url, dirPath, fileName);
	}
}
