/*
 * Stand-in for the Facebook SDK's GraphObject (no Facebook server here).
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();
}
