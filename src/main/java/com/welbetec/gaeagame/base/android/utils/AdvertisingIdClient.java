/*
 * Reads the Google advertising ID by binding to the Play services advertising-ID service and
 * issuing raw binder transactions. getAdvertisingIdInfo binds, then waits up to ten seconds for
 * onServiceConnected to hand over the binder through a one-slot queue. It then makes two calls
 * through call and unbinds in a finally block. Every failure reaches the caller as an exception.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 读取 Google 广告 ID：绑定 Play 服务的广告 ID 服务并经 binder 读取。不可在主线程调用。
 */
public class AdvertisingIdClient {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTracking;

        AdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    /** Throws when Google Play is not installed or the service does not answer. */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // onServiceConnected is delivered on the main thread. Blocking here in poll would freeze
        // the UI, and the binder could never arrive.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws NameNotFoundException when the Play Store package is absent, before any bind is
        // attempted.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        // Only the first binder is needed, so capacity 1 is enough. offer drops any extra binder
        // instead of blocking the callback.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Google Play services not available");
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("Google Play services did not answer");
            }
            String id = call(binder, 1, false).readString();
            // Any non-zero int in the reply counts as true.
            return new AdInfo(id, call(binder, 2, true).readInt() != 0);
        } finally {
            context.unbindService(connection);
        }
    }

    /** One binder call (1 = getId, 2 = isLimitAdTrackingEnabled(true)). */
    private static Parcel call(IBinder binder, int code, boolean withFlag) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        if (withFlag) {
            data.writeInt(1);
        }
        binder.transact(code, data, reply, 0);
        // Rethrows an exception the remote side wrote into the reply, before any result is read.
        reply.readException();
        data.recycle();
        return reply;
    }
}
