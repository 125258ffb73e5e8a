/*
 * Stand-in for the RongCloud IM conversation model (io.rong.imlib.model.Conversation): a conversation
 * opened with RouteUtils, holding its type, target id and title. As no messages travel in this stand-in,
 * the latest message is null and the sent time is when the conversation was opened.
 */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final String title;
    private final long sentTime = System.currentTimeMillis();

    public Conversation(ConversationType conversationType, String targetId, String title) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.title = title;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** In a private conversation the other party, whose name is the conversation's title. */
    public String getSenderUserName() {
        return title;
    }

    public MessageContent getLatestMessage() {
        return null;
    }

    public long getSentTime() {
        return sentTime;
    }

    public String getPortraitUrl() {
        return "";
    }
}
