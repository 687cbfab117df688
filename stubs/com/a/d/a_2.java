package com.a.d;

/**
 * Stand-in for the download client's error: a() is the failed request, b() the kind of failure,
 * "connectionError" when no connection could be made.
 */
public class a_2 extends Exception {
	private final com.a.b.a_2 myRequest;
	private final String myDetail;

	public a_2(com.a.b.a_2 request, String detail, String message, Throwable cause) {
		super(detail + ": " + message, cause);
		myRequest = request;
		myDetail = detail;
	}

	public com.a.b.a_2 a() {
		return myRequest;
	}

	public String b() {
		return myDetail;
	}
}
