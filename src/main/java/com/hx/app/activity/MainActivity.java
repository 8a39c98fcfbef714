/*
 * Runs the app's five-tab home screen. A ViewPager uses TabPagerAdapter to show Dashboard,
 * OrderMedicine, Diagnostic, Statistics and HealthCoach, and a PagerSlidingTabStrip draws icon
 * tabs for it. onCreate binds the chat service, sets up analytics, starts push registration when
 * Play Services is usable, and wires two floating buttons that show only on the dashboard and
 * diagnostic pages. It then acts on the launching intent's "position" and "type" extras. Picture
 * capture goes through ImageChooserManager: takePicture stores the chooser type and file path in
 * fields, onActivityResult passes the result back to the manager, and the listener callbacks
 * upload the image and open an order or lab screen chosen by that stored type.
 */
package com.hx.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.hx.app.R;
import com.hx.app.activity.Chat.ChatLayout;
import com.hx.app.activity.Diagnostics.CheckoutAddress;
import com.hx.app.activity.Diagnostics.CheckoutPage;
import com.hx.app.activity.Diagnostics.LabsPrescription;
import com.hx.app.activity.OrderMedicine.OrderSummary;
import com.hx.app.application.ApplicationController;
import com.hx.app.fragments.MainActivity.Dashboard;
import com.hx.app.fragments.MainActivity.Diagnostic;
import com.hx.app.fragments.MainActivity.HealthCoach;
import com.hx.app.fragments.MainActivity.OrderMedicine;
import com.hx.app.fragments.MainActivity.Statistics;
import com.hx.app.fragments.Statistics.Charts;
import com.hx.app.models.Diagnostics.Tests;
import com.hx.app.models.ResponseModel;
import com.hx.app.utils.Chats.MyService;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.hx.app.utils.gcm.RegistrationIntentService;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ImageChooserListener {
    /**
     * Set to this activity in onCreate, so the anonymous listeners and runnables below can reach
     * the activity, since their own this is the inner object.
     */
    Context context;

    public ViewPager pager;
    TabPagerAdapter tpa;
    /**
     * Checkout button for the selected diagnostic tests; onPageSelected shows it only on page 2.
     */
    public FloatingActionButton fab11;
    /**
     * Chat button; onPageSelected shows it only on page 0.
     */
    FloatingActionButton fab12;
    GoogleCloudMessaging gcm;
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    String regid;
    static final String TAG = "GCMDemo";

    public ProgressBar pbar;
    /**
     * Filled from the Diagnostic fragment's selection each time the checkout button is tapped.
     */
    ArrayList<Tests> selectedTests;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private int currentState;
    private int previousState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binds the chat service before any view setup, through the connection object held by
        // ApplicationController.
        doBindService();

        context = this;
        pbar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Hidden at start. The image chooser callbacks hide it again when an upload or capture
        // ends or fails.
        pbar.setVisibility(View.GONE);


        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
        MixpanelAPI.People people = mixpanel.getPeople();
        // Ties the Mixpanel people profile to the mobile number stored in preferences.
        people.identify(PreferenceUtils.getMobile(context));
        // Starts a Mixpanel timer for "app started". The track call in onStop then records the
        // time elapsed since this point.
        mixpanel.timeEvent("app started");

        // Reads the "sentTokenToServer" flag, false when unset, and only logs when it is true.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    Log.e("test", "test");
                }
            }
        };

        // Push registration starts only when checkPlayServices returns true. On other results that
        // method has already shown a dialog or finished the activity.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }


        pager = (ViewPager) findViewById(R.id.pager);
        tpa = new TabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(tpa);
        // With five pages and a limit of 3, pages within three positions of the current one stay
        // alive. From page 2 all pages are kept; from page 0 only page 4 can be destroyed, and
        // FragmentStatePagerAdapter then saves its state.
        pager.setOffscreenPageLimit(3);
        fab12 = (FloatingActionButton) findViewById(R.id.fab12);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Returning true consumes any touch that reaches this listener, so the strip does not
        // handle those touches itself.
        tabs.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Tracks one Mixpanel event per page and toggles the floating buttons. For example,
            // selecting page 2 tracks "Diagnostic test opened", hides fab12 and shows fab11.
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    ApplicationController.getInstance().getMixpanelInstance().track("Dashboard opened");
                    fab12.setVisibility(View.VISIBLE);
                } else {
                    fab12.setVisibility(View.GONE);
                }

                if(position==1){
                    ApplicationController.getInstance().getMixpanelInstance().track("Order Medicine opened");
                }
                if(position==3){
                    ApplicationController.getInstance().getMixpanelInstance().track("Statistics opened");
                }
                if(position==4){
                    ApplicationController.getInstance().getMixpanelInstance().track("Healthfeed opened");
                }

                if (position == 2) {
                    ApplicationController.getInstance().getMixpanelInstance().track("Diagnostic test opened");
                    fab11.setVisibility(View.VISIBLE);
                } else {
                    fab11.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });

        // Tabs share the strip width equally. The indicator is 48 dp tall, converted to pixels,
        // and the colors use CC as their alpha byte.
        tabs.setShouldExpand(true);
        tabs.setIndicatorHeight(CommonFunction.dpToPixels(this, 48));
        tabs.setIndicatorColor(Color.parseColor("#94868F"));
        tabs.setBackgroundColor(Color.parseColor("#CC494046"));

        // Attaches the strip to the pager after its page listener is set, so page changes reach
        // that listener.
        tabs.setViewPager(pager);
        fab12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the chat first-run flag reads true, the tap scrolls to page 4
                // (HealthCoach) and setChatFirstRun is called. Otherwise the tap opens ChatLayout.
                if (PreferenceUtils.getChatFirstRun(context)) {
                    pager.setCurrentItem(4, true);
                    PreferenceUtils.setChatFirstRun(context);
                } else {

                    Intent i = new Intent(context, ChatLayout.class);
                    startActivity(i);
                }
            }
        });

        // Shown explicitly because the pager starts on page 0 and onPageSelected has not run yet.
        fab12.setVisibility(View.VISIBLE);

        fab11 = (FloatingActionButton) findViewById(R.id.fab11);
        fab11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // instantiateItem(pager, 2) returns the Diagnostic the pager shows, also one the
                // fragment manager restored after a recreation without calling getItem.
                Diagnostic diagnostic = (Diagnostic) tpa.instantiateItem(pager, 2);
                selectedTests = diagnostic.selectedTests;
                // An empty selection stops here with a toast. Premium users go straight to
                // CheckoutPage with a fixed lab, and everyone else picks a pickup address in
                // CheckoutAddress, which then opens Labs. The two screens read the test IDs under
                // different extra keys ("tests" and "selectedTestIDS").
                if (selectedTests.size() != 0) {
                    if (ApplicationController.getInstance().getPremium()) {
                        try {
                            // A JSONException from put skips only the analytics event. The
                            // checkout screen still opens below.
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "checkout");
                            props.put("premium",true);
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            mixpanel.track("Diagnostic tap", props);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(context, CheckoutPage.class);
                        i.putExtra("selectedTests", selectedTests);
                        i.putExtra("tests", diagnostic.selectedTestIDS);
                        i.putExtra("labname", "Metropolis");
                        i.putExtra("lab", "56137db3a7a5bb029091b919");
                        startActivity(i);
                    } else {
                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "checkout");
                            props.put("premium",false);
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            mixpanel.track("Diagnostic tap", props);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(context, CheckoutAddress.class);
                        i.putExtra("selectedTests", selectedTests);
                        i.putExtra("selectedTestIDS", diagnostic.selectedTestIDS);
                        startActivity(i);
                    }
                } else {
                    // Shown when the Diagnostic fragment has no tests selected, and no screen is
                    // opened.
                    Toast.makeText(context, "Please choose a test", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Opens the page given by the "position" extra, or page 0 when the extra is absent.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0), true);
        if (getIntent().hasExtra("type")) {
            // Each "type" extra value leads to one action. "health_coach" opens ChatLayout in a
            // new task with CLEAR_TOP, "medicine_reminder" moves to page 1 and overrides the
            // "position" extra, and "refer_earn" opens ShareScreen. Any other value does nothing.
            if (getIntent().getStringExtra("type").equals("health_coach")) {
                Intent i = new Intent(MainActivity.this, ChatLayout.class);
                i.putExtra("type", "health_coach");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if (getIntent().getStringExtra("type").equals("medicine_reminder")) {
                pager.setCurrentItem(1, true);
            } else if (getIntent().getStringExtra("type").equals("refer_earn")) {
                Intent i = new Intent(context, ShareScreen.class);
                startActivity(i);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_statistics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only from page 0. From any other page it first returns to the
        // dashboard, so from page 3 two presses are needed to exit.
        if (pager.getCurrentItem() == 0)
            super.onBackPressed();
        else {
            pager.setCurrentItem(0, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 with a result reloads the first page of the nested pager inside the
        // Statistics fragment the pager shows (as for the checkout button, a restored one too).
        if (requestCode == 10 && data != null) {

            Charts ch = (Charts) ((Statistics) tpa.instantiateItem(pager, 3)).tpa.getItem(0);
            ch.reloadChart();

        } else if (requestCode == 297 || requestCode == 298 || requestCode == 293 || requestCode == 296) {
            // image chooser request codes
            if (resultCode == RESULT_OK) {

                // Rebuilds the manager from the stored chooserType and filePath when it is gone,
                // so submit has a manager to deliver the result to.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                imageChooserManager.submit(requestCode, data);
            } else {
                // A cancelled or failed pick only hides the progress bar.
                pbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A user-resolvable error shows the
     * platform's fix dialog with request code 9000, and any other error finishes the activity.
     * Both failure paths return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }


    /**
     * Supplies the five pages and their tab icons. tabIcons sets the page count, so every position
     * from 0 to 4 indexes tabIcons and tabColor directly.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        private int[] tabIcons = {
                R.drawable.home,
                R.drawable.med_icon,
                R.drawable.labtest_icon,
                R.drawable.stats_icon,
                R.drawable.health_icon
        };

        private int[] tabColor = {
                Color.parseColor("#CC61C790"),
                Color.parseColor("#CC61C790"),
                Color.parseColor("#CCEC63AE"),
                Color.parseColor("#CC3AA3DD"),
                Color.parseColor("#CC60D8C0")
        };

        private final String[] TITLES = {"ACTIVITY", "EVENTS", "FEED"};
        Diagnostic diagnostic;
        Statistics statistics;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * Called by PagerSlidingTabStrip for each tab to draw its icon; position must be 0 to 4.
         */
        public int getPageIconResId(int position) {

            return tabIcons[position];
        }

        public int getTabColor(int position) {

            return tabColor[position];
        }

        /**
         * Five, the length of tabIcons.
         */
        public int getCount() {
            return tabIcons.length;
        }

        /**
         * Builds the fragment for a position. Diagnostic and Statistics are created once per
         * adapter and then reused. getCount limits positions to 0 to 4, so the switch covers every
         * position and null is never returned for a valid index.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case 0:
                    fragment = new Dashboard();
                    break;
                case 1:
                    fragment = new OrderMedicine();
                    break;
                case 2:
                    // Only the Diagnostic and Statistics instances are kept; the checkout button and
                    // onActivityResult reach the ones the pager shows through instantiateItem. Every
                    // other position builds a new fragment on each call.
                    if (diagnostic == null)
                        diagnostic = new Diagnostic();
                    fragment = diagnostic;
                    break;
                case 3:
                    if (statistics == null)
                        statistics = new Statistics();
                    fragment = statistics;
                    break;
                case 4:
                    fragment = new HealthCoach();
                    break;
            }

            return fragment;
        }
    }

    /**
     * BIND_AUTO_CREATE creates MyService if it is not running. The connection object belongs to
     * ApplicationController, not to this activity.
     */
    void doBindService() {
        bindService(new Intent(this, MyService.class), ApplicationController.getInstance().mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Passes the same shared connection object, which unbindService needs to match the earlier
     * bind.
     */
    void doUnbindService() {
        unbindService(ApplicationController.getInstance().mConnection);
    }

    /**
     * Returns the service reference stored on ApplicationController, not on this activity.
     */
    public MyService getmService() {
        return ApplicationController.getInstance().mService;
    }

    /**
     * Sends the "app started" event timed since onCreate, each time the activity stops.
     */
    @Override
    public void onStop() {
        ApplicationController.getInstance().getMixpanelInstance().track("app started");
        super.onStop();
    }

    /**
     * Posts the work to the UI thread, because the chooser library may call back on another
     * thread.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    final String originalFilePath = image.getFilePathOriginal();
                    // Reads the thumbnail path, and the result is not used.
                    image.getFileThumbnail();

                    // Uploads with an empty parameter map. Both callbacks then navigate using the
                    // original file path.
                    HashMap<String, String> params = new HashMap<String, String>();
                    NetworkUtils.image_uploaded(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Image_Uploaded>() {
                        @Override
                        public void onSuccess(ResponseModel.Response_Image_Uploaded data) {

                            // Chooser types pick the next screen: 297 and 296 open OrderSummary,
                            // and 298 and 293 open LabsPrescription. Each passes the file path as
                            // "imageUri" and slides the screen in from the top. Any other type
                            // only hides the progress bar.
                            if (chooserType == 297) {
                                Intent i = new Intent(context, OrderSummary.class);
                                i.putExtra("imageUri", originalFilePath);
                                startActivity(i);
                                overridePendingTransition(R.anim.top_in, R.anim.top_out);
                            } else if (chooserType == 298) {
                                Intent i = new Intent(context, LabsPrescription.class);
                                i.putExtra("imageUri", originalFilePath);
                                startActivity(i);
                                overridePendingTransition(R.anim.top_in, R.anim.top_out);
                            } else if (chooserType == 293) {
                                Intent i = new Intent(context, LabsPrescription.class);
                                i.putExtra("imageUri", originalFilePath);
                                startActivity(i);
                                overridePendingTransition(R.anim.top_in, R.anim.top_out);
                            } else if (chooserType == 296) {
                                Intent i = new Intent(context, OrderSummary.class);
                                i.putExtra("imageUri", originalFilePath);
                                startActivity(i);
                                overridePendingTransition(R.anim.top_in, R.anim.top_out);
                            }

                            pbar.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError() {
                            // A failed upload opens the same screens as success, using the same
                            // type mapping, and then also shows an error toast.
                            if (chooserType == 297) {
                                Intent i = new Intent(context, OrderSummary.class);
                                i.putExtra("imageUri", originalFilePath);
                                startActivity(i);
                                overridePendingTransition(R.anim.top_in, R.anim.top_out);
                            } else if (chooserType == 298) {
                                Intent i = new Intent(context, LabsPrescription.class);
                                i.putExtra("imageUri", originalFilePath);
                                startActivity(i);
                                overridePendingTransition(R.anim.top_in, R.anim.top_out);
                            } else if (chooserType == 293) {
                                Intent i = new Intent(context, LabsPrescription.class);
                                i.putExtra("imageUri", originalFilePath);
                                startActivity(i);
                                overridePendingTransition(R.anim.top_in, R.anim.top_out);
                            } else if (chooserType == 296) {
                                Intent i = new Intent(context, OrderSummary.class);
                                i.putExtra("imageUri", originalFilePath);
                                startActivity(i);
                                overridePendingTransition(R.anim.top_in, R.anim.top_out);
                            }

                            pbar.setVisibility(View.GONE);
                            Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                        }
                    });


                } else {

                    // A null image is only logged, and the progress bar is left as it is.
                    Log.i(TAG, "Chosen Image: Is null");

                }
            }
        });

    }


    /**
     * Recreates the manager with the stored chooserType and resumes it from the stored filePath.
     * Unlike takePicture, it allows choosing multiple images.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        Bundle extras = new Bundle();
        extras.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(extras);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * Logs the count and forwards only the first image. onImageChosen then posts its own runnable
     * to the UI thread.
     */
    @Override
    public void onImagesChosen(final ChosenImages images) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "On Images Chosen: " + images.size());
                onImageChosen(images.getImage(0));
            }
        });

    }

    /**
     * Handles errors reported by the chooser library and the error paths in takePicture. It runs
     * on the UI thread, hides the progress bar and shows the reason as a toast.
     */
    @Override
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "OnError: " + reason);
                pbar.setVisibility(View.GONE);
                Toast.makeText(context, reason, Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * State shared across takePicture, onActivityResult, reinitializeImageChooser and
     * onImageChosen. chooserType also decides the screen that follows an upload.
     */
    public ImageChooserManager imageChooserManager;
    public int chooserType;
    public String filePath;

    /**
     * The type is kept in chooserType and decides where the chosen image leads. Old files are
     * cleared only for types 297 and 298. The returned path is stored so reinitializeImageChooser
     * can resume the same capture. If choose throws, the exception is printed, onError hides the
     * progress bar and shows an error, and filePath keeps its previous value.
     */
    public void takePicture(int type) {
        chooserType = type;
        imageChooserManager = new ImageChooserManager(this, chooserType, true);

        // Passes empty extras, unlike reinitializeImageChooser, which sets EXTRA_ALLOW_MULTIPLE.
        Bundle extras = new Bundle();
        imageChooserManager.setExtras(extras);
        imageChooserManager.setImageChooserListener(this);
        if (chooserType == 297 || chooserType == 298)
            imageChooserManager.clearOldFiles();
        try {
            // choose starts the picker or camera and returns the path that
            // reinitializeImageChooser later resumes from.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onError("Some error occurred. Please try again later");
        } catch (Exception e) {
            e.printStackTrace();
            onError("Some error occurred. Please try again later");
        }

    }
}
