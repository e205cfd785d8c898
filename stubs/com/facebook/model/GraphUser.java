/*
 * Stand-in for the Facebook SDK's GraphUser (no Facebook server here).
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getFirstName();
}
