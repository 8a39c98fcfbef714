/*
 * Declares three calls an implementer provides: build a View from a Context, initialize with a
 * length, and select an index.
 */
package com.hx.app.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

public interface IndicatorController {
    View newInstance(@NonNull Context context);
    void initialize(int length);
    void selectPosition(int index);
}
