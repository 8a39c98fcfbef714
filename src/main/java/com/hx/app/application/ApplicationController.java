/*
 * Keeps app-wide state in the single Application object, reached through the static getInstance
 * once onCreate has set it. onCreate creates two Volley request queues, initialises Universal
 * Image Loader and, while the Mixpanel token is still the placeholder, puts Mixpanel into offline
 * mode. The rest is cached settings with getters and setters, the address list, and a
 * ServiceConnection that stores the bound MyService in mService or clears it on disconnect.
 */
package com.hx.app.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.hx.app.models.Statistics.Address;
import com.hx.app.utils.Chats.LocalBinder;
import com.hx.app.utils.Chats.MyService;
import com.mixpanel.android.mpmetrics.MPConfig;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.util.OfflineMode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The app's Application (manifest android:name). Holds the Volley queues, the Mixpanel instance,
 * the addresses and server settings cached by SplashScreen and login_code, and the connection to
 * the chat service that MainActivity binds.
 */
public class ApplicationController extends Application {
    /** Mixpanel project token. While it is this placeholder, events stay on the device. */
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /**
     * Set in onCreate; getInstance returns null if called before that.
     */
    private static ApplicationController instance;

    private RequestQueue requestQueue;
    /**
     * Multipart requests go to a second queue of their own, apart from requestQueue.
     */
    private RequestQueue multipartRequestQueue;
    /**
     * getAddress returns this same list, so changes made by callers show up here too.
     */
    private final ArrayList<Address> address = new ArrayList<>();
    private boolean premium;
    private int referPoint;
    private int minReferralOrder;
    private int delivery_charges;
    private float discount;
    private String batch_time;
    private String express_time;
    private String chatReceiver;

    public MyService mService;
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to LocalBinder, whose getService hands back the running
            // MyService.
            mService = ((LocalBinder<MyService>) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect, so users of mService must check for null.
            mService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = Volley.newRequestQueue(this);
        multipartRequestQueue = Volley.newRequestQueue(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Matched by prefix, so any real token skips the offline switch.
        if (MIXPANEL_TOKEN.startsWith("YOUR_")) {
            MPConfig.getInstance(this).setOfflineMode(new OfflineMode() {
                @Override
                public boolean isOffline() {
                    return true;
                }
            });
        }
    }

    public static ApplicationController getInstance() {
        return instance;
    }

    public void addToRequestQueue(Request request) {
        requestQueue.add(request);
    }

    public void addToMultipartRequestQueue(Request request) {
        multipartRequestQueue.add(request);
    }

    public MixpanelAPI getMixpanelInstance() {
        // Called on every use; Mixpanel returns one shared instance for the same token.
        return MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);
    }

    public void clearAddress() {
        address.clear();
    }

    public void addAddress(Address item) {
        address.add(item);
    }

    public ArrayList<Address> getAddress() {
        return address;
    }

    /** An absent value (null) counts as not premium. */
    public void setPremium(Boolean premium) {
        // Boolean.TRUE.equals turns null into false without unboxing, so a missing value cannot
        // throw.
        this.premium = Boolean.TRUE.equals(premium);
    }

    public boolean getPremium() {
        return premium;
    }

    public void setReferPoint(int referPoint) {
        this.referPoint = referPoint;
    }

    public int getReferPoint() {
        return referPoint;
    }

    public void setMinReferralOrder(int minReferralOrder) {
        this.minReferralOrder = minReferralOrder;
    }

    public int getMinReferralOrder() {
        return minReferralOrder;
    }

    public void setBatch_time(String batch_time) {
        this.batch_time = batch_time;
    }

    public String getBatch_time() {
        return batch_time;
    }

    public void setExpress_time(String express_time) {
        this.express_time = express_time;
    }

    public String getExpress_time() {
        return express_time;
    }

    /** The discount as a fraction of the total (0.1 = 10%). */
    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDelivery_charges(int delivery_charges) {
        this.delivery_charges = delivery_charges;
    }

    public void setChatReceiver(String chatReceiver) {
        this.chatReceiver = chatReceiver;
    }

    public String getChatReceiver() {
        return chatReceiver;
    }
}
