package com.hx.app.utils.Chats;

import android.os.Binder;

/**
 * Binder handed to clients of a local service (MyService.onBind), giving them the service itself.
 */
public class LocalBinder<S> extends Binder {
    private final S service;

    public LocalBinder(S service) {
        this.service = service;
    }

    public S getService() {
        return service;
    }
}
