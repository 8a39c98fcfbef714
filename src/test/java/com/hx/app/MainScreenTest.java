/*
 * Checks the main screen under Robolectric, with accounts signed in through TestSupport. It covers
 * paging the tabs by swipes and which floating button shows on each page, and routing a push's
 * type extra from the splash screen. It also covers the dashboard cards, the alerts list with its
 * per-type look and swipe-to-delete, the refer-a-friend dialog's checks, and the share screen's
 * intents. Touch helpers build MotionEvent streams by hand. settle steps the main looper in 16 ms
 * frames and calls computeScroll after each, so the pager's scroll moves on as drawing would.
 * Server-side effects are observed by waiting on toasts and counts, or by reopening screens.
 */
package com.hx.app;

import static com.hx.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.app.activity.Chat.ChatLayout;
import com.hx.app.activity.Login.LoginInfo;
import com.hx.app.activity.Login.SplashScreen;
import com.hx.app.activity.Login.login;
import com.hx.app.activity.Login.login_code;
import com.hx.app.activity.MainActivity;
import com.hx.app.activity.Notifications.Notifications;
import com.hx.app.activity.Posts.PostView;
import com.hx.app.activity.ShareScreen;
import com.hx.app.models.Dashboard.Notification;
import com.hx.app.utils.PreferenceUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs and buttons, the dashboard, the alerts, refer a friend and share and earn. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void tabsButtonsAndBack() throws Exception {
        MainActivity main = (MainActivity) signIn("9811000001");
        View coach = main.findViewById(R.id.fab12), checkout = main.findViewById(R.id.fab11);
        // The tab strip's first child holds one view per tab icon. There are five: pages 0 to 3
        // are reached by swiping, and page 4 through the coach button.
        ViewGroup icons = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(5, icons.getChildCount());
        assertEquals(R.drawable.labtest_icon, shadowOf(((ImageView) icons.getChildAt(2)).getDrawable()).getCreatedFromResId());
        // Expected visibility on pages 0 to 3: the coach button shows only on page 0, and the
        // checkout button only on page 2.
        int[] coachShown = {View.VISIBLE, View.GONE, View.GONE, View.GONE}, checkoutShown = {View.GONE, View.GONE, View.VISIBLE, View.GONE};
        for (int page = 0; page < 4; page++) {
            // Dragging from 90% to 10% of the width moves the pager one page on.
            if (page > 0) swipe(main.pager, 0.9f, 0.1f);
            assertEquals(page, main.pager.getCurrentItem());
            assertEquals(coachShown[page], coach.getVisibility());
            assertEquals(checkoutShown[page], checkout.getVisibility());
        }
        // Counted once, after the pager passed page 2 on its way to page 3.
        assertEquals(1, tracked("Diagnostic test opened"));   // once for the one time it was chosen
        // Swiping back from page 3 to page 2 shows the checkout button again.
        swipe(main.pager, 0.1f, 0.9f);
        assertEquals(View.VISIBLE, checkout.getVisibility());
        // Back from page 2 returns to page 0 rather than finishing the activity.
        back(main);
        assertEquals(0, main.pager.getCurrentItem());
        assertFalse(main.isFinishing());

        coach.performClick();   // first time: the coach tab
        settle(main.pager);
        // The coach tab is page 4, and this first click starts no activity.
        assertEquals(4, main.pager.getCurrentItem());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Back from page 4 returns to page 0, where the coach button shows again.
        back(main);
        assertEquals(View.VISIBLE, coach.getVisibility());
        coach.performClick();   // afterwards: the chat
        assertEquals(ChatLayout.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Back on page 0 finishes the activity.
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void extrasOpenTheirPageOrScreen() throws Exception {
        signIn("9811000002");   // a stored session: the splash routes the extras
        // labtest_reminder opens page 2, where only the checkout button shows.
        MainActivity main = start("labtest_reminder");
        assertEquals(2, main.pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab11).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fab12).getVisibility());
        assertEquals(1, start("medicine_reminder").pager.getCurrentItem());
        follow(start("refer_earn"), ShareScreen.class);
        // health_coach goes past the tab and starts ChatLayout directly.
        assertEquals(ChatLayout.class.getName(), shadowOf(start("health_coach")).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashboardShowsTheAccountAndOpensItsScreens() throws Exception {
        signIn("9811000003");
        // The referral code stored for this account is the code the friend will enter.
        String code = PreferenceUtils.getReferralCode(RuntimeEnvironment.getApplication());
        // A friend joins with that code on their own phone: the server gives them points and an alert.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        Activity login = launch(login.class, new Intent());
        text(login, "Phone number").setText("9811000004");
        text(login, "DONE").performClick();
        Activity otp = follow(login, login_code.class);
        // The code the server sent to the friend's number is read from BACKEND and typed in.
        text(otp, "Code").setText(BACKEND.lastOtp("9811000004"));
        text(otp, "Verify").performClick();
        Activity info = follow(otp, LoginInfo.class);
        text(info, "Name").setText("Ravi Kumar");
        text(info, "Referral code (optional)").setText(code);
        text(info, "DONE").performClick();
        MainActivity main = follow(info, MainActivity.class);

        // The friend's dashboard, once it has loaded after sign-up, shows 6 alerts and 100 points.
        idleUntil(() -> shows(main, "ALERTS (6)"));
        text(main, "Your points\n100");
        card(main, "Reading your lipid profile").performClick();
        assertEquals("p2", follow(main, PostView.class).getIntent().getStringExtra("uid"));
        card(main, "Refer a friend").performClick();
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        card(main, "Share and earn").performClick();
        follow(main, ShareScreen.class);
        // The alerts link carries the count in its text, and the list it opens holds the same 6
        // rows.
        text(main, "ALERTS (6)").performClick();
        Notifications alerts = follow(main, Notifications.class);
        assertEquals(6, rows(alerts).getCount());
    }

    @Test
    public void alertsShowByTypeAndSwipeToDelete() throws Exception {
        MainActivity main = (MainActivity) signIn("9811000005");
        // This account starts with 5 alerts.
        idleUntil(() -> shows(main, "ALERTS (5)"));
        text(main, "ALERTS (5)").performClick();
        Notifications alerts = follow(main, Notifications.class);
        ListView list = rows(alerts);
        assertEquals(5, list.getCount());
        TextView medicine = text(alerts, "Amlodipine 5 mg"), heading = heading(medicine);
        assertEquals("Time for your morning medicines", heading.getText().toString());
        // Medicine alerts colour their heading, lab report alerts colour their own text, and each
        // type has its own icon.
        assertEquals(Color.parseColor("#FE9D26"), heading.getCurrentTextColor());
        assertEquals(R.drawable.med_notif_icon, icon(medicine));
        TextView report = text(alerts, "Lab report ready");
        assertEquals(Color.parseColor("#FD6C3B"), report.getCurrentTextColor());
        assertEquals(R.drawable.stat_notif_icon, icon(report));

        // Swipe the first two rows left and tap the deletes they reveal, the second before the first reply.
        delete(list, 0);
        // Starting from 5 rows, the two deletes must leave 3 even though their replies overlap.
        delete(list, 1);
        idleUntil(() -> list.getCount() == 3);
        // A new Notifications screen loads the list from the server again, so equal ids show the
        // deletions were stored there and not only removed from this list.
        assertEquals(ids(rows(launch(Notifications.class, new Intent()))), ids(list));   // the same rows gone on the server
    }

    @Test
    public void recreatedMainScreenReachesTheTabsItShows() throws Exception {
        signIn("9811000008");
        // recreate() destroys the activity and builds it again, so the rest of the test checks
        // that the tabs still work on the new instance.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        main.pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the charts' delayed load
        tap(await(main, "DETAILS"));   // the charts page opens its details for a result, which reloads it
        // Returns an OK result for the activity that the details tap started, which makes the
        // charts page reload.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        main.pager.setCurrentItem(2, false);
        // On page 2 with no test chosen, fab11 only shows a toast.
        main.fab11.performClick();
        assertEquals("Please choose a test", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public void referAFriendChecksAndSends() throws Exception {
        // The phone-sized screen set by @Config is the size at which the fields must fit inside
        // the dialog.
        MainActivity main = (MainActivity) signIn("9811000006");
        idleUntil(() -> shows(main, "Refer a friend"));
        card(main, "Refer a friend").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // The three views are found by their texts in the dialog's decor view.
        TextView name = find(root, "Friend's Name"), number = find(root, "Friend's Mobile Number"), invite = find(root, "Invite");
        assertTrue("the fields fit in the dialog, where their errors show", name.getRight() <= root.getWidth());

        // With both fields empty, each field gets its own error.
        invite.performClick();
        assertEquals("Field required", name.getError().toString());
        assertEquals("Incorrect number", number.getError().toString());
        name.setText("Meena");
        // The name is now filled, but a five-digit number is still rejected.
        number.setText("98110");
        name.setError(null);   // as typing the name does
        invite.performClick();
        assertNull(name.getError());
        assertEquals("Incorrect number", number.getError().toString());

        // A ten-digit number passes. The dialog closes once the server accepts, and a toast
        // confirms it.
        number.setText("9811000066");
        invite.performClick();
        idleUntil(() -> !dialog.isShowing());
        assertEquals("Request Sent", ShadowToast.getTextOfLatestToast());

        card(main, "Refer a friend").performClick();   // the same friend again: the server refuses
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        find(again.getWindow().getDecorView(), "Friend's Name").setText("Meena");
        find(again.getWindow().getDecorView(), "Friend's Mobile Number").setText("9811000066");
        find(again.getWindow().getDecorView(), "Invite").performClick();
        idleUntil(() -> "You have already referred Meena".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal from the server leaves the dialog open.
        assertTrue(again.isShowing());
    }

    @Test
    public void shareAndEarn() throws Exception {
        MainActivity main = (MainActivity) signIn("9811000007");
        // The same stored referral code must appear on the share screen and in the shared text.
        String code = PreferenceUtils.getReferralCode(main);
        idleUntil(() -> shows(main, "Share and earn"));
        card(main, "Share and earn").performClick();
        ShareScreen share = follow(main, ShareScreen.class);
        text(share, code);
        text(share, "Your friend downloads, he earns Rs.100\nYour friend orders, you earn Rs.100");

        card(share, "Whatsapp").performClick();
        // With neither app installed, each of the two app cards only shows a toast.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        shadowOf(main.getApplication()).checkActivities(true);   // as the system: no app, no start
        card(share, "Facebook").performClick();
        assertEquals("Please Install Facebook Messenger", ShadowToast.getTextOfLatestToast());

        // Installing the first app's package, and registering a text/plain SEND activity for the
        // second, lets both cards start intents.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(main.getPackageManager()).installPackage(whatsapp);
        ComponentName messenger = new ComponentName("com.facebook.orca", "com.facebook.orca.Share");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(messenger, send);
        card(share, "Facebook").performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        // The second app's share goes straight to its package, with the referral code in
        // EXTRA_TEXT.
        assertEquals("com.facebook.orca", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Use my referral code: " + code + " to get additional Rs. 100"));
        shadowOf(main.getApplication()).checkActivities(false);   // the system's chooser is not installed here
        // The first app's share goes through a chooser that wraps an intent limited to that app's
        // package.
        card(share, "Whatsapp").performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.whatsapp", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
        card(share, "Others").performClick();
        // Others wraps an intent with no package, so any app may take it.
        assertNull(shadowOf(share).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
        ((View) card(share, "SHARE WITH YOUR FRIENDS").getParent()).performClick();
        // The big share button's parent also opens a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
    }

    /** Launches the app with a push's "type" extra (stored session) and returns the MainActivity it opens. */
    private static MainActivity start(String type) throws Exception {
        // The splash routes the extra only when a stored session exists, so the caller must have
        // signed in first.
        Activity splash = launch(SplashScreen.class, new Intent().putExtra("type", type));
        MainActivity main = follow(splash, MainActivity.class);
        settle(main.pager);
        return main;
    }

    /** Drags across the pager (fractions of its width), then lets the display's frames run. */
    private static void swipe(android.support.v4.view.ViewPager pager, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Each of the ten moves covers a tenth of the drag, for example 0.08 of the width when
        // going from 0.9 to 0.1.
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from * w, y, 0));
        for (int k = 1; k <= 10; k++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, (from + (to - from) * k / 10) * w, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to * w, y, 0));
        settle(pager);
    }

    /** Runs a second of display frames: each one advances the clock and scrolls the pager on. */
    private static void settle(android.support.v4.view.ViewPager pager) {
        // 60 frames of 16 ms make 960 ms, and the computeScroll call after each frame moves the
        // pager's scroll on.
        for (int k = 0; k < 60; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    private static void back(MainActivity main) {
        // settle follows so that any page scroll started by back finishes before the caller's
        // asserts.
        main.onBackPressed();
        settle(main.pager);
    }

    /** The tappable card or button around the text (a tap on the text reaches it). */
    private static View card(Activity activity, String text) {
        // Relies on the text's direct parent being the clickable view.
        return (View) text(activity, text).getParent();
    }

    private static ListView rows(Notifications alerts) {
        ViewGroup root = (ViewGroup) alerts.findViewById(R.id.notifications);
        // The ListView is added to the container after loading, so the helper waits until it
        // exists and has rows.
        idleUntil(() -> root.getChildCount() > 0 && ((ListView) root.getChildAt(0)).getChildCount() > 0);
        return (ListView) root.getChildAt(0);
    }

    /** Swipes the row left and taps the delete it reveals. */
    private static void delete(ListView list, int position) {
        // getChildAt counts visible rows, which match adapter positions only while the list is
        // scrolled to its top.
        ViewGroup row = (ViewGroup) list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Starting at x = 300, ten moves of 25 px each drag left to x = 50 over 110 ms, which
        // reveals the row's delete.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int k = 1; k <= 10; k++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 300 - 25 * k, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, y, 0));
        // The delete is the first child of the row's first child, and that container must be
        // visible after the swipe.
        View delete = ((ViewGroup) row.getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, ((View) delete.getParent()).getVisibility());
        delete.performClick();
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // Rows are compared by their ids, so the check does not depend on view positions.
        for (int i = 0; i < list.getCount(); i++) ids.add(((Notification) list.getItemAtPosition(i)).id);
        return ids;
    }

    /** The heading above a row's message, and the row's icon. */
    private static TextView heading(TextView message) {
        // The heading is the first child of the message's parent.
        return (TextView) ((ViewGroup) message.getParent()).getChildAt(0);
    }

    private static int icon(TextView text) {
        // The icon is the first child two levels above the text, and the resource it was created
        // from is returned for comparison.
        ImageView icon = (ImageView) ((ViewGroup) text.getParent().getParent()).getChildAt(0);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
