/*
 * Stand-in for the old Facebook SDK class that MenuActivity declares a field of and never uses.
 */
package com.facebook.android;

public class Facebook {
}
