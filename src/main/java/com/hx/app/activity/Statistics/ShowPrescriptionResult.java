package com.hx.app.activity.Statistics;

/**
 * A stored prescription: its page images from the "img" extra, shown as ShowResult shows a lab
 * report's pages (no "pdf" extra is ever passed here).
 */
public class ShowPrescriptionResult extends ShowResult {
    {
        title = "Prescription";
    }
}
