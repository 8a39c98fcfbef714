/*
 * Generic envelope for a response: a status flag, a payload of type T and a message string. The
 * nested classes add no members; each one only fixes T to a single concrete payload type. That
 * type is then kept in the subclass's generic superclass and can be read by reflection at runtime,
 * which erasure hides for a plain ResponseModel<T>. Several nested classes share the same payload
 * type, such as HashMap<String,String>, and differ only by name.
 */
package com.hx.app.models;

import com.hx.app.models.Common.AermedPoints;
import com.hx.app.models.Common.FirewallTest;
import com.hx.app.models.Dashboard.Dashboard;
import com.hx.app.models.Dashboard.Notification;
import com.hx.app.models.Diagnostics.LabRes;
import com.hx.app.models.Diagnostics.Labs;
import com.hx.app.models.Diagnostics.Slots;
import com.hx.app.models.Diagnostics.Tests;
import com.hx.app.models.Login.Login;
import com.hx.app.models.Login.LoginWithOTP;
import com.hx.app.models.OrderMedicine.Medicine;
import com.hx.app.models.OrderMedicine.Prescription;
import com.hx.app.models.Post.PostList;
import com.hx.app.models.Statistics.Address;
import com.hx.app.models.Statistics.DataPoint;
import com.hx.app.models.Statistics.DigitalPrescription;
import com.hx.app.models.Statistics.LabTestResults;
import com.hx.app.models.Statistics.Point;

import java.util.ArrayList;
import java.util.HashMap;

public class ResponseModel<T> {
    public boolean status;
    /**
     * Stays null unless set; because T is erased, the field's compiled type is Object, and a
     * concrete type is recorded only through a subclass.
     */
    public T response;
    public String msg;

    public static class Response_Login extends ResponseModel<Login> {

    }

    public static class Response_LoginWithOTP extends ResponseModel<LoginWithOTP> {

    }

    public static class Response_Save_Condition extends ResponseModel<HashMap<String,String>> {

    }

    public static class Response_Image_Uploaded extends ResponseModel<HashMap<String,String>> {

    }

    public static class Response_Upload_Image extends ResponseModel<HashMap<String,String>> {

    }

    public static class Response_Add_Address extends ResponseModel<Address> {

    }

    public static class Response_Firewall_test extends ResponseModel<FirewallTest> {

    }

    public static class Response_Post_List extends ResponseModel<Dashboard> {

    }

    public static class Response_All_Notifications extends ResponseModel<ArrayList<Notification>> {

    }

    public static class Response_Post extends ResponseModel<PostList> {

    }

    /**
     * Maps string keys to single Point values, unlike Response_Fetch_Datapoint, which carries
     * whole DataPoint series.
     */
    public static class Response_Add_Datapoint extends ResponseModel<HashMap<String,Point>> {

    }

    public static class Response_Edit_Datapoint extends ResponseModel<HashMap<String,Point>> {

    }

    public static class Response_Fetch_Datapoint extends ResponseModel<ArrayList<DataPoint>> {

    }

    public static class Response_All_Tests extends ResponseModel<ArrayList<Tests>> {

    }

    public static class Response_Labs extends ResponseModel<Labs> {

    }

    public static class Response_Lab_Tests extends ResponseModel<ArrayList<LabRes>> {

    }

    /**
     * The payload is a list of LabTestResults, each with a list of report strings and a Boolean
     * pdf flag that may be null.
     */
    public static class Response_Lab_Tests_Result extends ResponseModel<ArrayList<LabTestResults>> {

    }

    public static class Response_Dictionary extends ResponseModel<HashMap<String,String>> {

    }

    public static class Response_AermedPoints extends ResponseModel<AermedPoints> {

    }

    public static class Response_Prescription extends ResponseModel<ArrayList<Prescription>> {

    }

    public static class Response_Prescription_Detail extends ResponseModel<Prescription> {

    }

    public static class Response_All_Prescription extends ResponseModel<ArrayList<DigitalPrescription>> {

    }

    public static class Response_Available_Slots extends ResponseModel<ArrayList<Slots>> {

    }

    /**
     * Nests Medicine lists under string keys, so one response can hold several separate groups of
     * medicines.
     */
    public static class Response_Prescription_Dosage extends ResponseModel<HashMap<String,ArrayList<Medicine>>> {

    }
}
