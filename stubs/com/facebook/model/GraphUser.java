// Stand-in for the Facebook SDK 3 com.facebook.model.GraphUser: the fields of the "me" answer that callers read.
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();

	String getUsername();
}
