/*
 * Looks up the device advertising id. It first asks the Play Services AdvertisingIdClient, then
 * binds to the Play Services ad-id service and makes raw binder calls, and finally falls back to a
 * value stored through Prefs. A freshly fetched non-empty id is written back to Prefs under
 * "qk_ad_sdk_adid"/"advertiserId", so later failed lookups can return it. getAdIdInfo blocks on a
 * queue that the service connection callback fills, so it refuses to run on the main looper's
 * thread.
 */
package com.adsdk.tracking.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.adsdk.tracking.core.callback.AdIdCallback;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdFetcher {

    // Tries the Play Services client first, then the ad-id service directly, then the cached value.
    static String getAdvertisingId(Context context, AdIdCallback callback) {
        String adId = null;
        try {
            // Throws if the Play Services identifier class is not on the classpath, which sends
            // control straight to the binder fallback in the catch.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

            // A null info is handled the same way as an empty id: the direct service query is
            // tried next.
            if (advertisingIdInfo == null) {
                AdIdInfo adIdInfo = getAdIdInfo(context);
                if (adIdInfo != null) {
                    adId = adIdInfo.getId();
                }
            } else {
                adId = advertisingIdInfo.getId();
                if (adId == null || adId.length() == 0) {
                    AdIdInfo adIdInfo = getAdIdInfo(context);
                    if (adIdInfo != null) {
                        adId = adIdInfo.getId();
                    }
                }
            }
        } catch (Throwable e) {
            try {
                AdIdInfo adIdInfo = getAdIdInfo(context);
                if (adIdInfo != null) {
                    adId = adIdInfo.getId();
                }
            } catch (Throwable ignored) {
                // This is reached only when the binder fallback also throws, for example on the
                // main thread. The stored value is returned directly and nothing is written back.
                return (String) Prefs.read(context, "qk_ad_sdk_adid", "advertiserId", "");
            }
        }
        // Marks a value that came from Prefs, so the cached id is not written back over itself.
        boolean fromPrefs = false;
        if (adId == null || adId.length() == 0) {
            adId = (String) Prefs.read(context, "qk_ad_sdk_adid", "advertiserId", "");
            fromPrefs = true;
        }

        // Only ids fetched from Play Services are persisted. An id "abc" found by either lookup is
        // stored, and an empty result leaves the stored value untouched.
        if (!fromPrefs && adId != null && adId.length() != 0) {
            Prefs.write(context, "qk_ad_sdk_adid", "advertiserId", adId);
        }
        return adId;
    }

    public static AdIdInfo getAdIdInfo(Context context) throws Exception {
        // Connection callbacks are delivered on the main thread while takeBinder blocks waiting
        // for them, so running this on the main thread would wait forever.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        } else {
            // Throws NameNotFoundException when the Play Store package is absent, which aborts the
            // lookup before any bind is attempted.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            AdIdServiceConnection adIdServiceConnection = new AdIdServiceConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            // A bind that is refused becomes an IOException, so the caller falls back to the next
            // source.
            if (!context.bindService(intent, adIdServiceConnection, Context.BIND_AUTO_CREATE)) {
                throw new IOException("Google Play connection failed");
            }
            try {
                AdIdServiceProxy adIdServiceProxy = new AdIdServiceProxy(adIdServiceConnection.takeBinder());
                // Both calls use the same binder, and unbindService in finally runs whether or not
                // they throw.
                return new AdIdInfo(adIdServiceProxy.readAdvertisingId(), adIdServiceProxy.isLimitAdTrackingEnabled(true));
            } finally {
                context.unbindService(adIdServiceConnection);
            }
        }
    }

    /**
     * Immutable result of the direct service query. Only the id has a getter here.
     */
    public static final class AdIdInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdIdInfo(String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return this.advertisingId;
        }
    }

    private static final class AdIdServiceConnection implements ServiceConnection {
        /**
         * Set by takeBinder so that a second call throws instead of waiting on a queue that will
         * not be filled again.
         */
        boolean binderTaken;
        private final LinkedBlockingQueue<IBinder> binderQueue;

        private AdIdServiceConnection() {
            this.binderTaken = false;
            // A capacity-one queue hands the binder from the main-thread callback to the caller
            // that is blocked in takeBinder.
            this.binderQueue = new LinkedBlockingQueue<>(1);
        }

        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                this.binderQueue.put(binder);
            } catch (InterruptedException e) {
            }
        }

        /**
         * Disconnects are ignored. The binder is used only inside getAdIdInfo, which unbinds right
         * afterwards.
         */
        public void onServiceDisconnected(ComponentName name) {
        }

        // Blocks until the service is connected; may be taken only once.
        public IBinder takeBinder() throws InterruptedException {
            if (this.binderTaken) {
                throw new IllegalStateException();
            }
            this.binderTaken = true;
            return this.binderQueue.take();
        }
    }

    // Raw binder calls to the advertising id service.
    private static final class AdIdServiceProxy implements IInterface {
        private IBinder remote;

        public AdIdServiceProxy(IBinder binder) {
            this.remote = binder;
        }

        public IBinder asBinder() {
            return this.remote;
        }

        /**
         * Sends the interface token only, using transaction code 1. readException rethrows any
         * error the service reports before the id string is read, and both parcels are recycled in
         * every case.
         */
        public String readAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.remote.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public boolean isLimitAdTrackingEnabled(boolean defaultValue) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean is marshalled as int 1 or 0, and any nonzero int in the reply is
                // read as true.
                data.writeInt(defaultValue ? 1 : 0);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
