/*
 * Parses one content entry of a message from JSON and reads button JSON, using opt lookups
 * throughout so that missing keys never throw.
 */
package co.belvirex.app.id_voggBfQKf3.ct_inbox;

import org.json.JSONObject;

/**
 * One content entry of an inbox message: its title, text and the link its tap opens.
 */
public class InboxMessageContent {

    /**
     * The fields start as empty strings, and parse falls back to empty strings, so these getters
     * never return null.
     */
    private String title = "";
    private String message = "";
    private String defaultActionUrl = "";

    /**
     * Reads {"title":{"text"}, "message":{"text"}, "action":{"url":{"android":{"text"}}}}; missing
     * parts stay empty.
     */
    public InboxMessageContent parse(JSONObject json) {
        JSONObject titleObject = json.optJSONObject("title");
        if (titleObject != null) title = titleObject.optString("text", "");
        JSONObject messageObject = json.optJSONObject("message");
        if (messageObject != null) message = messageObject.optString("text", "");
        JSONObject action = json.optJSONObject("action");
        JSONObject url = action != null ? action.optJSONObject("url") : null;
        JSONObject android = url != null ? url.optJSONObject("android") : null;
        // For example, {"action":{"url":{"android":{"text":"x"}}}} sets defaultActionUrl to "x". A
        // missing level at any depth leaves the field empty. parse returns this so calls can
        // chain.
        if (android != null) defaultActionUrl = android.optString("text", "");
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDefaultActionUrl() {
        return defaultActionUrl;
    }

    /** The "type" of the given button JSON ("url", "copy", ...), empty when it has none. */
    public String getActionType(JSONObject button) {
        // A null button throws NullPointerException.
        return button.optString("type", "");
    }

    /** The button's Android link, read as its {"url":{"android":{"text"}}}; null when it has none. */
    public String getActionUrl(JSONObject button) {
        JSONObject url = button.optJSONObject("url");
        JSONObject android = url != null ? url.optJSONObject("android") : null;
        // Unlike getDefaultActionUrl, this returns null rather than an empty string when there is
        // no link, so callers must check for null.
        return android != null ? android.optString("text", null) : null;
    }
}
