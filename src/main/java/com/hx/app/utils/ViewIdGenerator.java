/*
 * Hands out view ids that are unique within the process, using the platform generator on API 17
 * and newer and a lock-free counter below that.
 */
package com.hx.app.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generateViewId() {
        // On older APIs the counter cycles from 1 up to 0x00FFFFFF; for example, a call that reads
        // 0x00FFFFFF returns it and stores 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (;;) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF)
                    newValue = 1; // Roll over to 1, not 0.
                // compareAndSet fails if another thread moved the counter after get, and the loop
                // then retries with the fresh value.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else
            return View.generateViewId();
    }
}
