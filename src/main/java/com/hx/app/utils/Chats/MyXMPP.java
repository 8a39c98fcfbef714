package com.hx.app.utils.Chats;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hx.app.activity.Chat.ChatLayout;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.Chats.ChatMessage;
import com.hx.app.utils.DatabaseHelper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jxmpp.util.XmppStringUtils;

/**
 * The one XMPP connection of the app, kept by MyService: the user (the mobile number) chats with the
 * receiver from ApplicationController.getChatReceiver(). The server is reached at the host and port
 * of the system properties hx.xmpp.host (default: the domain) and hx.xmpp.port (default 5222).
 */
public class MyXMPP {
    private static final String TAG = "MyXMPP";
    private static MyXMPP instance;

    public XMPPTCPConnection connection;
    public volatile boolean loggedin = false;
    /** The chat screen while it is shown (set and cleared by ChatLayout.onResume/onPause). */
    public ChatLayout chatLayout;

    private MyService service;
    private final String domain, user, password;
    private Chat chat;
    private volatile VCard vCard;

    public static synchronized MyXMPP getInstance(MyService service, String domain, String user, String password) {
        // One connection, for the account signed in now.
        if (instance == null || !instance.user.equals(user)) {
            if (instance != null) {
                instance.connection.disconnect();
            }
            instance = new MyXMPP(domain, user, password);
        }
        // A restarted service gets the same connection.
        instance.service = service;
        return instance;
    }

    private MyXMPP(String domain, String user, String password) {
        this.domain = domain;
        this.user = user;
        this.password = password;
        connection = newConnection();
    }

    private XMPPTCPConnection newConnection() {
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user, password)
                .setServiceName(domain)
                .setHost(System.getProperty("hx.xmpp.host", domain))
                .setPort(Integer.getInteger("hx.xmpp.port", 5222))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build();
        XMPPTCPConnection connection = new XMPPTCPConnection(config);
        ChatManager.getInstanceFor(connection).addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                chat.addMessageListener(messageListener);
            }
        });
        return connection;
    }

    private String receiverJid() {
        return ApplicationController.getInstance().getChatReceiver() + "@" + domain;
    }

    /**
     * Connects and logs in on a background thread, then loads the receiver's VCard for getStatus.
     * A first login of a new mobile number creates its account on the server.
     */
    public void connect(final String tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (MyXMPP.this) {
                    try {
                        if (!connection.isConnected()) {
                            connection.connect();
                        }
                        if (!connection.isAuthenticated()) {
                            try {
                                connection.login();
                            } catch (SASLErrorException e) {
                                AccountManager.getInstance(connection).createAccount(user, password);
                                connection.disconnect();
                                // A new connection: the reader of one just closed can still end it if it is reused.
                                connection = newConnection();
                                connection.connect();
                                connection.login();
                            }
                        }
                        vCard = VCardManager.getInstanceFor(connection).loadVCard(receiverJid());
                        // Logged in once the receiver's VCard is there for ChatLayout's header.
                        loggedin = true;
                    } catch (Exception e) {
                        Log.e(TAG, tag + ": " + e);
                    }
                }
            }
        }).start();
    }

    /**
     * The receiver's VCard as loaded after the last login, or null before it has loaded.
     */
    public VCard getStatus() {
        return vCard;
    }

    public void sendMessage(ChatMessage chatMessage) {
        DatabaseHelper.getInstance(service).insertChat(chatMessage);
        try {
            if (chat == null) {
                chat = ChatManager.getInstanceFor(connection).createChat(receiverJid());
            }
            chat.sendMessage(chatMessage.body);
        } catch (Exception e) {
            Log.e(TAG, "send: " + e);
        }
    }

    private final ChatMessageListener messageListener = new ChatMessageListener() {
        @Override
        public void processMessage(Chat chat, Message message) {
            // Chat-state notifications and errors carry no body.
            if (message.getBody() == null) {
                return;
            }
            final ChatMessage chatMessage = new ChatMessage(XmppStringUtils.parseLocalpart(message.getFrom()), user, message.getBody(), message.getStanzaId(), false);
            DatabaseHelper.getInstance(service).insertChat(chatMessage);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (service.active && chatLayout != null) {
                        ChatLayout.chatAdapter.add(chatMessage);
                        ChatLayout.chatAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };
}
