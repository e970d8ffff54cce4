// Stands in for com.clevertap.android.sdk.inbox.CTInboxMessage (CleverTap SDK): one app inbox
// message, read from its JSON.
package com.clevertap.android.sdk.inbox;

import org.json.JSONObject;

public class CTInboxMessage {
    private final JSONObject data;

    public CTInboxMessage(JSONObject data) {
        this.data = data;
    }

    public String getActionUrl() {
        return data.optString("actionUrl");
    }

    public String getBody() {
        return data.optString("body");
    }

    public JSONObject getCustomData() {
        return data.optJSONObject("custom_kv");
    }

    public JSONObject getData() {
        return data;
    }

    public String getImageUrl() {
        return data.optString("imageUrl");
    }

    public String getMessageId() {
        return data.optString("id");
    }

    public String getType() {
        JSONObject msg = data.optJSONObject("msg");
        return msg == null ? "" : msg.optString("type");
    }

    public String getCampaignId() {
        return data.optString("wzrk_id");
    }
}
