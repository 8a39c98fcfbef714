package com.hx.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hx.app.application.ApplicationController;
import com.hx.app.utils.Chats.MyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.Backend;

/** Runs the backend stand-in once per JVM and drives the app the way its host does. */
public final class TestSupport {
    public static final Backend BACKEND;
    /** Where the chat server listens (MyXMPP reads the same settings). */
    public static final String XMPP_HOST;
    public static final int XMPP_PORT;

    static {
        try {
            BACKEND = Backend.start(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        // Read by NetworkUtils when it first loads: every request goes to the stand-in.
        System.setProperty("hx.server", BACKEND.url());
        // Android's java.net has no content handlers, so URL.getContent() gives the stream
        // (MyGcmListenerService decodes it); the JVM's would give an image producer for images.
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox in this JVM
        }
        // The chat server (prosody on loopback, started unless it runs), read by MyXMPP.
        String port = System.getProperty("hx.xmpp.port", "15222");
        try {
            File start = new File("../stubs/xmpp/start.sh").exists() ? new File("../stubs/xmpp/start.sh") : new File("stubs/xmpp/start.sh");
            if (new ProcessBuilder("bash", start.getPath(), port).inheritIO().start().waitFor() != 0)
                System.err.println("[xmpp] the chat server did not start: the chat can't connect");
        } catch (Exception e) {
            System.err.println("[xmpp] " + e);
        }
        XMPP_HOST = System.getProperty("hx.xmpp.host", "127.0.0.1");
        XMPP_PORT = Integer.parseInt(port);
        System.setProperty("hx.xmpp.host", XMPP_HOST);
        System.setProperty("hx.xmpp.port", port);
    }

    private static MyService chat;

    private TestSupport() {
    }

    /**
     * Starts a screen as the system would, once the stand-in is running. Robolectric does not
     * start a bound service itself: the chat service is made here, once per app as the system
     * would when MainActivity (signed in) first binds it, and handed to bindService.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (type == com.hx.app.activity.MainActivity.class && (chat == null || chat.getApplication() != app)) {
            chat = Robolectric.setupService(MyService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), chat.onBind(null));
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper (Volley delivers its replies there) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As idleUntil, letting the clock move on too (delayed posts, Picasso's 200 ms batches). */
    public static void ticking(BooleanSupplier condition) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** How often the app has tracked this analytics event (Mixpanel keeps them on the device, in order). */
    public static int tracked(String event) {
        String mark = "mark " + System.nanoTime();
        ApplicationController.getInstance().getMixpanelInstance().track(mark);
        idleUntil(() -> stored(mark) == 1);
        return stored(event);
    }

    private static int stored(String event) {
        String db = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel").getPath();
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery("SELECT COUNT(*) FROM events WHERE data LIKE ?", new String[]{"%\"event\":\"" + event + "\"%"})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (SQLiteException notYetStored) {
            return 0;
        }
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent started(Activity from) {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the activity to start another one, and starts it as the system would. */
    public static Activity open(Activity from) throws Exception {
        Intent next = started(from);
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(type, next);
    }

    /** As open, where the test knows which screen comes next. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Activity next = open(from);
        if (!type.isInstance(next)) throw new AssertionError("opened " + next.getClass().getName());
        return type.cast(next);
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The first view under the activity's window that shows this text or hint. */
    public static TextView text(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView found = find(root(activity), text);
        if (found == null) throw new AssertionError("no view shows " + text);
        return found;
    }

    /** The first view under root that shows this text or hint, or null. */
    public static TextView find(View root, String text) {
        return first(root, TextView.class, v -> text.contentEquals(v.getText()) || text.contentEquals(String.valueOf(v.getHint())));
    }

    /** Whether a view on the activity's screen shows this text or hint. */
    public static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView found = find(root(activity), text);
        return found != null && found.isShown();
    }

    /** Waits until a view under root shows the text or hint, and returns it. */
    public static TextView await(View root, String text) {
        idleUntil(() -> find(root, text) != null);
        return find(root, text);
    }

    public static TextView await(Activity activity, String text) {
        return await(root(activity), text);
    }

    /** The views of this type under root, in tree order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /** The first view of this type under root that passes the test, or null. */
    public static <T extends View> T first(View root, Class<T> type, Predicate<T> test) {
        for (T v : all(root, type)) if (test.test(v)) return v;
        return null;
    }

    public static <T extends View> T first(View root, Class<T> type) {
        return first(root, type, v -> true);
    }

    /** Taps the view or, where the listener sits on a parent, the nearest parent that listens. */
    public static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in through the app's own screens: the phone number, the code the stand-in sent, and
     * for a new account the sign-up details. Returns the screen the app opens then (MainActivity).
     */
    public static Activity signIn(String mobile) throws Exception {
        Activity login = launch(com.hx.app.activity.Login.login.class, new Intent());
        text(login, "Phone number").setText(mobile);
        text(login, "DONE").performClick();
        Activity code = follow(login, com.hx.app.activity.Login.login_code.class);
        text(code, "Code").setText(BACKEND.lastOtp(mobile));
        text(code, "Verify").performClick();
        Activity next = open(code);
        if (next instanceof com.hx.app.activity.Login.LoginInfo) {
            text(next, "Name").setText("Asha Rao");
            text(next, "Email").setText("asha@example.com");
            text(next, "DONE").performClick();
            next = open(next);
        }
        return next;
    }

    /** Saves what the activity's window shows as target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = root(activity);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
