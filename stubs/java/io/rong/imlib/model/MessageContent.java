/*
 * Stand-in for the RongCloud IM message base class (io.rong.imlib.model.MessageContent). This stand-in
 * has no burn-after-reading messages, so the destruct info is always an empty JSON object.
 */
package io.rong.imlib.model;

import org.json.JSONObject;

public abstract class MessageContent {

    public JSONObject getJSONDestructInfo() {
        return new JSONObject();
    }
}
