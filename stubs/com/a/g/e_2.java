package com.a.g;

/**
 * Stand-in for the download client's progress listener.
 */
public interface e_2 {
	void a(long bytesReceived, long totalBytes);
}
