/*
 * Drives the diagnostics flows end to end through the running app: searching and choosing lab
 * tests on the main screen's diagnostics tab, entering a pickup address, comparing labs, checking
 * out with an appointment slot, and ordering from prescription photos. Each test signs in with its
 * own mobile number, so bookings and saved addresses from one test do not reach another. The
 * private helpers share one way of working: act on a view, then poll with idleUntil or await until
 * the screen shows what the next step needs. The appointment helpers build on each other: chooser
 * opens the date dialog, next sets its day, and book picks a slot, confirms and places the order.
 */
package com.hx.app.diagnostics;

import static com.hx.app.TestSupport.await;
import static com.hx.app.TestSupport.find;
import static com.hx.app.TestSupport.first;
import static com.hx.app.TestSupport.follow;
import static com.hx.app.TestSupport.idleUntil;
import static com.hx.app.TestSupport.root;
import static com.hx.app.TestSupport.tap;
import static com.hx.app.TestSupport.text;
import static com.hx.app.TestSupport.ticking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;
import com.hx.app.R;
import com.hx.app.TestSupport;
import com.hx.app.activity.Diagnostics.CheckoutAddress;
import com.hx.app.activity.Diagnostics.CheckoutPage;
import com.hx.app.activity.Diagnostics.LabOrderComplete;
import com.hx.app.activity.Diagnostics.Labs;
import com.hx.app.activity.Diagnostics.LabsPrescription;
import com.hx.app.activity.MainActivity;
import com.hx.app.activity.ShareScreen;
import com.hx.app.application.ApplicationController;
import com.hx.app.fragments.MainActivity.Diagnostic;
import com.hx.app.fragments.MedicineOrder.AddAddress;
import com.hx.app.models.Diagnostics.Slots;
import com.hx.app.models.ResponseModel;
import com.hx.app.utils.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LabTestsTest {
    @Test
    public void testsAreSearchedSelectedAndDeselected() throws Exception {
        // Before any search, section 0 of the tab's list holds 14 test rows.
        MainActivity main = diagnostics("9876580001");
        assertEquals(14, adapter(main).numberOfRows(0));
        // With nothing chosen, the cart button only shows a toast and starts nothing.
        main.fab11.performClick();
        assertEquals("Please choose a test", ShadowToast.getTextOfLatestToast());

        // "hemo" narrows the list to the CBC alone; pick waits for that single fresh row.
        TextView cbc = pick(main, "hemo", "Complete Blood Count (CBC)");
        assertEquals(R.drawable.cart, cart(cbc));
        tap(cbc);
        assertEquals(R.drawable.cart_selected, cart(cbc));
        // The cart button turns orange once at least one test is chosen, and grey again below once
        // none is.
        assertEquals(Color.parseColor("#FD6C3B"), main.fab11.getColorNormal());
        // A new search brings new rows: the chosen test still shows chosen, and a tap drops it.
        cbc = pick(main, "cbc", "Complete Blood Count (CBC)");
        assertEquals(R.drawable.cart_selected, cart(cbc));
        tap(cbc);
        assertEquals(R.drawable.cart, cart(cbc));
        assertEquals(Color.parseColor("#FF6F696F"), main.fab11.getColorNormal());
        main.fab11.performClick();
        // Two toasts in total: the one above and a second for this empty click. No screen was
        // started by either click.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void labsForTheChosenTestsOpenTheirCheckout() throws Exception {
        // The pickup address comes first: it lists the chosen tests and refuses an empty form.
        CheckoutAddress pickup = checkout("9876580002", "lipid", "Lipid Profile");
        // Both chosen tests, the CBC and the Lipid Profile, are listed on the pickup screen before
        // any address is entered.
        assertTrue(find(root(pickup), "Complete Blood Count (CBC)") != null && find(root(pickup), "Lipid Profile") != null);
        await(pickup, "DONE").performClick();
        // DONE on an empty form puts an error on the first field and does not move on.
        assertEquals("Field required", String.valueOf(text(pickup, "Address Line 1").getError()));
        assertNull(shadowOf(pickup).getNextStartedActivity());
        newAddress(pickup);
        Labs labs = follow(pickup, Labs.class);
        // The test ids reach Labs in the order the tests were picked: CBC first, then the Lipid
        // Profile.
        assertEquals(Arrays.asList("t01", "t04"), labs.getIntent().getStringArrayListExtra("selectedTestIDS"));
        // Cheapest first: City Diagnostics, 225 + 413 of an MRP of 300 + 550.
        TextView saving = await(labs, "(You save 25%)");
        View card = (View) saving.getParent().getParent().getParent();
        // 225 + 413 gives the price 638, and 300 + 550 gives the MRP 850. 212 off 850 is 24.9%,
        // shown rounded as 25%. The card is found three parents up from the saving label.
        assertTrue(find(card, "Indiranagar, Bengaluru") != null && find(card, "Rs. 850") != null && find(card, "638") != null);
        assertEquals(4.0f, first(card, RatingBar.class).getRating(), 0f);
        tap(saving);
        CheckoutPage checkout = follow(labs, CheckoutPage.class);
        // Tapping the card sends that lab's id to CheckoutPage in the "lab" extra.
        assertEquals("5613a1c0a7a5bb029091b920", checkout.getIntent().getStringExtra("lab"));
        await(checkout, "Lipid Profile");
        // The lipid line shows its MRP of 550 next to this lab's price of 413.
        assertTrue(find(root(checkout), "Rs. 550") != null && find(root(checkout), "413") != null);
    }

    @Test
    public void pickupAddressScreenKeepsOneFormWhenRecreated() throws Exception {
        MainActivity main = diagnostics("9876580006");
        tap(pick(main, "hemo", "Complete Blood Count (CBC)"));
        main.fab11.performClick();
        // Builds the pickup screen from the intent the cart button started, so the test holds the
        // controller it needs to recreate it.
        ActivityController<CheckoutAddress> pickup = Robolectric.buildActivity(CheckoutAddress.class, TestSupport.started(main)).setup();
        await(pickup.get(), "Address Line 1");
        pickup.recreate();
        // The restored form is the only one, shown in the new panel, and it still leads to Labs.
        assertEquals(1, pickup.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AddAddress).count());
        newAddress(pickup.get());
        follow(pickup.get(), Labs.class);
    }

    @Test
    public void checkoutBooksASlotAndSendsTheOtherTestsBackToLabs() throws Exception {
        CheckoutAddress pickup = checkout("9876580003", "x-ray", "Chest X-Ray");
        newAddress(pickup);
        Labs labs = follow(pickup, Labs.class);
        // Tapping the lab's locality line selects that lab's card.
        tap(await(labs, "Indiranagar, Bengaluru"));   // City Diagnostics collects the CBC at home
        CheckoutPage checkout = follow(labs, CheckoutPage.class);
        await(checkout, "Complete Blood Count (CBC)");
        // The address saved at pickup is offered here as a card.
        tap(await(checkout, "12 MG Road"));
        tap(text(checkout, "DONE"));
        // 225 is below the lab minimum of 500, so the pickup charge of 50 is added.
        await(checkout, "Rs. 275");
        assertTrue(find(root(checkout), "PICKUP CHARGE") != null && find(root(checkout), "Rs. 50") != null);
        assertTrue(find(root(checkout), "12 MG Road") != null);
        Calendar tomorrow = day(1);
        // Books tomorrow at 9:30. The test checks the text of the order button before confirming.
        book(checkout, tomorrow, "9:30 AM", "Total Rs. 275.0 - Place Order");

        // The Chest X-Ray is done at a lab: Labs opens again for it alone.
        Labs rest = follow(checkout, Labs.class);
        // Only the X-Ray id, t11, is left for the second Labs screen.
        assertEquals(Arrays.asList("t11"), rest.getIntent().getStringArrayListExtra("selectedTestIDS"));
        tap(await(rest, "Sunrise Imaging Centre"));
        CheckoutPage second = follow(rest, CheckoutPage.class);
        tap(await(second, "12 MG Road"));
        tap(text(second, "DONE"));
        await(second, "Rs. 390");   // 340 is below the lab minimum too: the pickup charge is added
        // Opens the chooser without booking yet, so its slot list can be checked before a slot is
        // picked.
        DialogFragment chooser = chooser(second);
        next(chooser, tomorrow);
        await(dialog(chooser), "10:00 AM");
        // The 9:30 slot went to the first order for the same day and address, so it is no longer
        // offered.
        assertNull(find(dialog(chooser), "9:30 AM"));   // booked above
        book(second, chooser, "10:00 AM", "Total Rs. 390.0 - Place Order");
        await(follow(second, LabOrderComplete.class), "ORDER SENT");
    }

    @Test
    public void appointmentRefusesPastDaysAndDaysWithoutASlot() throws Exception {
        Activity main = TestSupport.signIn("9876580004");
        // Opens CheckoutPage directly for the CBC and saves a new address there. That address is
        // read back below.
        CheckoutPage checkout = cbcAtMetropolis();
        await(checkout, "Choose appointment date & time");
        // Every slot two days ahead is booked already.
        Calendar full = day(2);
        // Uses the first saved address, which here is the one cbcAtMetropolis just added.
        int address = ApplicationController.getInstance().getAddress().get(0).id;
        // A one-element array, so the callbacks can change the count. It starts at -1, so the wait
        // below cannot end before the slot list arrives.
        int[] left = {-1};
        HashMap<String, String> date = new HashMap<>();
        // The slot request takes the day in seconds since the epoch: midnight two days ahead,
        // divided by 1000.
        date.put("date", "" + full.getTimeInMillis() / 1000);
        NetworkUtils.get_available_slot(main, date, new Callback<ResponseModel.Response_Available_Slots>() {
            @Override
            public void onSuccess(ResponseModel.Response_Available_Slots free) {
                // Sets the count to the number of free slots. Each order accepted below subtracts
                // one, so 0 means the day is full. An empty list makes it 0 at once.
                left[0] = free.response.size();
                for (Slots slot : free.response) {
                    HashMap<String, String> order = new HashMap<>();
                    order.put("tests", "[\"t01\"]");
                    order.put("lab", "56137db3a7a5bb029091b919");
                    order.put("address", "" + address);
                    // Slot timestamps are in seconds, but the order takes its appointment in
                    // milliseconds, hence × 1000.
                    order.put("appointment", "" + slot.timestamp * 1000);
                    NetworkUtils.place_lab_order(main, order, new Callback<ResponseModel.Response_Dictionary>() {
                        @Override
                        public void onSuccess(ResponseModel.Response_Dictionary booked) {
                            // A refused booking leaves the count above 0. The wait then times out,
                            // which fails the test.
                            if (booked.status) left[0]--;
                        }
                    });
                }
            }
        });
        idleUntil(() -> left[0] == 0);

        DialogFragment chooser = chooser(checkout);
        // Yesterday is refused on the date step with a toast.
        next(chooser, day(-1));
        assertEquals("Pickup date should be greater than today's date", ShadowToast.getTextOfLatestToast());
        next(chooser, full);
        // The full day's reply comes back over the network, so the test waits for its toast
        // instead of checking it at once.
        idleUntil(() -> "Sorry no slot available".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the dialog stays on the date step, with NEXT still shown.
        await(dialog(chooser), "NEXT");
        next(chooser, day(3));
        // Three days ahead has free slots, and the earliest one shown is 7:00 AM.
        await(dialog(chooser), "7:00 AM");

        // The picker is closed before a full day's reply comes: the late reply is dropped.
        chooser.dismiss();
        DialogFragment again = chooser(checkout);
        // Sets the full day again, in a fresh chooser.
        first(dialog(again), DatePicker.class).updateDate(full.get(Calendar.YEAR), full.get(Calendar.MONTH), full.get(Calendar.DAY_OF_MONTH));
        find(dialog(again), "NEXT").performClick();   // no idling in between: the page asks, then closes
        again.dismiss();
        long end = System.currentTimeMillis() + 2000;   // the stand-in on loopback replies well within
        // Runs the main looper on wall-clock time, so the reply to the dismissed chooser arrives
        // and is handled. The test passes as long as nothing throws meanwhile.
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aRefusedOrderCanBePlacedAgain() throws Exception {
        Activity main = TestSupport.signIn("9876580007");
        CheckoutPage checkout = cbcAtMetropolis();
        DialogFragment chooser = chooser(checkout);
        next(chooser, day(1));
        tap(await(dialog(chooser), "9:30 AM"));
        // Only the slot is chosen here. The order is not yet placed.
        tap(find(dialog(chooser), "DONE"));
        // The slot is booked from elsewhere before the order goes.
        boolean[] booked = {false};
        HashMap<String, String> order = new HashMap<>();
        order.put("tests", "[\"t01\"]");
        order.put("lab", "56137db3a7a5bb029091b919");
        order.put("address", "" + ApplicationController.getInstance().getAddress().get(0).id);
        // Tomorrow's midnight plus 570 minutes is 9:30 AM in milliseconds, the slot picked above.
        order.put("appointment", "" + (day(1).getTimeInMillis() + Duration.ofMinutes(9 * 60 + 30).toMillis()));
        NetworkUtils.place_lab_order(main, order, new Callback<ResponseModel.Response_Dictionary>() {
            @Override
            public void onSuccess(ResponseModel.Response_Dictionary response) {
                booked[0] = response.status;
            }
        });
        // Waits until the direct booking is accepted, so the app's own order below hits an already
        // taken slot.
        idleUntil(() -> booked[0]);
        // Finds the first Button whose text ends in "Place Order", whatever total it shows.
        Button place = first(root(checkout), Button.class, b -> b.getText().toString().endsWith("Place Order"));
        tap(place);
        positive();
        idleUntil(() -> "That slot is already booked. Please pick another".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the place button is enabled again, so the order can be retried.
        assertTrue(place.isEnabled());
    }

    /** Takes a photo of a prescription from the tab's "Order tests from prescription". */
    private static void photographPrescription(MainActivity main) throws Exception {
        // positive() then answers the alert that follows with its positive button, and photo()
        // answers the camera request with a file at main.filePath.
        tap(text(main, "Order tests from prescription"));
        positive();
        photo(main, main.filePath);
    }

    @Test
    public void prescriptionPagesBookTheTests() throws Exception {
        MainActivity main = diagnostics("9876580005");
        photographPrescription(main);
        LabsPrescription lp = follow(main, LabsPrescription.class);
        // ticking advances time until the first photographed page is loaded into images.
        ticking(() -> lp.images.size() == 1);
        tap(await(lp, "Upload next page"));
        positive();
        // The second photo goes to the path LabsPrescription itself names in filePath.
        String second = photo(lp, lp.filePath);
        ticking(() -> lp.images.size() == 2);
        // The first page's close button: the uploaded page keeps the second photo's name.
        ViewGroup page = (ViewGroup) first(root(lp), GridView.class).getChildAt(0);
        // In the first grid cell, child 1 is the page's close button.
        tap(page.getChildAt(1));
        assertEquals(1, lp.images.size());
        // imagesUri now holds only the second file, so the removed page's file is gone from the
        // list.
        assertEquals(Arrays.asList(new File(second)), lp.imagesUri);
        newAddress(lp);
        await(lp, "Choose appointment date & time");
        // The address saved on this screen is shown in the order summary.
        assertTrue(find(root(lp), "12 MG Road") != null);
        book(lp, day(1), "9:30 AM", "Place Order");
        // The order placed screen, for the address saved above; DONE returns to the main screen.
        LabOrderComplete done = follow(lp, LabOrderComplete.class);
        await(done, "ORDER SENT");
        tap(text(done, "DONE"));
        // DONE starts MainActivity and finishes the order placed screen.
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());
    }

    @Test
    public void pickerAndOrderDialogCloseWhenThePrescriptionScreenIsRecreated() throws Exception {
        MainActivity main = diagnostics("9876580008");
        photographPrescription(main);
        // Builds the prescription screen from the started intent, so it can be recreated mid-flow.
        ActivityController<LabsPrescription> lp = Robolectric.buildActivity(LabsPrescription.class, TestSupport.started(main)).setup();
        newAddress(lp.get());
        DialogFragment picker = chooser(lp.get());
        next(picker, day(1));
        await(dialog(picker), "9:30 AM");
        // A recreated picker has lost the summary's adapter and button, so it closes.
        lp.recreate();
        // "asd" is the tag the chooser is added under. The test waits until no fragment with that
        // tag is left after recreation.
        idleUntil(() -> lp.get().getSupportFragmentManager().findFragmentByTag("asd") == null);
        // So does a recreated order dialog, which has lost the summary's button and spinner.
        ticking(() -> lp.get().images.size() == 1);
        tap(await(lp.get(), "12 MG Road"));
        tap(text(lp.get(), "DONE"));
        picker = chooser(lp.get());
        next(picker, day(1));
        tap(await(dialog(picker), "9:30 AM"));
        tap(find(dialog(picker), "DONE"));
        // The tap opens the order confirmation, held under the tag "dialog".
        tap(await(lp.get(), "Place Order"));
        assertTrue(lp.get().getSupportFragmentManager().findFragmentByTag("dialog") != null);
        lp.recreate();
        idleUntil(() -> lp.get().getSupportFragmentManager().findFragmentByTag("dialog") == null);
    }

    @Test
    public void orderPlacedOpensTheShareScreenOnceAndNotAfterLeaving() throws Exception {
        // Uses an empty intent, so the screen is created without order data.
        ActivityController<LabOrderComplete> done = Robolectric.buildActivity(LabOrderComplete.class, new Intent()).setup();
        done.recreate();
        // Six seconds of looper time pass, so any delayed start of the share screen gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The screen was created twice, once more through recreate(), yet the share screen is
        // started only once.
        assertEquals(1, shares());
        // DONE within five seconds: the screen is gone before the share screen would open.
        ActivityController<LabOrderComplete> left = Robolectric.buildActivity(LabOrderComplete.class, new Intent()).setup();
        tap(text(left.get(), "DONE"));
        // Drives the screen to destroyed, as leaving it would.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, shares());
    }

    // ------------------------------------------------------------------------------------------

    /** Only replies matter to the setup: errors fail it by timing out. */
    abstract static class Callback<T> implements NetworkUtils.NetworkCallback<T> {
        @Override
        public void onError() {
        }
    }

    /** Taps the latest alert's positive button (CAMERA, YES). */
    static void positive() {
        // Taps the positive button of the latest AlertDialog Robolectric tracks, so the dialog
        // must already be showing.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** How many share screens were started since the last call. */
    static int shares() {
        int n = 0;
        // Empties the application's queue of started activities. Any other intents in it are
        // dropped, and the next call counts only new starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (ShareScreen.class.getName().equals(i.getComponent().getClassName())) n++;
        return n;
    }

    /** Takes a photo as the camera would: writes it to the chooser's file and returns the result. */
    static String photo(Activity host, String path) throws Exception {
        // Writes a 600×800 light grey JPEG to the path the app chose. Result data is null, so the
        // app has to read the photo from that path.
        Bitmap page = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.LTGRAY);
        try (FileOutputStream out = new FileOutputStream(path)) {
            page.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the next started activity, the camera request, with RESULT_OK.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, null);
        return path;
    }

    /** CheckoutPage for the CBC (t01) at Metropolis, with a new address saved in its panel. */
    static CheckoutPage cbcAtMetropolis() {
        // Launches CheckoutPage straight from an intent with the lab id, its name and the single
        // test id t01, without going through search and Labs.
        CheckoutPage checkout = TestSupport.launch(CheckoutPage.class, new Intent()
                .putExtra("lab", "56137db3a7a5bb029091b919").putExtra("labname", "Metropolis")
                .putExtra("tests", new ArrayList<>(Arrays.asList("t01"))));
        newAddress(checkout);
        return checkout;
    }

    /**
     * Fills in and submits the add-address form on whatever screen shows it. The same form is used
     * on the pickup, checkout and prescription screens.
     */
    static void newAddress(Activity a) {
        // Waits until the form's first field exists, because the form panel can appear later than
        // the screen.
        await(a, "Address Line 1");
        text(a, "Address Line 1").setText("12 MG Road");
        text(a, "City").setText("Bengaluru");
        text(a, "Pincode").setText("560001");
        tap(text(a, "DONE"));
    }

    /** Midnight, the given number of days from today. */
    static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries across month and year ends. For example, day(1) on 31 December
        // gives 1 January of the next year.
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        // Rebuilds the date from year, month and day alone, which drops the time of day and gives
        // local midnight.
        return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** Opens the appointment chooser from the summary's button. */
    static DialogFragment chooser(FragmentActivity a) {
        tap(await(a, "Choose appointment date & time"));
        idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("asd") != null);
        DialogFragment chooser = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("asd");
        // The dialog is created after the fragment is added, so the wait holds until its window
        // shows a DatePicker.
        idleUntil(() -> chooser.getDialog() != null && first(dialog(chooser), DatePicker.class) != null);
        return chooser;
    }

    static View dialog(DialogFragment dialog) {
        // The dialog's decor view is the root that find, await and first search inside.
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Sets the day on the chooser's date step and taps NEXT. */
    static void next(DialogFragment chooser, Calendar day) {
        // DatePicker months count from 0, as Calendar.MONTH does, so the value passes through
        // unchanged.
        first(dialog(chooser), DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(find(dialog(chooser), "NEXT"));
    }

    /** Picks the day and slot, checks the order button's text and confirms the order. */
    static void book(FragmentActivity a, Calendar day, String slot, String button) {
        DialogFragment chooser = chooser(a);
        next(chooser, day);
        // Splits the booking, so a caller holding its own chooser can check slots first and then
        // book through the overload below.
        book(a, chooser, slot, button);
    }

    static void book(FragmentActivity a, DialogFragment chooser, String slot, String button) {
        tap(await(dialog(chooser), slot));
        tap(find(dialog(chooser), "DONE"));
        // Waits for the order button with the expected total. A different total means the wait
        // never ends and the test fails.
        tap(await(a, button));
        positive();
    }

    static MainActivity diagnostics(String mobile) throws Exception {
        // The test treats the signed-in screen as a MainActivity. Its pager item 2 is the page
        // that holds the Diagnostic tab.
        MainActivity main = (MainActivity) TestSupport.signIn(mobile);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        // Runs a second of delayed main-looper work before polling for the tab's list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> list(main) != null);
        return main;
    }

    /** Chooses the CBC and one more test on the tab and checks out: the pickup address screen opens. */
    private static CheckoutAddress checkout(String mobile, String query, String test) throws Exception {
        MainActivity main = diagnostics(mobile);
        tap(pick(main, "hemo", "Complete Blood Count (CBC)"));
        tap(pick(main, query, test));
        main.fab11.performClick();
        return follow(main, CheckoutAddress.class);
    }

    static Diagnostic tab(MainActivity main) {
        // Returns the first Diagnostic among the activity's fragments, and fails with an
        // AssertionError if there is none.
        for (Object f : main.getSupportFragmentManager().getFragments())
            if (f instanceof Diagnostic) return (Diagnostic) f;
        throw new AssertionError("no Diagnostic tab");
    }

    static ListView list(MainActivity main) {
        View root = tab(main).getView();
        // Null until the tab has a view, which lets idleUntil poll for the list.
        return root == null ? null : first(root, ListView.class);
    }

    static SectionAdapter adapter(MainActivity main) {
        return (SectionAdapter) list(main).getAdapter();
    }

    /** Types the query in the search field and waits for its one result, the test named. */
    static TextView pick(MainActivity main, String query, String name) {
        // Keeps the current first row, so a stale one-row result from an earlier search cannot
        // pass the wait. The identity check needs a new row object.
        Object before = adapter(main).getRowItem(0, 0);
        text(main, "Search for tests like LFT, CBC, etc.").setText(query);
        idleUntil(() -> adapter(main).numberOfRows(0) == 1 && adapter(main).getRowItem(0, 0) != before
                && find(list(main), name) != null);
        return find(list(main), name);
    }

    static int cart(TextView row) {
        View v = row;
        while (!v.isClickable()) v = (View) v.getParent();
        return shadowOf(first(v, ImageView.class).getDrawable()).getCreatedFromResId();
    }
}
