/*
 * Starts Crashlytics, shows the splash layout and calls NetworkUtils.firewall_test with a fixed
 * version string. When the reply reports a session, it reloads the address list and stores the
 * server's settings in ApplicationController, or it shows a blocking HardUpdate dialog and stops.
 * Otherwise it routes to the screen named by the launching intent's "type" extra, or to the login
 * screen, and finishes itself. A network error only shows a toast and leaves the splash open.
 */
package com.hx.app.activity.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.hx.app.R;
import com.hx.app.activity.MainActivity;
import com.hx.app.activity.OrderMedicine.Checkout;
import com.hx.app.activity.Posts.PostView;
import com.hx.app.application.ApplicationController;
import com.hx.app.fragments.Dialogs.HardUpdate;
import com.hx.app.models.ResponseModel;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class SplashScreen extends Activity {
    /**
     * Progress indicator, hidden once a reply with a session arrives.
     */
    ProgressBar spinner;

    private final int SPLASH_DISPLAY_LENGTH = 800;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Crash reporting is started before the layout is set, so failures in the later setup are
        // covered.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);

        spinner = (ProgressBar) findViewById(R.id.progressBar_activity);

        HashMap<String, String> params = new HashMap<>();
        // The version is a literal rather than read from the package, so it must be edited here
        // whenever the app version changes.
        String versionName = "2.3";
        params.put("version",versionName);
        NetworkUtils.firewall_test(this, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Firewall_test>() {
            @Override
            public void onSuccess(ResponseModel.Response_Firewall_test response) {
                // Addresses, settings and the update check are applied only when the server
                // reports a session; without one, the code goes straight to routing.
                if (response.response.session) {
                    // Clearing before adding makes the stored list match the server's list,
                    // instead of piling up entries across launches.
                    ApplicationController.getInstance().clearAddress();
                    spinner.setVisibility(View.GONE);
                    for (int i = 0; i < response.response.address.size(); i++)
                        ApplicationController.getInstance().addAddress(response.response.address.get(i));

                    // A hard update: the dialog stays and nothing is routed, as finishing the
                    // splash would tear it down.
                    if (response.response.update) {
                        HardUpdate updateDialog = new HardUpdate();
                        updateDialog.show(SplashScreen.this.getFragmentManager(), "update");
                        return;
                    }

                    // Each server value is copied into preferences or the ApplicationController
                    // singleton, where later screens read it.
                    PreferenceUtils.setReferralCode(SplashScreen.this, response.response.referral_code);
                    ApplicationController.getInstance().setPremium(response.response.premium);
                    ApplicationController.getInstance().setReferPoint(response.response.refer_point);
                    ApplicationController.getInstance().setBatch_time(response.response.batch_time);
                    ApplicationController.getInstance().setDiscount(response.response.discount);
                    ApplicationController.getInstance().setExpress_time(response.response.express_time);
                    ApplicationController.getInstance().setDelivery_charges(response.response.delivery_charges);
                    ApplicationController.getInstance().setMinReferralOrder(response.response.min_referral_order);
                    ApplicationController.getInstance().setChatReceiver(response.response.chat_receiver);
                }

                // Open the screen requested by the launching intent, or the login screen otherwise
                if (getIntent().hasExtra("type")) {
                    if (getIntent().getStringExtra("type").equals("refill")) {
                        String pid = getIntent().getStringExtra("pid");
                        Intent i = new Intent(SplashScreen.this, Checkout.class);
                        i.putExtra("pid", pid);
                        startActivity(i);
                        finish();
                    } else if (getIntent().getStringExtra("type").equals("health_record")) {
                        String uid = getIntent().getStringExtra("uid");
                        Intent i = new Intent(SplashScreen.this, PostView.class);
                        i.putExtra("uid", uid);
                        startActivity(i);
                        finish();
                    } else if (getIntent().getStringExtra("type").equals("labtest_reminder")) {
                        Intent i = new Intent(SplashScreen.this, MainActivity.class);
                        i.putExtra("position", 2);
                        startActivity(i);
                        finish();
                    } else if (getIntent().getStringExtra("type").equals("health_coach")) {
                        Intent i = new Intent(SplashScreen.this, MainActivity.class);
                        i.putExtra("type", "health_coach");
                        startActivity(i);
                        finish();
                    } else if (getIntent().getStringExtra("type").equals("medicine_reminder")) {
                        Intent i = new Intent(SplashScreen.this, MainActivity.class);
                        i.putExtra("type", "medicine_reminder");
                        startActivity(i);
                        finish();
                    } else if (getIntent().getStringExtra("type").equals("refer_earn")) {
                        Intent i = new Intent(SplashScreen.this, MainActivity.class);
                        i.putExtra("type", "refer_earn");
                        startActivity(i);
                        finish();
                    } else {
                        startActivity(new Intent(SplashScreen.this, login.class));
                        finish();
                    }
                } else {
                    Intent mainIntent = new Intent(SplashScreen.this, login.class);
                    SplashScreen.this.startActivity(mainIntent);
                    SplashScreen.this.finish();
                }
            }

            @Override
            public void onError() {
                // Nothing is retried or routed here, so the user stays on the splash until the app
                // is launched again.
                Toast.makeText(SplashScreen.this, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action; other items go to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
