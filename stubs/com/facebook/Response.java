// Stand-in for the Facebook SDK 3 com.facebook.Response: the answer of a stand-in Request; holds its error, if any.
package com.facebook;

public class Response {
	private final String mError;

	Response(String error) {
		mError = error;
	}

	@Override
	public String toString() {
		return "{Response: error: " + mError + "}";
	}
}
