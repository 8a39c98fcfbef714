/*
 * Tests medicine ordering in the running app: the Order tab's prescription list, dosage times,
 * re-ordering packs from a refill notification or the Re-order button, delivery addresses,
 * uploaded prescription pages, refusals, and the share screen after an order. Tests run under
 * Robolectric's native graphics mode, which gives real bitmap drawing to jpeg and to the
 * screenshots. Each test signs in with its own mobile number and then reaches its screen through
 * orderTab, reorder or upload. After each action the tests poll with idleUntil or ticking until
 * the next screen or server reply shows. Camera and album requests are answered with JPEGs written
 * by the test, and TestSupport.BACKEND lets a test withdraw an account's prescriptions or take the
 * server down.
 */
package com.hx.app.medicine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.app.R;
import com.hx.app.TestSupport;
import com.hx.app.activity.Login.SplashScreen;
import com.hx.app.activity.MainActivity;
import com.hx.app.activity.OrderMedicine.Checkout;
import com.hx.app.activity.OrderMedicine.CheckoutPrescription;
import com.hx.app.activity.OrderMedicine.Dosage;
import com.hx.app.activity.OrderMedicine.OrderComplete;
import com.hx.app.activity.OrderMedicine.OrderSummary;
import com.hx.app.activity.ShareScreen;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.DosageDiagram;
import com.hx.app.utils.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Ordering medicines, from the Order tab of a signed-in account, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderMedicineTest {

    @Test
    public void orderTabListsPrescriptionsAndOffersUploadWhenThereAreNone() throws Exception {
        MainActivity main = orderTab((MainActivity) TestSupport.signIn("9877000001"));
        assertTrue(TestSupport.shows(main, "Diabetes care - Dr. Anita Rao"));
        // A medicine's row has its name first and a DosageDiagram second.
        assertTrue(row(main, "Metformin 500 mg").getChildAt(1) instanceof DosageDiagram);
        // ListView builds only the rows in view. Scrolling to position 3 creates the row for the
        // nasal spray before it is read.
        list(TestSupport.text(main, "Metformin 500 mg")).setSelection(3);
        assertEquals("As advised by doctor", ((TextView) row(main, "Saline nasal spray").getChildAt(1)).getText().toString());
        TestSupport.screenshot(main, "medicine-1-tab");

        // After the prescriptions are withdrawn, a fresh MainActivity shows the steps for an
        // account that has none.
        TestSupport.BACKEND.withdrawPrescriptions("9877000001");
        MainActivity none = orderTab(TestSupport.launch(MainActivity.class, new Intent()));
        ViewGroup steps = (ViewGroup) TestSupport.text(none, "Upload Your Prescription").getParent();
        assertTrue(TestSupport.shows(none, "Upload a photo of your prescription"));
        ((ViewGroup) steps.getChildAt(steps.getChildCount() - 1)).getChildAt(0).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);   // ALBUM
        assertEquals(Intent.ACTION_GET_CONTENT, next(none, Intent.ACTION_GET_CONTENT).getAction());
    }

    @Test
    public void dosageShowsEachTimeOfDayWithItsMedicines() throws Exception {
        MainActivity main = orderTab((MainActivity) TestSupport.signIn("9877000002"));
        row(main, "Glimepiride 1 mg").performClick();
        Dosage dosage = TestSupport.follow(main, Dosage.class);
        TestSupport.idleUntil(() -> TestSupport.shows(dosage, "Night"));
        // texts lists each TextView under the heading's parent: the time of day, then the
        // medicines taken at that time.
        assertEquals(List.of("Morning", "Metformin 500 mg", "Glimepiride 1 mg"), texts(TestSupport.text(dosage, "Morning").getParent()));
        // Afternoon has a heading but no medicines.
        assertEquals(List.of("Afternoon"), texts(TestSupport.text(dosage, "Afternoon").getParent()));
        assertEquals(List.of("Night", "Metformin 500 mg", "Vitamin B12 syrup"), texts(TestSupport.text(dosage, "Night").getParent()));
    }

    @Test
    public void refillPushReordersWithSuggestedPacks() throws Exception {
        TestSupport.signIn("9877000003");
        Intent push = new Intent().putExtra("type", "refill").putExtra("pid", "rx1");
        // A refill notification opens the splash screen, which goes on to the re-order Checkout
        // with suggested packs for prescription rx1.
        Checkout checkout = TestSupport.follow(TestSupport.launch(SplashScreen.class, push), Checkout.class);
        TestSupport.idleUntil(() -> TestSupport.shows(checkout, "Total Rs. 358.0 - Order now"));
        // Child 1 of a medicine's pack controls is a group, and its first child reads "2\nPacks".
        assertEquals("2\nPacks", ((TextView) pack(checkout, "Metformin 500 mg", 1)).getText().toString());
        // Metformin is 35 per pack, so the suggested 2 packs cost 70.
        assertEquals(List.of("Rs. 35 / pack of 10 | ", "Rs. 70"), texts(((ViewGroup) TestSupport.text(checkout, "Metformin 500 mg").getParent()).getChildAt(1)));
        pack(checkout, "Metformin 500 mg", 2).performClick();      // +
        pack(checkout, "Vitamin B12 syrup", 0).performClick();     // -
        // 358 + 35 for the extra Metformin pack − 120 for the syrup pack removed = 273.
        TestSupport.text(checkout, "Total Rs. 273.0 - Order now").performClick();
        CheckoutPrescription next = TestSupport.follow(checkout, CheckoutPrescription.class);
        // Metformin is now 3 packs at 35 each, which is 105.
        assertTrue(TestSupport.shows(next, "3 PACKS | Rs. 105.0"));
        assertTrue(TestSupport.shows(next, "1 PACK | Rs. 120.0"));
    }

    @Test
    public void checkoutPlacesThePrescriptionOrderToANewAddress() throws Exception {
        MainActivity main = orderTab((MainActivity) TestSupport.signIn("9877000004"));
        CheckoutPrescription checkout = reorder(main);
        assertTrue(TestSupport.shows(checkout, "2 PACKS | Rs. 70.0"));
        assertTrue(TestSupport.shows(checkout, "1 PACK | Rs. 48.0"));
        list(TestSupport.text(checkout, "2 PACKS | Rs. 70.0")).setSelection(2);
        // 70 + 48 = 118 MRP. 10% off is 11.80, leaving 106.20. The list is scrolled to lay out
        // this summary row first.
        assertTrue(TestSupport.shows(checkout, "Rs. 106.20 (You save Rs. 11.80)"));   // 10% off 118, no delivery charge

        addAddress(checkout, "12 MG Road", "Bengaluru", "560001");
        details(checkout);
        // Ship To shows the first line of the address just added.
        assertEquals("12 MG Road", valueOf(checkout, "Ship To"));
        assertEquals("Rs. 118", valueOf(checkout, "Total MRP"));
        assertEquals("10% off on MRP", valueOf(checkout, "Discount Applicable"));
        TestSupport.screenshot(checkout, "medicine-4-checkout");
        confirm(checkout);
        OrderComplete done = TestSupport.follow(checkout, OrderComplete.class);
        assertTrue(TestSupport.shows(done, "ORDER SENT"));
        // The server's newest note for the account describes the order just placed, with its two
        // medicines.
        assertTrue(lastOrderNote(done).contains(": 2 medicines, "));
    }

    @Test
    public void aSavedAddressIsChosenForTheOrder() throws Exception {
        Activity first = TestSupport.signIn("9877000005");
        // Saves two addresses through the network before the app restarts, so the checkout offers
        // them as cards.
        saveAddress(first, "7 Marine Drive", "Mumbai", "400001");
        saveAddress(first, "21 FC Road", "Pune", "411004");
        shadowOf(first).clearNextStartedActivities();
        Activity splash = TestSupport.launch(SplashScreen.class, new Intent());   // the app starts again
        // Starts again from the splash screen, so the app loads the account and its saved
        // addresses anew.
        MainActivity main = orderTab(TestSupport.follow(TestSupport.open(splash), MainActivity.class));
        CheckoutPrescription checkout = reorder(main);
        assertTrue(TestSupport.shows(checkout, "Choose Delivery Address"));
        // With no card tapped, DONE uses the first card, the first address saved.
        TestSupport.text(checkout, "DONE").performClick();                 // the first card is selected
        details(checkout);
        assertEquals("7 Marine Drive", valueOf(checkout, "Ship To"));

        // Back returns from the order details to the address cards, so another card can be chosen.
        checkout.onBackPressed();
        ((View) TestSupport.text(checkout, "21 FC Road").getParent()).performClick();
        TestSupport.text(checkout, "DONE").performClick();
        details(checkout);
        assertEquals("21 FC Road", valueOf(checkout, "Ship To"));
        // Keeps the delivery text shown for the second address. The note must end with it, not
        // with the first address's.
        String delivery = valueOf(checkout, "Delivered By");
        confirm(checkout);
        TestSupport.follow(checkout, OrderComplete.class);
        assertTrue(lastOrderNote(checkout).endsWith("delivery " + delivery + "."));   // Pune's, not Mumbai's
    }

    @Test
    public void aSaveThatFailsAfterTheUserLeftShowsItsMessage() throws Exception {
        // Keeps the controller so the checkout screen can be destroyed while its address save is
        // still waiting.
        ActivityController<CheckoutPrescription> checkout = reordering(orderTab((MainActivity) TestSupport.signIn("9877000008")));
        TestSupport.BACKEND.down(true);
        try {
            addAddress(checkout.get(), "9 Mall Road", "Shimla", "171001");
            checkout.pause().stop().destroy();   // left while the save is pending
            // The error toast for the failed save still appears after the screen is destroyed.
            TestSupport.idleUntil(() -> "Some error occurred. Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Brings the backend up again in finally, even if the wait above fails.
            TestSupport.BACKEND.down(false);
        }
    }

    @Test
    public void uploadedPagesAreOrderedAndTheOrderScreenLeadsOn() throws Exception {
        MainActivity main = orderTab((MainActivity) TestSupport.signIn("9877000006"));
        OrderSummary summary = upload(main);
        ((View) TestSupport.text(summary, "Upload next page").getParent().getParent().getParent()).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);   // ALBUM
        pickFromAlbum(summary);
        // ticking waits until the album picture is loaded as the second page.
        TestSupport.ticking(() -> summary.images.size() == 2);
        removeFirstPage(summary);
        // The grid holds one page cell plus the "add" cell.
        assertEquals(2, grid(summary).getAdapter().getCount());   // one page and the "add" cell

        addAddress(summary, "3 Park Street", "Kolkata", "700016");
        details(summary);
        confirm(summary);
        OrderComplete done = TestSupport.follow(summary, OrderComplete.class);
        // The note counts the pages sent. Only the second page is left, hence "(1 pages)".
        assertTrue(lastOrderNote(done).contains("(1 pages)"));
        TestSupport.screenshot(done, "medicine-7-complete");

        // Five seconds of looper time pass, so the share screen is started.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ShareScreen.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        TestSupport.text(done, "DONE").performClick();
        // DONE then starts MainActivity and finishes the screen.
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());
    }

    @Test
    public void theShareScreenOpensOnceAfterTheOrderScreenIsRecreated() {
        ActivityController<OrderComplete> done = Robolectric.buildActivity(OrderComplete.class, new Intent()).setup();
        done.recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        int shares = 0;
        // Takes started intents from the screen until none is left, and counts only ShareScreen
        // starts.
        for (Intent started; (started = shadowOf(done.get()).getNextStartedActivity()) != null; )
            if (ShareScreen.class.getName().equals(started.getComponent().getClassName())) shares++;
        // One share screen, even though recreate() created the screen twice.
        assertEquals(1, shares);
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        MainActivity main = orderTab((MainActivity) TestSupport.signIn("9877000007"));
        ((ViewGroup) TestSupport.text(main, "Re-order").getParent()).getChildAt(0).performClick();
        Checkout checkout = TestSupport.follow(main, Checkout.class);
        shadowOf(checkout).clearNextStartedActivities();
        // With the Re-order screen's count at zero, ordering is refused with a toast and starts no
        // screen.
        TestSupport.text(checkout, "Total Rs. 0.0 - Order now").performClick();
        assertEquals("You have not ordered anything. Click on \"PLUS\" symbol to add quantity", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(checkout).getNextStartedActivity());

        OrderSummary summary = upload(main);
        removeFirstPage(summary);
        // After the only page is removed, DONE with every field empty marks each of the three
        // fields "Field required".
        TestSupport.text(summary, "DONE").performClick();
        for (String field : new String[]{"Address Line 1", "City", "Pincode"})
            assertEquals("Field required", TestSupport.text(summary, field).getError().toString());
        // A 4-digit pincode passes the required check but is refused by the 6-digit rule, shown as
        // a toast.
        addAddress(summary, "5 Lake Road", "Chennai", "6001");
        TestSupport.idleUntil(() -> "Please enter a 6-digit pincode".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        TestSupport.text(summary, "Pincode").setText("600001");
        TestSupport.text(summary, "DONE").performClick();
        details(summary);
        TestSupport.text(summary, "PRESS HERE TO CONFIRM ORDER").performClick();
        // With the address saved but no page left, confirming is refused with a toast.
        assertEquals("Please choose a prescription to upload", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        // The refusal comes before the YES/NO confirmation, so no AlertDialog is showing once the
        // looper is idle.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Shows the Order tab once its prescriptions arrived (the tab asks 700 ms after it is made). */
    private static MainActivity orderTab(MainActivity main) {
        // Page 1 of the pager is the Order tab.
        main.pager.setCurrentItem(1, false);
        // The tab shows one of two labels: "Upload a new prescription" when the account has
        // prescriptions, "Upload Your Prescription" when it has none.
        TestSupport.ticking(() -> TestSupport.shows(main, "Upload a new prescription") || TestSupport.shows(main, "Upload Your Prescription"));
        return main;
    }

    /** Re-orders the first prescription: two packs of Metformin and one of Glimepiride. */
    private static CheckoutPrescription reorder(MainActivity main) throws Exception {
        // Drops the controller and returns only the checkout screen.
        return reordering(main).get();
    }

    /** As reorder, keeping the controller that drives the checkout screen's life. */
    private static ActivityController<CheckoutPrescription> reordering(MainActivity main) throws Exception {
        ((ViewGroup) TestSupport.text(main, "Re-order").getParent()).getChildAt(0).performClick();
        Checkout checkout = TestSupport.follow(main, Checkout.class);
        // Two pluses give Metformin 2 packs at 35, which is 70. One plus gives Glimepiride 1 pack
        // at 48. 70 + 48 = 118, the total tapped below.
        pack(checkout, "Metformin 500 mg", 2).performClick();
        pack(checkout, "Metformin 500 mg", 2).performClick();
        pack(checkout, "Glimepiride 1 mg", 2).performClick();
        TestSupport.text(checkout, "Total Rs. 118.0 - Order now").performClick();
        // Builds CheckoutPrescription from the intent Checkout started, so the caller can drive
        // its lifecycle.
        return Robolectric.buildActivity(CheckoutPrescription.class, TestSupport.started(checkout)).setup();
    }

    /** Takes a photo of a prescription from the tab's upload button, and waits for its page. */
    private static OrderSummary upload(MainActivity main) throws Exception {
        ((View) TestSupport.text(main, "Upload a new prescription").getParent().getParent()).performClick();
        press(DialogInterface.BUTTON_POSITIVE);   // CAMERA
        takePhoto(main);
        OrderSummary summary = TestSupport.follow(main, OrderSummary.class);
        // Waits until the photo is loaded as the summary's first page.
        TestSupport.ticking(() -> summary.images.size() == 1);
        return summary;
    }

    private static void addAddress(Activity host, String line1, String city, String pincode) {
        // The form can appear after the screen, so the test waits for its first field.
        TestSupport.idleUntil(() -> TestSupport.shows(host, "Address Line 1"));
        TestSupport.text(host, "Address Line 1").setText(line1);
        TestSupport.text(host, "City").setText(city);
        TestSupport.text(host, "Pincode").setText(pincode);
        TestSupport.text(host, "DONE").performClick();
    }

    /** Waits for the order details, filled in from the server for the chosen address. */
    private static void details(Activity host) {
        // The label shows before the server reply fills in its value, so the test waits for both.
        TestSupport.idleUntil(() -> TestSupport.shows(host, "Delivered By") && !valueOf(host, "Delivered By").isEmpty());
    }

    private static void confirm(Activity host) {
        TestSupport.text(host, "PRESS HERE TO CONFIRM ORDER").performClick();
        press(DialogInterface.BUTTON_POSITIVE);   // YES
    }

    private static void removeFirstPage(OrderSummary summary) {
        ((ViewGroup) grid(summary).getChildAt(0)).getChildAt(1).performClick();
        // Idles so the grid and the image lists are updated before the caller counts them.
        shadowOf(getMainLooper()).idle();
    }

    /** Presses a button of the dialog on screen; its listener runs from the main looper. */
    private static void press(int which) {
        // Idles first so the dialog is showing. The idle afterwards runs what its listener
        // started, such as the next intent.
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The camera: writes a photo to the file the app named, and answers RESULT_OK. */
    private static void takePhoto(Activity host) throws Exception {
        Intent capture = next(host, MediaStore.ACTION_IMAGE_CAPTURE);
        // Writes a light grey JPEG at the path from EXTRA_OUTPUT, the location the app asked the
        // camera to use.
        jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.LTGRAY);
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /** The album: answers with a picture file made here. */
    private static void pickFromAlbum(Activity host) throws Exception {
        Intent pick = next(host, Intent.ACTION_GET_CONTENT);
        File picture = jpeg(new File(host.getCacheDir(), "page-2.jpg"), Color.CYAN);
        // Answers the album request with a file URI as the result data.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static File jpeg(File file, int colour) throws Exception {
        // Draws a 300×400 bitmap in one colour and writes it as a JPEG at quality 90.
        Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        page.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Intent next(Activity host, String action) {
        shadowOf(getMainLooper()).idle();
        Intent started;
        // Takes started intents one by one and drops those with another action, until one with the
        // given action is found or none is left.
        do started = shadowOf(host).getNextStartedActivity(); while (started != null && !action.equals(started.getAction()));
        if (started == null) throw new AssertionError("nothing asked for " + action);
        return started;
    }

    /** The row holding a medicine's name. */
    private static ViewGroup row(Activity activity, String medicine) {
        return (ViewGroup) TestSupport.text(activity, medicine).getParent();
    }

    /** A medicine's pack control on the re-order screen: 0 minus, 1 the count, 2 plus. */
    private static View pack(Activity activity, String medicine, int index) {
        // The controls are child 1 of the name's grandparent.
        ViewGroup controls = (ViewGroup) ((ViewGroup) TestSupport.text(activity, medicine).getParent().getParent()).getChildAt(1);
        View view = controls.getChildAt(index);
        // The count at index 1 is wrapped in a group, so its first child is returned. Minus and
        // plus are returned as they are.
        return index == 1 ? ((ViewGroup) view).getChildAt(0) : view;
    }

    /** The value shown right of an order-details label. */
    private static String valueOf(Activity activity, String label) {
        // The value is the label parent's child 1.
        return ((TextView) ((ViewGroup) TestSupport.text(activity, label).getParent()).getChildAt(1)).getText().toString();
    }

    private static ListView list(View inside) {
        View view = inside;
        while (!(view instanceof ListView)) view = (View) view.getParent();
        return (ListView) view;
    }

    private static GridView grid(OrderSummary summary) {
        // The grid is the first child of the order_summary view.
        return (GridView) ((ViewGroup) summary.findViewById(R.id.order_summary)).getChildAt(0);
    }

    private static List<String> texts(Object view) {
        List<String> out = new ArrayList<>();
        // Collects the text of each TextView that TestSupport.all yields, in that order.
        for (TextView text : TestSupport.all((View) view, TextView.class)) out.add(text.getText().toString());
        return out;
    }

    /** Saves an address for the account through the app's own request. */
    private static void saveAddress(Activity activity, String line1, String city, String pincode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("add1", line1);
        params.put("city", city);
        params.put("pincode", pincode);
        boolean[] saved = new boolean[1];
        NetworkUtils.add_address(activity, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Add_Address>() {
            // Only an accepted save ends the wait. An error leaves the flag false, so the wait
            // times out.
            @Override public void onSuccess(ResponseModel.Response_Add_Address response) { saved[0] = response.status; }
            @Override public void onError() { }
        });
        TestSupport.idleUntil(() -> saved[0]);
    }

    /** The newest order note the server keeps for the account, read through the app's own request. */
    private static String lastOrderNote(Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "refill");
        String[] note = new String[1];
        NetworkUtils.get_all_notifications(activity, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_All_Notifications>() {
            // Keeps the "message" of the first notification returned for type refill, which the
            // tests treat as the newest.
            @Override public void onSuccess(ResponseModel.Response_All_Notifications response) { note[0] = response.response.get(0).data.get("message"); }
            // An error stores "error", so the wait ends and the caller's check on the note fails.
            @Override public void onError() { note[0] = "error"; }
        });
        TestSupport.idleUntil(() -> note[0] != null);
        return note[0];
    }
}
