package com.a.b;

/**
 * Stand-in for the download client's request priority.
 */
public enum e_2 {
	MEDIUM
}
