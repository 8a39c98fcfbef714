/*
 * A slot with a long timestamp, a text string, and integer hour and minute.
 */
package com.hx.app.models.Diagnostics;

public class Slots {
    public long timestamp;
    public String text;
    public int hour;
    public int minute;
}
