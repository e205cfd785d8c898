/*
 * Stand-in for the Facebook SDK's HttpMethod (no Facebook server here).
 */
package com.facebook;

public enum HttpMethod {
	GET, POST
}
