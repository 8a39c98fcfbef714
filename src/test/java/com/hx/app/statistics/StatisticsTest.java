/*
 * Drives the main screen's statistics tab under Robolectric with native graphics: charts of
 * readings, the details screen that edits them, lab reports and stored prescription pages. Helpers
 * sign in, switch to the tab, advance the main looper past the charts page's delayed fetch and
 * find the Statistics fragment's view. drawn reads each LineChart's data by reflection into text
 * such as "[15 Jan=110.0]", so tests compare chart contents as strings. Steps go through taps and
 * the latest dialog, and because replies arrive asynchronously the tests wait on conditions
 * instead of checking once. Each test signs in with a different mobile number.
 */
package com.hx.app.statistics;

import static com.hx.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.hx.app.activity.MainActivity;
import com.hx.app.fragments.MainActivity.Statistics;
import com.hx.app.activity.Statistics.StatisticsDetail;
import com.hx.app.activity.Statistics.ShowPrescriptionResult;
import com.hx.app.activity.Statistics.ShowResult;
import com.hx.app.models.ResponseModel;
import com.hx.app.models.Statistics.Address;
import com.hx.app.utils.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest {
    /** Signs in, opens the statistics tab and lets its charts page start its fetch (700 ms). */
    static Activity statistics(String mobile) throws Exception {
        // After signing in, the main screen's pager is switched to index 3, the same tab that
        // later tests open with the "position" extra 3; passing false jumps there without a scroll
        // animation.
        Activity main = signIn(mobile);
        ((MainActivity) main).pager.setCurrentItem(3, false);
        return charts(main);
    }

    /** Lets the main screen's charts page start its fetch (700 ms) and waits for its charts. */
    static Activity charts(Activity main) {
        // Moves the paused main looper's clock 1 s ahead, past the 700 ms delay, so the posted
        // fetch runs; its reply can come later, so the chart button is awaited rather than checked
        // at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(tab(main), "Add a new chart");
        return main;
    }

    /** The statistics tab's view (other tabs show texts of their own). */
    static View tab(Activity main) {
        // Takes the first Statistics fragment that the support fragment manager holds; with none,
        // the test fails with an AssertionError naming the tab rather than with a null view.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof Statistics) return f.getView();
        throw new AssertionError("no statistics tab");
    }

    /** Adds a chart through the tab's dialog: it shows with no readings. */
    private static void addChart(View root, String name) {
        tap(find(root, "Add a new chart"));
        find(dialog(), "Enter variable to track? ex: Weight").setText(name);
        tap(find(dialog(), "Add"));
        // drawn gives null when no chart carries that description, so this one check proves both
        // that the chart was added and that it starts empty.
        assertEquals("[]", drawn(root, name));
    }

    /** Leaves the details screen with Back and hands its result to the main screen, as the system does. */
    private static void back(StatisticsDetail detail, Activity main) {
        detail.onBackPressed();
        // The result set by onBackPressed is handed over by hand: the main screen's shadow
        // receives it under the intent that started the details screen, with its code and data,
        // and this reaches the main screen's onActivityResult.
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    /** The views of the chart with this description: the chart, its links and its update panel. */
    static View row(View root, String type) {
        return (View) first(root, LineChart.class, c -> type.equals(field(c, "description"))).getParent();
    }

    static View dialog() {
        // Only the most recently shown dialog is returned, so callers look it up again after each
        // step that opens a new one. An example is NEXT in pickJan15, where the date dialog gives
        // way to the time dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** What the chart with this description draws (x label=value, oldest first), or null. */
    static String drawn(View root, String type) {
        for (LineChart c : all(root, LineChart.class))
            if (type.equals(field(c, "description"))) {
                LineData data = (LineData) field(c, "data");
                List<String> out = new ArrayList<>();
                // Only the first data set is read; each entry's x index picks its label from
                // xVals, and its value prints as a float. Example: one entry at index 0 with value
                // 110 and xVals[0] "15 Jan" gives "[15 Jan=110.0]"; no entries give "[]".
                for (Entry e : data.dataSets.get(0).entries) out.add(data.xVals.get(e.getXIndex()) + "=" + e.getVal());
                return out.toString();
            }
        return null;
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at fields declared on the object's own class, not
            // inherited ones; a missing field surfaces as an AssertionError, so the test fails at
            // once.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void statisticsTabShowsItsThreePagesAndThePlaceholderChart() throws Exception {
        Activity main = statistics("9876590001");
        View root = tab(main);
        for (String page : new String[]{"CHARTS", "LAB TESTS", "PRESCRIPTIONS"}) assertNotNull(page, find(root, page));
        // A new account starts with a Blood Sugar chart that has no readings.
        assertEquals("[]", drawn(root, "Blood Sugar"));
        screenshot(main, "statistics-charts");
    }

    @Test
    public void newChartTakesAReadingAtThePickedTime() throws Exception {
        Activity main = statistics("9876590002");
        View root = tab(main);
        addChart(root, "Weight");

        TextView value = find(root, "What's the latest count?");
        tap(find(root, "+ UPDATE"));
        tap(find(root, "UPDATE"));
        // getError returns a CharSequence, possibly null; String.valueOf turns it into text,
        // giving "null" when no error is set, which fails the comparison.
        assertEquals("Value required", String.valueOf(value.getError()));

        pickJan15(main, root);
        TimePicker time = first(dialog(), TimePicker.class);
        time.setCurrentHour(8);
        time.setCurrentMinute(30);
        tap(find(dialog(), "DONE"));
        assertNotNull(find(root, "15 Jan | 08:30"));
        value.setText("110");
        tap(find(root, "UPDATE"));
        // The chart labels a reading by day and month only, so the reading taken at 08:30 above
        // shows as "15 Jan"; the reading goes through the network first, hence the wait.
        idleUntil(() -> "[15 Jan=110.0]".equals(drawn(root, "Weight")));
        screenshot(main, "statistics-newchart");
    }

    /** Opens the row's date and time chooser, picks 15 Jan 2024 and goes on to the time. */
    private static void pickJan15(Activity main, View row) {
        tap(find(row, main.getString(com.hx.app.R.string.fa_edit) + " Edit"));
        // DatePicker months count from 0, so 0 is January.
        first(dialog(), DatePicker.class).updateDate(2024, 0, 15);
        tap(find(dialog(), "NEXT"));
    }

    @Test
    public void aTimePickedOnOneChartStaysWithIt() throws Exception {
        Activity main = statistics("9876592301");
        View root = tab(main);
        addChart(root, "Weight");
        View weight = row(root, "Weight"), sugar = row(root, "Blood Sugar");
        tap(find(weight, "+ UPDATE"));
        pickJan15(main, weight);
        tap(find(dialog(), "DONE"));

        tap(find(sugar, "+ UPDATE"));
        // The row's date label is the first TextView with " | " in it, such as "15 Jan | 08:30";
        // its first six characters are the day and month that the chart uses as the x label.
        String now = first(sugar, TextView.class, v -> v.getText().toString().contains(" | ")).getText().toString();
        find(sugar, "What's the latest count?").setText("120");
        tap(find(sugar, "UPDATE"));
        idleUntil(() -> drawn(root, "Blood Sugar").contains("=120.0"));
        // The Blood Sugar reading must be drawn under the date its own row showed, not under the
        // 15 Jan picked on the Weight row.
        assertEquals("[" + now.substring(0, 6) + "=120.0]", drawn(root, "Blood Sugar"));
    }

    @Test
    public void aReadingSentJustBeforeLeavingIsKept() throws Exception {
        signIn("9876592302");
        // A second main screen is built through its own controller, so the test can take it
        // through pause, stop and destroy while the reply is still outstanding; the position extra
        // opens it on the statistics tab.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("position", 3)).setup();
        View root = tab(charts(left.get()));
        tap(find(root, "+ UPDATE"));
        find(root, "What's the latest count?").setText("130");
        find(root, "UPDATE").performClick();   // its reply comes after the screen is gone
        left.pause().stop().destroy();
        // A fresh main screen on the same tab loads the charts again, and the wait below passes
        // once they include the 130 sent before the first screen was destroyed.
        Activity again = charts(launch(MainActivity.class, new Intent().putExtra("position", 3)));
        idleUntil(() -> drawn(tab(again), "Blood Sugar").contains("=130.0"));
    }

    @Test
    public void editedReadingShowsOnTheChart() throws Exception {
        Activity main = statistics("9876590003");
        View root = tab(main);
        tap(find(root, "+ UPDATE"));
        find(root, "What's the latest count?").setText("110");
        tap(find(root, "UPDATE"));
        idleUntil(() -> drawn(root, "Blood Sugar").contains("=110.0"));

        tap(find(root, "DETAILS"));
        StatisticsDetail detail = follow(main, StatisticsDetail.class);
        tap(await(detail, "110"));
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // A lone "." is not a number, so saving it is expected to end in the toast below rather
        // than in a new value.
        first(dialog(), EditText.class).setText(".");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "Please enter a number".equals(ShadowToast.getTextOfLatestToast()));
        // The reading still reads 110 after the rejected edit, so tapping it again opens the
        // editor for the same reading.
        tap(find(root(detail), "110"));
        edit = (AlertDialog) ShadowDialog.getLatestDialog();
        first(dialog(), EditText.class).setText("95.5");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(detail, "95.5");
        screenshot(detail, "statistics-detail");
        // The wait below passes only once the main screen, given the details screen's result,
        // draws the edited 95.5.
        back(detail, main);
        idleUntil(() -> drawn(root, "Blood Sugar").contains("=95.5"));
    }

    @Test
    public void chartsAddedAfterAnEmptyReloadShow() throws Exception {
        Activity main = statistics("9876590006");
        View root = tab(main);
        // Holds the placeholder chart view so the test can tell when the reload below replaces it.
        LineChart placeholder = first(root, LineChart.class);
        tap(find(root, "DETAILS"));
        StatisticsDetail detail = follow(main, StatisticsDetail.class);
        await(detail, "No readings yet. Tap UPDATE on the chart to add one.");
        back(detail, main);
        // A different first chart view means the main screen rebuilt its charts after the empty
        // details screen closed; addChart then checks that a chart added after that rebuild is
        // drawn.
        idleUntil(() -> first(root, LineChart.class) != placeholder);
        addChart(root, "Steps");
    }

    @Test
    public void labReportOpensItsPages() throws Exception {
        Activity main = statistics("9876590004");
        TextView report = await(tab(main), "Complete Blood Count (CBC)");
        // The report's text sits two levels below its list row; performItemClick on that row, with
        // its own position, fires the ListView's item listener that opens the report.
        View row = (View) report.getParent().getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        pages(follow(main, ShowResult.class), 2, "statistics-labreport");
    }

    @Test
    public void prescriptionPagesOfAMedicineOrderAreStored() throws Exception {
        Activity main = signIn("9876590005");
        HashMap<String, String> ad = new HashMap<>();
        ad.put("add1", "12 MG Road");
        ad.put("city", "Bengaluru");
        ad.put("pincode", "560001");
        final Address[] saved = new Address[1];
        // The order below needs an address id, so one is created through the same network helper
        // the app uses, and the test waits for its reply.
        NetworkUtils.add_address(main, ad, new NetworkUtils.NetworkCallback<ResponseModel.Response_Add_Address>() {
            public void onSuccess(ResponseModel.Response_Add_Address r) { saved[0] = r.response; }
            public void onError() { fail(); }
        });
        idleUntil(() -> saved[0] != null);
        ArrayList<InputStream> files = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            // Each page gets a different solid colour, so the two JPEGs differ.
            page.eraseColor(0xFFE0E8F0 - i * 0x303000);
            page.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            files.add(new ByteArrayInputStream(jpeg.toByteArray()));
            names.add("page" + i + ".jpg");
        }
        HashMap<String, String> order = new HashMap<>();
        order.put("delivery", "Batch");
        // The new address's id goes in as text, because the order's params are all strings.
        order.put("address", "" + saved[0].id);
        final String[] id = new String[1];
        NetworkUtils.upload_image(main, order, files, names, new NetworkUtils.NetworkCallback<ResponseModel.Response_Upload_Image>() {
            // The reply's order id is the one that the stored prescription's title on the
            // statistics tab must end with.
            public void onSuccess(ResponseModel.Response_Upload_Image r) { id[0] = r.response.get("order_id"); }
            public void onError() { fail(); }
        });
        idleUntil(() -> id[0] != null);

        // After an order the app opens a new main screen (OrderComplete); here on the statistics tab.
        Activity again = launch(MainActivity.class, new Intent().putExtra("position", 3));
        tap(await(tab(again), "Prescription, order " + id[0]));
        pages(follow(again, ShowPrescriptionResult.class), 2, "statistics-prescription");
    }

    /** The screen shows this many page images, each loaded from the server. */
    static void pages(Activity shown, int count, String screen) throws Exception {
        List<ImageView> images = all(shown.findViewById(android.R.id.content), ImageView.class);
        // The count covers every ImageView under the content view, so any other image on the
        // screen would change it.
        assertEquals(count, images.size());
        // Picasso hands finished images to the main thread in batches 200 ms apart.
        ticking(() -> images.stream().allMatch(iv -> iv.getDrawable() != null));
        screenshot(shown, screen);
    }
}
