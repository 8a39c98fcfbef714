/*
 * Drives the health coach tab end to end under Robolectric. Each test signs in through TestSupport
 * and waits for the app's chat service to log in. It then checks the tab's intro, the feed and a
 * post against the server's replies, and the chat against a second XMPP client acting as the
 * coach. coachOnline signs that client in, creating its account on first use, publishes its VCard
 * and queues every message with a body in toCoach, which the chat tests poll. coachLeaves
 * disconnects it after each test, and the helpers find views by their text and drive them with
 * clicks and hand-built touch events.
 */
package com.hx.app;

import static com.hx.app.TestSupport.await;
import static com.hx.app.TestSupport.first;
import static com.hx.app.TestSupport.follow;
import static com.hx.app.TestSupport.idleUntil;
import static com.hx.app.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.app.activity.Chat.ChatLayout;
import com.hx.app.activity.Posts.PostView;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.Chats.ChatMessage;
import com.hx.app.utils.DatabaseHelper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The health coach tab: its intro, the feed, a post and the chat with the coach over XMPP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealthCoachTest {
    /**
     * The coach's own client stays null in tests that never call coachOnline, so coachLeaves
     * checks it before disconnecting.
     */
    private XMPPTCPConnection coach;
    /**
     * Filled on the client's listener thread and drained on the test thread, so a blocking queue
     * lets poll wait with a timeout.
     */
    private final LinkedBlockingQueue<Message> toCoach = new LinkedBlockingQueue<>();

    @After
    public void coachLeaves() {
        if (coach != null) coach.disconnect();
    }

    /** The coach signs in from a second client with its VCard (name and picture) and hears messages. */
    private void coachOnline() throws Exception {
        // A plain connection with security disabled, using the host and port from TestSupport.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("coach", "coach-secret").setServiceName("chat.example").setResource("desk")
                .setHost(TestSupport.XMPP_HOST).setPort(TestSupport.XMPP_PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build();
        coach = new XMPPTCPConnection(config);
        coach.connect();
        try {
            coach.login();
        } catch (SASLErrorException e) {
            // A SASL failure is taken to mean the account does not exist yet, so it is registered
            // over the open connection and the login is then retried.
            AccountManager.getInstance(coach).createAccount("coach", "coach-secret");
            coach.disconnect();
            coach = new XMPPTCPConnection(config); // as MyXMPP: a closed connection is not reused
            coach.connect();
            coach.login();
        }
        // A plain 40 by 40 square compressed to PNG bytes gives the VCard an avatar, so the chat
        // screen has a picture to show.
        Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xFF3AA3DD);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.PNG, 100, png);
        VCard card = new VCard();
        card.setFirstName("Meera");
        card.setLastName("Nair");
        card.setAvatar(png.toByteArray(), "image/png");
        VCardManager.getInstanceFor(coach).saveVCard(card);
        // Every chat opened towards the coach gets a listener. Stanzas without a body are skipped,
        // so the queue holds only text messages.
        ChatManager.getInstanceFor(coach).addChatListener((chat, local) -> chat.addMessageListener((c, m) -> {
            if (m.getBody() != null) toCoach.add(m);
        }));
    }

    /** Signs in, waits for the chat service's login, and opens the coach tab with the chat button. */
    private static Activity coachTab(String mobile) throws Exception {
        Activity main = TestSupport.signIn(mobile);
        // Waits until the app's chat service exists and reports loggedin, so the later chat steps
        // have a session to use.
        idleUntil(() -> ApplicationController.getInstance().mService != null && ApplicationController.getInstance().mService.xmpp.loggedin);
        // As MainScreenTest shows, the first click on this button moves the pager to the coach
        // tab.
        main.findViewById(R.id.fab12).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager's scroll, the feed's delayed load
        return main;
    }

    private static ChatLayout startChat(Activity main) throws Exception {
        ((View) text(main, "START!").getParent()).performClick();
        return follow(main, ChatLayout.class);
    }

    private static void send(ChatLayout chat, String message) {
        TextView field = text(chat, "Type a message");
        field.setText(message);
        chat.findViewById(R.id.sendMessageButton).performClick();
    }

    /**
     * Reads the adapter's items rather than the visible rows, so messages scrolled out of view
     * still count.
     */
    private static ArrayList<String> shown(ChatLayout chat) {
        ListView list = (ListView) chat.findViewById(R.id.msgListView);
        ArrayList<String> bodies = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) bodies.add(((ChatMessage) list.getItemAtPosition(i)).body);
        return bodies;
    }

    /** Drags the list down (towards its top) as a finger would. */
    private static void dragDown(View list) {
        long t = SystemClock.uptimeMillis();
        // Starts at a quarter of the height, then makes ten moves of 40 px each: a 400 px downward
        // drag over 100 ms, released at the last point.
        float x = list.getWidth() / 2f, y = list.getHeight() / 4f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 400, 0));
        // Runs the main looper so the list's touch handling, and any load it triggers, finish
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coachTabShowsIntroAndStartOpensChat() throws Exception {
        // Only the tab's texts and the chat screen's field are checked, so this test needs no
        // coach client.
        Activity main = coachTab("9876510001");
        text(main, "Health Coach");
        text(main, "Get personalised diet and lifestyle counseling from your private health coach. Get started here!");
        TestSupport.screenshot(main, "coach-tab");
        text(startChat(main), "Type a message");
    }

    @Test
    public void chatWithCoachOverXmpp() throws Exception {
        coachOnline();
        String mobile = "9876510002";
        ChatLayout chat = startChat(coachTab(mobile));
        text(chat, "Coach"); // ChatLayout titles the chat with the VCard's sender, beside its picture
        // profilePic is a static field on ChatLayout, read here without an instance.
        assertNotNull(ChatLayout.profilePic.getDrawable());
        // An empty send must add nothing. If it did, the final count of 2 (one sent message and
        // one reply) would fail.
        send(chat, "");
        send(chat, "Hello coach, what should I eat?");
        // Waits up to 10 seconds on the coach's queue. A timeout leaves got null, and the next
        // line then fails.
        Message got = toCoach.poll(10, TimeUnit.SECONDS);
        assertEquals("Hello coach, what should I eat?", got.getBody());
        // The sender's full address ends with "/resource", so only the part before the slash is
        // compared: the user's mobile number at the chat domain.
        assertEquals(mobile + "@chat.example", got.getFrom().split("/")[0]);
        // The coach replies on a chat opened to the exact full address the message came from.
        ChatManager.getInstanceFor(coach).createChat(got.getFrom()).sendMessage("More greens, less sugar.");
        // The reply reaches the app's connection asynchronously, so the test idles until the list
        // holds it.
        idleUntil(() -> shown(chat).contains("More greens, less sugar."));
        TestSupport.screenshot(chat, "chat");
        assertEquals(2, shown(chat).size());
    }

    @Test
    public void feedShowsPostsAndOpensOne() throws Exception {
        Activity main = coachTab("9876510003");
        text(main, "FEED").performClick();
        TextView title = await(main.findViewById(R.id.postListView), "Five habits for steady blood sugar");
        assertEquals(0, TestSupport.tracked("Chat opened"));   // shown first, never chosen
        assertEquals(1, TestSupport.tracked("Feed opened"));
        // Walks up from the title to the view whose parent is the ListView, so the row's image and
        // its position can be found.
        View row = title;
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ImageView image = first(row, ImageView.class);
        // The image loads after the text, so the test waits for its drawable before taking the
        // screenshot.
        idleUntil(() -> image.getDrawable() != null);
        TestSupport.screenshot(main, "feed");
        ListView list = (ListView) row.getParent();
        // Clicks the row by its adapter position, as a tap would. The opened PostView must then
        // carry the first post's uid, p1.
        list.performItemClick(row, list.getPositionForView(row), 0);
        PostView post = follow(main, PostView.class);
        assertEquals("p1", post.getIntent().getStringExtra("uid"));
    }

    @Test
    public void feedCardsShowTheirDescriptions() throws Exception {
        Activity main = coachTab("9876512301");
        text(main, "FEED").performClick();
        // Checks that a card's description appears, not only its title.
        await(main.findViewById(R.id.postListView), "Small daily changes that keep glucose in range.");
    }

    @Test
    public void postShowsItsDoctorAndRequestsConsultation() throws Exception {
        TestSupport.signIn("9876510004");
        // PostView is launched directly with a uid extra, without going through the feed.
        PostView post = TestSupport.launch(PostView.class, new Intent().putExtra("uid", "p2"));
        await(post, "Reading your lipid profile");
        TextView doctor = await(post, "Dr. Vikram Shah\nDM, Cardiology\nIndiranagar, Bengaluru");
        // The doctor's picture sits in the same parent as the doctor's text block.
        ImageView picture = first((View) doctor.getParent(), ImageView.class);
        idleUntil(() -> picture.getDrawable() != null);
        ((View) doctor.getParent().getParent().getParent()).scrollTo(0, 10000);
        TestSupport.screenshot(post, "post");
        text(post, "Request consultation").performClick();
        // The confirmation toast appears only after the server replies, so the test polls for its
        // text.
        idleUntil(() -> "Consultation requested with Dr. Vikram Shah".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unknownPostShowsTheServersMessage() throws Exception {
        TestSupport.signIn("9876510005");
        TestSupport.launch(PostView.class, new Intent().putExtra("uid", "p404"));
        // An unknown uid gets an error from the server, and the screen shows that message
        // unchanged as a toast.
        idleUntil(() -> "Post not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void historyStaysAndOlderPagesLoadAtTheTop() throws Exception {
        coachOnline();
        Activity main = coachTab("9876510006");
        // The coach opens a chat to the user's bare address and sends 12 numbered notes before the
        // user opens the chat screen.
        Chat toUser = ChatManager.getInstanceFor(coach).createChat("9876510006@chat.example");
        ArrayList<String> sent = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            sent.add("note " + i);
            toUser.sendMessage("note " + i);
        }
        // Stored while the chat screen is closed; one stream keeps them in order.
        idleUntil(() -> {
            // Waits until the single message from getAllChats(0, 1), the newest, is note 12, so
            // all twelve have been stored.
            ArrayList<ChatMessage> newest = DatabaseHelper.getInstance(main).getAllChats(0, 1);
            return !newest.isEmpty() && "note 12".equals(newest.get(0).body);
        });
        ChatLayout chat = startChat(main);
        // The chat opens with 10 messages: subList(2, 12) is note 3 to note 12, the latest ten of
        // the twelve.
        assertEquals(sent.subList(2, 12), shown(chat));
        // After note 13 is sent, 11 messages show, so reaching all 13 needs the older page that
        // the drags load.
        send(chat, "note 13");
        sent.add("note 13");
        ListView list = (ListView) chat.findViewById(R.id.msgListView);
        // Drags at most 10 times and stops once more than 11 messages show, that is, once the
        // older notes 1 and 2 have loaded.
        for (int k = 0; k < 10 && shown(chat).size() <= 11; k++) dragDown(list);
        // The whole list is compared in order, so the older notes must sit above the newer ones:
        // note 1 first, note 13 last.
        assertEquals(sent, shown(chat));
    }
}
