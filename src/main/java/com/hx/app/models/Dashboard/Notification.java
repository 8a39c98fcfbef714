/*
 * One notification: an id, an integer status, a type and a string-to-string data map.
 */
package com.hx.app.models.Dashboard;

import java.util.HashMap;

public class Notification {
    public String id;
    public int status;
    public HashMap<String,String> data;
    public String type;
}
