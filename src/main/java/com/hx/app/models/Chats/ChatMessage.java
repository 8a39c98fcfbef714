package com.hx.app.models.Chats;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One chat message, as shown by ChatAdapter and stored by DatabaseHelper. isMine marks the
 * messages the logged-in user sent.
 */
public class ChatMessage {
    public String sender, receiver, body, msgid, timestamp;
    public boolean isMine;

    public ChatMessage(String sender, String receiver, String body, String randomId, boolean isMine) {
        this.sender = sender;
        this.receiver = receiver;
        this.body = body;
        this.msgid = randomId;
        this.isMine = isMine;
        timestamp = new SimpleDateFormat("HH:mm").format(new Date());
    }

    /**
     * The random id alone can repeat, so the send time is appended to it.
     */
    public void setMsgID() {
        msgid += "-" + System.currentTimeMillis();
    }
}
