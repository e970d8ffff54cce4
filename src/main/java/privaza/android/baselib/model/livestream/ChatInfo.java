/*
 * Models a chat message as its sender's user id and its text; replyInfo points at another
 * ChatInfo, so replies form a chain that ends at a message whose replyInfo is null.
 */
package privaza.android.baselib.model.livestream;

/**
 * A chat message of a live stream, with the message it replies to.
 */
public class ChatInfo {

    private String userId;
    private String text;
    private ChatInfo replyInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ChatInfo getReplyInfo() {
        return replyInfo;
    }

    public void setReplyInfo(ChatInfo replyInfo) {
        this.replyInfo = replyInfo;
    }
}
