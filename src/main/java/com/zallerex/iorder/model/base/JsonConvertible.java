/*
 * Lets an entity supply a key and a JSON form of itself.
 */
package com.zallerex.iorder.model.base;

import org.json.JSONObject;

public interface JsonConvertible {
    String getKey();
    JSONObject toJson();
}
