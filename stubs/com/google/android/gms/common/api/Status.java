/* Stand-in for Play services' Status: a status code (0 success), with no message. */
package com.google.android.gms.common.api;

public class Status {
	private final int code;

	public Status(int code) {
		this.code = code;
	}

	public int getStatusCode() {
		return code;
	}

	public String getStatusMessage() {
		return null;
	}
}
