/*
 * Wraps each backend endpoint in a static method that sends one asynchronous HTTP request through
 * Volley and reports the parsed reply through a typed callback. Every request method follows the
 * same path: it checks connectivity with isNetworkAvailable, builds a CustomRequest (or a
 * PhotoMultipartRequest for file uploads) from the caller's parameter map and a fixed URL, and
 * hands it to the application-wide queue held by ApplicationController. On a reply, the JSON
 * object is turned into a response model with Gson and passed to onSuccess; on a Volley error,
 * onError is called. When no network is connected, a toast is shown and the callback is never
 * called, so callers must not rely on it arriving. The endpoint URLs are built once, from
 * serverURL, when the class is initialised.
 */
package com.hx.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.ResponseModel.Response_Add_Address;
import com.hx.app.models.ResponseModel.Response_Add_Datapoint;
import com.hx.app.models.ResponseModel.Response_AermedPoints;
import com.hx.app.models.ResponseModel.Response_All_Notifications;
import com.hx.app.models.ResponseModel.Response_All_Prescription;
import com.hx.app.models.ResponseModel.Response_All_Tests;
import com.hx.app.models.ResponseModel.Response_Available_Slots;
import com.hx.app.models.ResponseModel.Response_Dictionary;
import com.hx.app.models.ResponseModel.Response_Edit_Datapoint;
import com.hx.app.models.ResponseModel.Response_Fetch_Datapoint;
import com.hx.app.models.ResponseModel.Response_Firewall_test;
import com.hx.app.models.ResponseModel.Response_Image_Uploaded;
import com.hx.app.models.ResponseModel.Response_Lab_Tests;
import com.hx.app.models.ResponseModel.Response_Lab_Tests_Result;
import com.hx.app.models.ResponseModel.Response_Labs;
import com.hx.app.models.ResponseModel.Response_Login;
import com.hx.app.models.ResponseModel.Response_LoginWithOTP;
import com.hx.app.models.ResponseModel.Response_Post;
import com.hx.app.models.ResponseModel.Response_Post_List;
import com.hx.app.models.ResponseModel.Response_Prescription;
import com.hx.app.models.ResponseModel.Response_Prescription_Detail;
import com.hx.app.models.ResponseModel.Response_Prescription_Dosage;
import com.hx.app.models.ResponseModel.Response_Save_Condition;
import com.hx.app.models.ResponseModel.Response_Upload_Image;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Has only static state and static methods. The URL fields are set once during class
 * initialisation and only read afterwards, so the request methods share no state that changes
 * between calls.
 */
public class NetworkUtils {
    /**
     * Read from the system property hx.server once, when the class is initialised, falling back to
     * the built-in default host when the property is absent. It must stay declared above the URL
     * fields, because static initialisers run in textual order and a URL built before it would see
     * null and begin with the text "null". Setting the property after the class has loaded has no
     * effect.
     */
    private static String serverURL = System.getProperty("hx.server", "https://www.app-backend.example");

    /*
     * List of Apis
     */
    private static String LOGIN_URL = serverURL + "/login/";
    /**
     * Each endpoint is serverURL followed by a path with a trailing slash; with the property set
     * to a host H, this field becomes H + "/login_with_otp/". The concatenation happens only once,
     * so reassigning serverURL later would not update any of these fields.
     */
    private static String LOGIN_WITH_OTP_URL = serverURL + "/login_with_otp/";
    /**
     * Used by firewall_test, which also logs the raw reply under the tag "check" before parsing
     * it.
     */
    private static String FIREWALL_TEST = serverURL + "/firewall_test/";
    /**
     * Sent with GET by get_post_list, one of only two endpoints here that do not use POST.
     */
    private static String POST_LIST = serverURL + "/get_post_list/";
    /**
     * Also sent with GET; get_all_notifications logs the whole reply under the tag "stat" before
     * parsing it.
     */
    private static String ALL_NOTIFICATIONS = serverURL + "/get_all_notification/";
    /**
     * remove_notification parses the reply of this endpoint into the generic Response_Dictionary
     * model.
     */
    private static String REMOVE_NOTIFICATIONS = serverURL + "/remove_notification/";
    /**
     * Sent with POST by get_post, although the path reads as a fetch.
     */
    private static String POST = serverURL + "/get_post/";
    /**
     * request_consultation parses this reply as Response_Dictionary, like several other endpoints
     * whose reply has no dedicated model.
     */
    private static String REQUEST_CONSULTATION = serverURL + "/request_consultation/";
    /**
     * Used by save_condition; the reply becomes a Response_Save_Condition.
     */
    private static String CONDITION = serverURL + "/save_condition/";
    /**
     * Used by image_uploaded; the reply becomes a Response_Image_Uploaded.
     */
    private static String IMAGE_UPLOADED = serverURL + "/image_uploaded/";
    /**
     * Used by add_address, which logs the reply only after Gson has parsed it.
     */
    private static String ADD_ADDRESS = serverURL + "/add_address/";
    /**
     * Shared by two methods: upload_image sends a multipart request with files here, while
     * place_order sends a plain CustomRequest with only the parameter map. Both parse the reply as
     * Response_Upload_Image, so a change to this endpoint's reply affects both.
     */
    private static String PLACE_ORDER = serverURL + "/place_order/";
    /**
     * Shared in the same way by upload_lab_image (multipart) and place_lab_order (plain POST);
     * both parse the reply as Response_Dictionary.
     */
    private static String PLACE_LAB_ORDER = serverURL + "/place_lab_order/";
    /**
     * Used by view_lab_reports; the reply becomes a Response_Lab_Tests_Result.
     */
    private static String VIEW_LAB_REPORT = serverURL + "/view_lab_reports/";
    /**
     * The three data endpoints each have their own method and model: add_data, edit_data and
     * fetch_data.
     */
    private static String ADD_DATAPOINT = serverURL + "/add_data/";
    private static String EDIT_DATAPOINT = serverURL + "/edit_data/";
    private static String FETCH_DATAPOINT = serverURL + "/fetch_data/";
    /**
     * Used by get_all_test, whose error listener neither logs nor inspects the failure.
     */
    private static String GET_ALL_TEST = serverURL + "/get_all_tests/";
    /**
     * Used by get_labs, which logs the reply under the tag "data" before parsing it.
     */
    private static String GET_LABS = serverURL + "/get_labs/";
    private static String GET_LAB_TEST = serverURL + "/get_lab_tests/";
    /**
     * The four prescription endpoints map to four distinct models: list, detail, dosage and
     * all-prescriptions.
     */
    private static String GET_PRESCRIPTION = serverURL + "/get_prescriptions/";
    private static String GET_PRESCRIPTION_DETAIL = serverURL + "/get_prescription_details/";
    private static String GET_PRESCRIPTION_DOSAGE = serverURL + "/get_prescription_dosage/";
    private static String GET_ALL_PRESCRIPTION = serverURL + "/get_all_prescription/";
    /**
     * Used by get_available_slot; the reply becomes a Response_Available_Slots.
     */
    private static String GET_AVAILABLE_SLOTS = serverURL + "/get_available_slot/";
    /**
     * Used by get_regid; the reply is parsed as the generic Response_Dictionary.
     */
    private static String GET_USER_REGID = serverURL + "/get_user_regid/";
    /**
     * Used by refer_friend; the reply is parsed as Response_Dictionary.
     */
    private static String REFER_FRIEND = serverURL + "/refer_friend/";
    /**
     * Used by fetch_aermed_points; the reply becomes a Response_AermedPoints.
     */
    private static String FETCH_AERMED_POINTS = serverURL + "/fetch_aermed_point/";


    /*
     * timeout
     */
    private static int timeout = 3000;

    /**
     * The type argument is the response model that the JSON reply is mapped to. For each request
     * that is actually queued, the listeners here call at most one of the two methods, and they
     * call neither if Gson fails to parse a reply.
     */
    public interface NetworkCallback<T> {
        /**
         * Receives the model built by Gson. JSON fields with no matching model field are ignored,
         * and model fields missing from the JSON are left unset rather than causing an error.
         */
        public void onSuccess(T callBackObjectField);
        /**
         * Called after any Volley failure, such as a timeout, a connection error or an HTTP error
         * status. It takes no argument, so callers cannot tell these cases apart; the cause is at
         * most written to the log.
         */
        public void onError();
    }

  /*
   * Login
   */
    public static void login(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Login> callback) {
        // The connectivity check comes before anything is built. When it fails, only a toast
        // appears and the callback is never called.
        if(isNetworkAvailable(context)) {
            // POSTs the caller's params to LOGIN_URL. The listeners are anonymous classes, so they
            // keep a reference to callback until Volley delivers or drops the request.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, LOGIN_URL, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The JSONObject is turned back into text with toString and parsed again by
                    // Gson into Response_Login. If the JSON does not fit the model's field types,
                    // Gson throws here and onSuccess is never reached.
                    Response_Login data = new Gson().fromJson(response.toString(), Response_Login.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error is written to the log under the tag "error" and nowhere else; the
                    // callback gets no detail.
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            // Queued on the application-wide queue. The method returns at once, and the result
            // arrives later through one of the listeners.
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            // The user sees this long toast in place of any callback, so a caller showing a
            // progress indicator must clear it without waiting for onError.
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

  /*
   * Login With Otp
   */
    public static void login_with_otp(final Context context, HashMap<String, String> params, final NetworkCallback<Response_LoginWithOTP> callback) {
        // Same flow as login, but the target is LOGIN_WITH_OTP_URL and the model is
        // Response_LoginWithOTP.
        if(isNetworkAvailable(context)) {
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, LOGIN_WITH_OTP_URL, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Parsing into Response_LoginWithOTP happens before onSuccess, so a reply that
                    // does not match the model is never seen by the caller.
                    Response_LoginWithOTP data = new Gson().fromJson(response.toString(), Response_LoginWithOTP.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

  /*
   * Get Post List
   */
    public static void get_post_list(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Post_List> callback) {
        if(isNetworkAvailable(context)) {
            // Uses GET. How params are attached to a GET request is decided inside CustomRequest,
            // not here.
            CustomRequest customRequest = new CustomRequest(Request.Method.GET, POST_LIST, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply becomes a Response_Post_List; a parsing failure throws before the
                    // callback is called.
                    Response_Post_List data = new Gson().fromJson(response.toString(), Response_Post_List.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

  /*
   * Get All Notifications
   */
    public static void get_all_notifications(final Context context, HashMap<String, String> params, final NetworkCallback<Response_All_Notifications> callback) {
        if(isNetworkAvailable(context)) {
            // Also a GET request, with the same params handling as get_post_list.
            CustomRequest customRequest = new CustomRequest(Request.Method.GET, ALL_NOTIFICATIONS, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Logs the full reply at error level under the tag "stat" before parsing, so
                    // the raw text is still logged when Gson later fails.
                    Log.e("stat", response.toString());
                    // Parses the same string that was just logged, so the log shows exactly what
                    // Gson received.
                    Response_All_Notifications data = new Gson().fromJson(response.toString(), Response_All_Notifications.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

  /*
   * Get Post
   */
    public static void get_post(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Post> callback) {
        if(isNetworkAvailable(context)) {
            // Uses POST for what reads as a fetch; the server side decides which method it
            // accepts.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, POST, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply becomes a Response_Post and goes straight to the caller without
                    // logging.
                    Response_Post data = new Gson().fromJson(response.toString(), Response_Post.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

  /*
   * Save Condition
   */
    public static void save_condition(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Save_Condition> callback) {
        if(isNetworkAvailable(context)) {
            // Sends the params to the save-condition endpoint with POST.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, CONDITION, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply becomes a Response_Save_Condition.
                    Response_Save_Condition data = new Gson().fromJson(response.toString(), Response_Save_Condition.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

  /*
   * Set Image Uploaded
   */
    public static void image_uploaded(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Image_Uploaded> callback) {
        if(isNetworkAvailable(context)) {
            // Sends the params with POST to the image-uploaded endpoint; no file data goes with
            // this request.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, IMAGE_UPLOADED, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply becomes a Response_Image_Uploaded.
                    Response_Image_Uploaded data = new Gson().fromJson(response.toString(), Response_Image_Uploaded.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
   * Firewall test
   */
    public static void firewall_test(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Firewall_test> callback) {
        if(isNetworkAvailable(context)) {
            // Same POST flow as the other endpoints, aimed at FIREWALL_TEST.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, FIREWALL_TEST, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Logs the raw reply under the tag "check" before parsing, so it is recorded
                    // even when parsing fails.
                    Log.e("check",response.toString());
                    Response_Firewall_test data = new Gson().fromJson(response.toString(), Response_Firewall_test.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

     /*
     * Add Address
     */
    public static void add_address(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Add_Address> callback) {
        if(isNetworkAvailable(context)) {
            // Sends the address fields in params with POST.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, ADD_ADDRESS, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Parses before logging: if Gson throws here, the following log line is never
                    // reached and the raw reply does not appear in the log, unlike the methods
                    // that log first.
                    Response_Add_Address data = new Gson().fromJson(response.toString(), Response_Add_Address.class);
                    Log.e("data", response.toString());
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
   * Upload File
   */
    public static void upload_image(final Context context, HashMap<String, String> params, ArrayList<InputStream> file, ArrayList<String> fileName, final NetworkCallback<Response_Upload_Image> callback) {
        if(isNetworkAvailable(context)) {
            // Sends the files with PhotoMultipartRequest rather than CustomRequest, passing the
            // two lists as given. No Request.Method is passed, unlike every CustomRequest here.
            PhotoMultipartRequest customRequest = new PhotoMultipartRequest(PLACE_ORDER, params, file, fileName, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply becomes a Response_Upload_Image, the same model that place_order
                    // uses for this URL.
                    Response_Upload_Image data = new Gson().fromJson(response.toString(), Response_Upload_Image.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike most methods, this listener writes nothing to the log, so an upload
                    // failure reaches the caller only as a bare onError.
                    callback.onError();
                }
            });
            // Goes to addToMultipartRequestQueue instead of addToRequestQueue, so the two kinds of
            // request are queued through different methods of ApplicationController.
            ApplicationController.getInstance().addToMultipartRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
   * Upload File
   */
    public static void upload_lab_image(final Context context, HashMap<String, String> params, ArrayList<InputStream> file, ArrayList<String> fileName, final NetworkCallback<Response_Dictionary> callback) {
        if(isNetworkAvailable(context)) {
            // The same multipart flow as upload_image, aimed at PLACE_LAB_ORDER, with the reply
            // parsed as Response_Dictionary.
            PhotoMultipartRequest customRequest = new PhotoMultipartRequest(PLACE_LAB_ORDER, params, file, fileName, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Response_Dictionary data = new Gson().fromJson(response.toString(), Response_Dictionary.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Like upload_image, this listener does not log the failure.
                    callback.onError();
                }
            });
            // Queued through the multipart method, matching the request type built above.
            ApplicationController.getInstance().addToMultipartRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
    * Place Order
    */
    public static void place_order(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Upload_Image> callback) {
        if(isNetworkAvailable(context)) {
            // A plain POST to PLACE_ORDER without files; only params are sent, and the reply uses
            // the same model as upload_image.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, PLACE_ORDER, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply becomes a Response_Upload_Image even though no file was uploaded.
                    Response_Upload_Image data = new Gson().fromJson(response.toString(), Response_Upload_Image.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }


   /*
    * Edit DataPoint
    */
    public static void edit_data(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Edit_Datapoint> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs the edited values in params to EDIT_DATAPOINT.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, EDIT_DATAPOINT, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply becomes a Response_Edit_Datapoint.
                    Response_Edit_Datapoint data = new Gson().fromJson(response.toString(), Response_Edit_Datapoint.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }


  /*
   * Add DataPoint
   */
    public static void add_data(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Add_Datapoint> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs the new values in params to ADD_DATAPOINT.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, ADD_DATAPOINT, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply becomes a Response_Add_Datapoint.
                    Response_Add_Datapoint data = new Gson().fromJson(response.toString(), Response_Add_Datapoint.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
   * Fetch Datapoint
   */
    public static void fetch_data(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Fetch_Datapoint> callback) {
        if(isNetworkAvailable(context)) {
            // Uses POST even though this call only fetches data.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, FETCH_DATAPOINT, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Logs before parsing under the tag "data", so the raw body appears in the log
                    // even when Gson fails on it.
                    Log.e("data",response.toString());
                    Response_Fetch_Datapoint data = new Gson().fromJson(response.toString(), Response_Fetch_Datapoint.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

   /*
    * Get All Test
    */
    public static void get_all_test(final Context context, HashMap<String, String> params, final NetworkCallback<Response_All_Tests> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs params to GET_ALL_TEST.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, GET_ALL_TEST, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Logs the reply under "data" before Gson parses it into Response_All_Tests.
                    Log.e("data",response.toString());
                    Response_All_Tests data = new Gson().fromJson(response.toString(), Response_All_Tests.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // This error listener neither logs nor inspects the error before calling
                    // onError.
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
    * Get All labs
    */
    public static void get_labs(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Labs> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs params to GET_LABS.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, GET_LABS, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Logs the reply under "data" before parsing, like the other lab and test
                    // methods.
                    Log.e("data",response.toString());
                    Response_Labs data = new Gson().fromJson(response.toString(), Response_Labs.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
    * Remove Notification
     */
    public static void remove_notification(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Dictionary> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs the params to REMOVE_NOTIFICATIONS.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, REMOVE_NOTIFICATIONS, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Parsed as the generic Response_Dictionary, so the caller reads the result
                    // from that shared model.
                    Response_Dictionary data = new Gson().fromJson(response.toString(), Response_Dictionary.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }



    /*
    * Get Lab Tests
   */
    public static void get_lab_test(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Lab_Tests> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs params to GET_LAB_TEST.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, GET_LAB_TEST, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Logs the reply under "data" before parsing it into Response_Lab_Tests.
                    Log.e("data",response.toString());
                    Response_Lab_Tests data = new Gson().fromJson(response.toString(), Response_Lab_Tests.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
   * Request Consultation
   */
    public static void request_consultation(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Dictionary> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs the consultation params to REQUEST_CONSULTATION.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, REQUEST_CONSULTATION, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Parsed as Response_Dictionary.
                    Response_Dictionary data = new Gson().fromJson(response.toString(), Response_Dictionary.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
   * Get Prescription
   */
    public static void get_prescription(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Prescription> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs params to GET_PRESCRIPTION.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, GET_PRESCRIPTION, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Logs the reply under "data" before parsing it into Response_Prescription.
                    Log.e("data",response.toString());
                    Response_Prescription data = new Gson().fromJson(response.toString(), Response_Prescription.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
   * Get Prescription Dosage
   */
    public static void get_prescription_dosage(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Prescription_Dosage> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs params to GET_PRESCRIPTION_DOSAGE.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, GET_PRESCRIPTION_DOSAGE, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply becomes a Response_Prescription_Dosage and is not logged.
                    Response_Prescription_Dosage data = new Gson().fromJson(response.toString(), Response_Prescription_Dosage.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
   * Get All Prescription
   */
    public static void get_all_prescription(final Context context, HashMap<String, String> params, final NetworkCallback<Response_All_Prescription> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs params to GET_ALL_PRESCRIPTION.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, GET_ALL_PRESCRIPTION, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply becomes a Response_All_Prescription.
                    Response_All_Prescription data = new Gson().fromJson(response.toString(), Response_All_Prescription.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
  * Get Available Slots
  */
    public static void get_available_slot(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Available_Slots> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs params to GET_AVAILABLE_SLOTS.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, GET_AVAILABLE_SLOTS, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply becomes a Response_Available_Slots.
                    Response_Available_Slots data = new Gson().fromJson(response.toString(), Response_Available_Slots.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
   * Get Prescription Details
   */
    public static void get_prescription_detail(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Prescription_Detail> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs params to GET_PRESCRIPTION_DETAIL.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, GET_PRESCRIPTION_DETAIL, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Logs before parsing, so the raw detail reply is kept in the log even if the
                    // model does not match it.
                    Log.e("data", response.toString());
                    Response_Prescription_Detail data = new Gson().fromJson(response.toString(), Response_Prescription_Detail.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
   * Get Reg Id
   */
    public static void get_regid(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Dictionary> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs params to GET_USER_REGID.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, GET_USER_REGID, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Parsed as Response_Dictionary.
                    Response_Dictionary data = new Gson().fromJson(response.toString(), Response_Dictionary.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
   * Refer Friend
   */
    public static void refer_friend(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Dictionary> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs params to REFER_FRIEND.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, REFER_FRIEND, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Parsed as Response_Dictionary.
                    Response_Dictionary data = new Gson().fromJson(response.toString(), Response_Dictionary.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context, "No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
   * Place Lab Order
   */
    public static void place_lab_order(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Dictionary> callback) {
        if(isNetworkAvailable(context)) {
            // A plain POST to PLACE_LAB_ORDER; upload_lab_image sends multipart requests to the
            // same URL.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, PLACE_LAB_ORDER, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Response_Dictionary data = new Gson().fromJson(response.toString(), Response_Dictionary.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Holds the decoded error body. It stays null when the error has no network
                    // response.
                    String json = null;
                    // errors such as timeouts carry no network response
                    NetworkResponse response = error.networkResponse;
                    // A body exists only when the server actually answered, for example with an
                    // error status, so only then is there anything to decode.
                    if (response != null) {
                        try {
                            // Decodes the raw reply bytes as UTF-8. The checked
                            // UnsupportedEncodingException has to be caught, although UTF-8 is a
                            // charset every Java platform is required to support.
                            json = new String(
                                    response.data,
                                    "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Error bodies can be long, so they are logged through longInfo, which
                        // logs text longer than 4000 characters as several entries.
                        longInfo(json);
                    }
                    // Runs whether or not a body was present, so every failure is at least logged
                    // by its VolleyError description before onError.
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /*
   * View Lab Report
   */
    public static void view_lab_reports(final Context context, HashMap<String, String> params, final NetworkCallback<Response_Lab_Tests_Result> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs params to VIEW_LAB_REPORT.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, VIEW_LAB_REPORT, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply becomes a Response_Lab_Tests_Result.
                    Response_Lab_Tests_Result data = new Gson().fromJson(response.toString(), Response_Lab_Tests_Result.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }


    /*
   * fetch Aermed Points
   */
    public static void fetch_aermed_points(final Context context, HashMap<String, String> params, final NetworkCallback<Response_AermedPoints> callback) {
        if(isNetworkAvailable(context)) {
            // POSTs params to FETCH_AERMED_POINTS.
            CustomRequest customRequest = new CustomRequest(Request.Method.POST, FETCH_AERMED_POINTS, params,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply becomes a Response_AermedPoints.
                    Response_AermedPoints data = new Gson().fromJson(response.toString(), Response_AermedPoints.class);
                    callback.onSuccess(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", error.toString());
                    callback.onError();
                }
            });
            ApplicationController.getInstance().addToRequestQueue(customRequest);
        } else {
            Toast.makeText(context,"No internet connection available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Logs str at error level using recursion. When str is longer than 4000 characters, it logs
     * the whole string under "JsonParser" and then calls itself on everything after the first 4000
     * characters. The final call, with at most 4000 characters, logs under "jsonParser". Example:
     * a 9000-character string logs 9000 characters, then recurses on 5000 (logged in full), then
     * on 1000 (the last entry). str must not be null, because length() is called on it first.
     */
    public static void longInfo(String str) {
        // The strict greater-than means a string of exactly 4000 characters takes the else branch.
        // The two tags differ only in letter case, so a case-sensitive log filter on one of them
        // misses the other.
        if(str.length() > 4000) {
            Log.e("JsonParser",str);
            longInfo(str.substring(4000));
        } else
            Log.e("jsonParser",str);
    }

    // method to check if we are online
    public static boolean isNetworkAvailable(Context context) {
        // getSystemService returns Object, hence the cast to ConnectivityManager.
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Thanks to &&, the second getActiveNetworkInfo call runs only when the first returned
        // non-null; with no active network the result is false. A true result only means a network
        // is connected, not that the backend answers; such failures still come back through the
        // error listeners.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
