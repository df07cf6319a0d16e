/*
 * Detects calendar-day rollovers from time, date and minute-tick broadcasts by comparing a
 * formatted date with the last one seen. On a change it clears the DateRanges cache, posts an
 * ImageDataChangeEvent with 0 on the default EventBus and remembers the new day. One lazily
 * created instance is shared, and register and unregister act on the given Context.
 */
package com.prisario.photoeditor.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.gallery.event.ImageDataChangeEvent;
import org.greenrobot.eventbus.EventBus;

import com.prisario.photoeditor.gallery.util.DateRanges;

public class DataChangeReceiver extends BroadcastReceiver {
    private static volatile DataChangeReceiver instance;

    /**
     * Day seen at creation; each broadcast is compared with it so work happens once per date
     * change, not every minute.
     */
    private String lastDate = DateRanges.formatDate(System.currentTimeMillis());

    public static DataChangeReceiver getInstance() {
        // Double-checked locking on the volatile field yields a single instance even when called
        // from several threads.
        if (instance == null) {
            synchronized (DataChangeReceiver.class) {
                if (instance == null) {
                    instance = new DataChangeReceiver();
                }
            }
        }
        return instance;
    }

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // ACTION_TIME_TICK arrives every minute and is delivered only to receivers registered in
        // code like this, which catches midnight rollovers.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        context.registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String currentDate = DateRanges.formatDate(System.currentTimeMillis());
        // Any of the three actions leads here; the action is not checked, only whether the
        // formatted date differs.
        if (!lastDate.equals(currentDate)) {
            DateRanges.clearCache();
            EventBus.getDefault().post(ImageDataChangeEvent.create(0));
            lastDate = currentDate;
        }
    }
}
