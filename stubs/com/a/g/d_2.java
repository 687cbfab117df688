package com.a.g;

/**
 * Stand-in for the download client's listener: a() when the file is complete, a(error) when the
 * download failed.
 */
public interface d_2 {
	void a();

	void a(com.a.d.a_2 error);
}
