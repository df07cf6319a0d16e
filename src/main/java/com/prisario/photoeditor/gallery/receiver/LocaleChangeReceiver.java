/*
 * Reacts to system locale changes by clearing the DateRanges cache and posting an
 * ImageDataChangeEvent with 0 on the default EventBus. A single lazily created instance is
 * registered and unregistered on a given Context.
 */
package com.prisario.photoeditor.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.gallery.event.ImageDataChangeEvent;
import org.greenrobot.eventbus.EventBus;

import com.prisario.photoeditor.gallery.util.DateRanges;

public class LocaleChangeReceiver extends BroadcastReceiver {
    private static volatile LocaleChangeReceiver instance;

    public static LocaleChangeReceiver getInstance() {
        // Double-checked locking on the volatile field so concurrent callers share one receiver.
        if (instance == null) {
            synchronized (LocaleChangeReceiver.class) {
                if (instance == null) {
                    instance = new LocaleChangeReceiver();
                }
            }
        }
        return instance;
    }

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only locale broadcasts are acted on, and there is no last-value check, so every such
        // broadcast clears the cache.
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            DateRanges.clearCache();
            EventBus.getDefault().post(ImageDataChangeEvent.create(0));
        }
    }
}
