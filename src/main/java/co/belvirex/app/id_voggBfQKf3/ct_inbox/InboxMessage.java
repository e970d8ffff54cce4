/*
 * Wraps a message for display, keeping the raw JSON and the parsed content entries that the
 * adapter reads.
 */
package co.belvirex.app.id_voggBfQKf3.ct_inbox;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An inbox message as the inbox screen shows it, built from the messaging SDK's message and its
 * JSON.
 */
public class InboxMessage {

    private final JSONObject json;
    private final ArrayList<InboxMessageContent> contents;

    public InboxMessage(Object actionUrl, String bgColor, Object body, String campaignId, Object customData,
                        JSONObject json, long date, long expires, Object imageUrl,
                        ArrayList<InboxMessageContent> contents, boolean isRead, String messageId,
                        String orientation, List<String> tags, Object title, String collapseKey,
                        JSONObject wzrkParams) {
        // Both values are stored as given, with no copy, so changes to the caller's list show
        // through getContents. Contents may be null, which the adapter checks for.
        this.json = json;
        this.contents = contents;
    }

    public JSONObject getJson() {
        return json;
    }

    public ArrayList<InboxMessageContent> getContents() {
        return contents;
    }
}
