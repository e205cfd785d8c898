/*
 * Stand-in for the Facebook SDK's SessionState (no Facebook server here).
 */
package com.facebook;

public enum SessionState {
	OPENED, CLOSED
}
