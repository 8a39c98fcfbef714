/*
 * Robolectric tests of sign-in against the shared test backend from TestSupport. They start the
 * splash screen, the phone-number screen, the code screen, the sign-up form, the condition picker
 * and the update prompt, and follow each screen to the next through started intents. Tests that
 * turn the backend off or change its minimum version undo that in finally blocks, because the
 * backend object lives for the whole JVM. Several tests clear the default shared preferences to
 * drop the stored session while the backend keeps the account.
 */
package com.hx.app;

import static com.hx.app.TestSupport.BACKEND;
import static com.hx.app.TestSupport.follow;
import static com.hx.app.TestSupport.idleUntil;
import static com.hx.app.TestSupport.launch;
import static com.hx.app.TestSupport.open;
import static com.hx.app.TestSupport.started;
import static com.hx.app.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hx.app.activity.Conditions;
import com.hx.app.activity.Login.LoginInfo;
import com.hx.app.activity.Login.SplashScreen;
import com.hx.app.activity.Login.login;
import com.hx.app.activity.Login.login_code;
import com.hx.app.activity.MainActivity;
import com.hx.app.activity.OrderMedicine.Checkout;
import com.hx.app.activity.Posts.PostView;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.Statistics.Address;
import com.hx.app.utils.PreferenceUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

/** Sign-in jobs from the app's start: splash, phone number, code (typed or from the SMS), sign-up, condition, update. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The toast text that failing calls must show.
     */
    private static final String ERROR = "Some error occurred. Please try again later";
    /**
     * Cast so the tests can reach the address list and chat receiver the splash screen resets.
     */
    private final ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();

    /**
     * Extras are given as key/value pairs; a null value is put as a null string extra.
     */
    private static Intent splashIntent(String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    /** The phone-number screen, the number sent, and the code screen it opens. */
    private static login_code codeScreen(String mobile) throws Exception {
        // Enters the number, presses DONE and expects the code screen; the sent code is read from
        // the backend afterwards.
        Activity login = launch(login.class, new Intent());
        text(login, "Phone number").setText(mobile);
        text(login, "DONE").performClick();
        return follow(login, login_code.class);
    }

    private static void toast(String text) {
        // Polls until the latest toast has exactly this text, since it appears only after the
        // server replies.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void splashRefreshesSettingsAndRoutesByType() throws Exception {
        TestSupport.signIn("9876500101");
        // Adds an address and clears the chat receiver, so the later checks show that the splash
        // screen reset the one and set the other.
        app.addAddress(new Address());
        app.setChatReceiver(null);
        // Each row holds the push type, the expected screen, an extra key and its expected value;
        // a null value means an int extra equal to 2 is expected instead.
        String[][] routes = {{"refill", Checkout.class.getName(), "pid", "rx1"}, {"health_record", PostView.class.getName(), "uid", "p7"},
                {"labtest_reminder", MainActivity.class.getName(), "position", null}, {"health_coach", MainActivity.class.getName(), "type", "health_coach"},
                {"medicine_reminder", MainActivity.class.getName(), "type", "medicine_reminder"}, {"refer_earn", MainActivity.class.getName(), "type", "refer_earn"}};
        for (String[] r : routes) {
            // The splash intent carries the type and that row's extra; for labtest_reminder the
            // position extra is put with a null value.
            Intent opened = started(launch(SplashScreen.class, splashIntent("type", r[0], r[2], r[3])));
            assertEquals(r[1], opened.getComponent().getClassName());
            if (r[3] == null) assertEquals(2, opened.getIntExtra(r[2], 0));
            else assertEquals(r[3], opened.getStringExtra(r[2]));
        }
        assertTrue(app.getAddress().isEmpty());
        assertNotNull(app.getChatReceiver());
        assertTrue(PreferenceUtils.getReferralCode(app).startsWith("HX"));
        // With no extras the splash screen opens the phone-number screen.
        assertEquals(login.class.getName(), started(launch(SplashScreen.class, splashIntent())).getComponent().getClassName());
    }

    @Test
    public void splashShowsToastWhenTheCallFails() {
        // Makes the backend fail calls; finally turns it back on so later tests see a working
        // server.
        BACKEND.down(true);
        try {
            Activity splash = launch(SplashScreen.class, splashIntent());
            toast(ERROR);
            // A failed call shows the error and opens no further screen.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            BACKEND.down(false);
        }
    }

    @Test
    public void phoneNumberIsSentAndCodeScreenOpensWithIt() throws Exception {
        login_code code = codeScreen("9876500102");
        assertEquals("9876500102", code.getIntent().getStringExtra("mobile"));
        // The backend recorded a code for this number, proving the number was sent.
        assertNotNull(BACKEND.lastOtp("9876500102"));
    }

    @Test
    public void refusedNumberShowsTheServerMessageAndDoneAgain() {
        Activity login = launch(login.class, new Intent());
        // A five-digit number is refused by the server, whose message is shown as a toast.
        text(login, "Phone number").setText("12345");
        text(login, "DONE").performClick();
        toast("Please enter a valid 10-digit mobile number");
        // The button label returns to DONE so the user can try again.
        assertEquals("DONE", text(login, "DONE").getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedSessionSkipsThePhoneNumberForm() {
        // A stored token with the condition flag set opens the sign-up form; with the flag cleared
        // it opens the main screen.
        PreferenceUtils.setToken(app, "t1");
        PreferenceUtils.setCondition(app, true);
        assertEquals(LoginInfo.class.getName(), started(launch(login.class, new Intent())).getComponent().getClassName());
        PreferenceUtils.setCondition(app, false);
        assertEquals(MainActivity.class.getName(), started(launch(login.class, new Intent())).getComponent().getClassName());
    }

    @Test
    public void codeScreenRefusesWrongCodeResendsAndSignsIn() throws Exception {
        login_code code = codeScreen("9876500103");
        String first = BACKEND.lastOtp("9876500103");
        // Picks whichever of "0000" and "1111" differs from the sent code, so the guess is always
        // wrong.
        text(code, "Code").setText(first.equals("0000") ? "1111" : "0000");
        text(code, "Verify").performClick();
        toast("Wrong code. Please check the SMS and try again");
        // The resend control is taken as the first child of the Verify button's parent.
        TextView resend = (TextView) ((ViewGroup) text(code, "Verify").getParent()).getChildAt(0);
        assertFalse(resend.isEnabled());
        // Real time is polled for up to 30 s in 200 ms steps, running the looper each time, until
        // the resend countdown re-enables it.
        for (long end = System.currentTimeMillis() + 30000; !resend.isEnabled() && System.currentTimeMillis() < end; Thread.sleep(200))
            idleUntil(() -> true);
        assertEquals("Re-send", resend.getText().toString());
        resend.performClick();
        // After resending, the control is disabled again and shows a countdown label.
        idleUntil(() -> resend.getText().toString().startsWith("Re-send (") && !resend.isEnabled());
        text(code, "Code").setText(BACKEND.lastOtp("9876500103"));
        text(code, "Verify").performClick();
        // A new account goes to the sign-up form after a correct code.
        assertTrue(open(code) instanceof LoginInfo);
        assertNotNull(PreferenceUtils.getToken(app));
        assertEquals("9876500103", PreferenceUtils.getMobile(app));
        assertTrue(PreferenceUtils.getReferralCode(app).startsWith("HX"));
    }

    @Test
    public void knownAccountGoesStraightToMain() throws Exception {
        TestSupport.signIn("9876500104");
        String referral = PreferenceUtils.getReferralCode(app);
        // Clearing preferences drops the local session while the backend keeps the account.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        login_code code = codeScreen("9876500104");
        text(code, "Code").setText(BACKEND.lastOtp("9876500104"));
        text(code, "Verify").performClick();
        assertTrue(open(code) instanceof MainActivity);
        // Signing in again restores the same referral code from the server.
        assertEquals(referral, PreferenceUtils.getReferralCode(app));
    }

    /** An SMS-DELIVER PDU in the GSM 7-bit alphabet, as the radio hands it to the system. */
    private static byte[] smsPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // A zero service-centre length, then the first octet of an SMS-DELIVER.
        pdu.write(0x00);
        pdu.write(0x04);
        // The sender length counts digits, not bytes.
        pdu.write(from.length());
        pdu.write(0x81);
        // An odd digit count is padded with F; "56767" becomes "56767F" and is written as 0x65,
        // 0x67, 0xF7 with each pair's nibbles swapped.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int k = 0; k < digits.length(); k += 2) pdu.write(Integer.parseInt("" + digits.charAt(k + 1) + digits.charAt(k), 16));
        // Protocol identifier and data coding scheme are both zero; the zero scheme is the 7-bit
        // alphabet the body is packed in below.
        pdu.write(0x00);
        pdu.write(0x00);
        // Seven fixed octets fill the service-centre timestamp field.
        for (int b : new int[]{0x52, 0x10, 0x51, 0x21, 0x43, 0x00, 0x22}) pdu.write(b);
        // The user data length counts characters (septets), not packed bytes.
        pdu.write(body.length());
        // Rounds 7 bits per character up to whole bytes: 10 characters need (70 + 7) / 8 = 9
        // bytes.
        byte[] packed = new byte[(body.length() * 7 + 7) / 8];
        for (int k = 0; k < body.length(); k++) {
            // Character k starts at bit 7k and is packed by its Java code as is, so only
            // characters whose GSM code matches come out right.
            int bit = k * 7, c = body.charAt(k);
            // The character's low bits go into the byte where it starts; the byte cast drops any
            // bits above 8.
            packed[bit / 8] |= (byte) (c << (bit % 8));
            // When the start offset is above 1, the 7 bits cross into the next byte: for k = 1
            // (bit 7), byte 0 gets 1 bit and byte 1 gets the other 6.
            if (bit % 8 > 1) packed[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
        }
        pdu.write(packed, 0, packed.length);
        return pdu.toByteArray();
    }

    @Test
    public void codeFromTheSmsIsFilledInAndVerified() throws Exception {
        // The permission lets the SMS broadcast, sent below with RECEIVE_SMS required, reach the
        // app.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        // A fresh process: code screens of earlier tests (never destroyed) leave no receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        login_code code = codeScreen("9876500105");
        // Cycles the code screen through onPause and onResume before the SMS arrives.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(code);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(code);
        String otp = BACKEND.lastOtp("9876500105");
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Carries the PDU array and "3gpp" format under the same keys as the platform's
        // SMS_RECEIVED broadcast.
        sms.putExtra("pdus", new Object[]{smsPdu("56767", otp + " is your one-time password for 9876500105")});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms, Manifest.permission.RECEIVE_SMS);
        assertTrue(open(code) instanceof LoginInfo);
        // The code taken from the SMS body fills the field and is verified without typing.
        assertEquals(otp, text(code, "Code").getText().toString());
        // No toast means the automatic verification raised no error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpFormIsPrefilledRefusedAndSaved() throws Exception {
        // A Google account on the device supplies the prefilled email.
        shadowOf(AccountManager.get(app)).addAccount(new Account("asha@example.com", "com.google"));
        login_code code = codeScreen("9876500106");
        text(code, "Code").setText(BACKEND.lastOtp("9876500106"));
        text(code, "Verify").performClick();
        LoginInfo info = (LoginInfo) open(code);
        assertEquals("9876500106", text(info, "Phone number").getText().toString());
        assertEquals("asha@example.com", text(info, "Email").getText().toString());
        text(info, "Name").setText("Asha Rao");
        // An unknown referral code is refused by the server and the form stays open.
        text(info, "Referral code (optional)").setText("NOSUCH1");
        text(info, "DONE").performClick();
        toast("Invalid referral code");
        assertNull(shadowOf(info).getNextStartedActivity());
        // An empty referral code is accepted and the form is submitted again.
        text(info, "Referral code (optional)").setText("");
        text(info, "Done").performClick();
        assertTrue(open(info) instanceof MainActivity);
        // The backend stores the submitted name and email under the phone number.
        Map<String, Object> account = BACKEND.accountOf("9876500106");
        assertEquals("Asha Rao", account.get("name"));
        assertEquals("asha@example.com", account.get("email"));
    }

    @Test
    public void tappedConditionIsSaved() throws Exception {
        TestSupport.signIn("9876500107");
        Activity conditions = launch(Conditions.class, new Intent(app, Conditions.class));
        ((View) text(conditions, "ASTHMA").getParent()).performClick();
        follow(conditions, MainActivity.class);
        // The chosen condition is saved on the backend account before the main screen opens.
        assertEquals(List.of("ASTHMA"), BACKEND.accountOf("9876500107").get("conditions"));
    }

    @Test
    public void conditionCanBeChosenAgainAfterAFailedSave() throws Exception {
        TestSupport.signIn("9876500109");
        Activity conditions = launch(Conditions.class, new Intent(app, Conditions.class));
        View asthma = (View) text(conditions, "ASTHMA").getParent();
        BACKEND.down(true);
        try {
            asthma.performClick();
            toast(ERROR);
        } finally {
            BACKEND.down(false);
        }
        // A failed save re-enables the row so the condition can be chosen again.
        assertTrue(asthma.isEnabled());
        asthma.performClick();
        follow(conditions, MainActivity.class);
    }

    private static void assertUpdatePromptStays(Activity on) {
        // Waits for the dialog fragment tagged "update", which appears only after the server
        // reply.
        idleUntil(() -> on.getFragmentManager().findFragmentByTag("update") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) on.getFragmentManager().findFragmentByTag("update")).getDialog();
        // The positive button must open the app's store page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = started(on);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.hx.app"));
        // Runs the looper once more so any dismissal or finish the click posted would have
        // happened.
        idleUntil(() -> true);
        assertTrue(dialog.isShowing());
        assertFalse(on.isFinishing());
        assertNull(shadowOf(on).getNextStartedActivity());
    }

    @Test
    public void updatePromptStaysWhenTheServerSaysUpdate() throws Exception {
        TestSupport.signIn("9876500108");
        // Raises the server's minimum version and keeps the old value, which finally restores.
        String min = BACKEND.minVersion("9.0");
        try {
            // The splash screen shows the prompt instead of routing the refer_earn message.
            assertUpdatePromptStays(launch(SplashScreen.class, splashIntent("type", "refer_earn")));
            // The session is cleared so the same number signs in again, and the code screen must
            // also stop at the prompt.
            PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
            login_code code = codeScreen("9876500108");
            text(code, "Code").setText(BACKEND.lastOtp("9876500108"));
            text(code, "Verify").performClick();
            assertUpdatePromptStays(code);
        } finally {
            BACKEND.minVersion(min);
        }
    }
}
