/*
 * A started service that cannot be bound; its one job is the connect-end request, and an intent
 * with any other action, or a null intent, just stops it.
 */
package com.torrora.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.utils.log.QGLog;

/** tells the server that the game's connection ended ("connect_end"), then stops */
public class QGConnectionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && "connect_end".equals(intent.getAction())) {
            // The request runs on its own thread so onStartCommand returns without waiting; the
            // service stops only after the request completes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    QGLog.d("QGConnectionService", "connect end: " + PayApi.requestConnectEnd(RequestBuilder.buildParams(QGConnectionService.this, null)));
                    // Passing startId stops the service only if no newer start has arrived
                    // meanwhile.
                    stopSelf(startId);
                }
            }).start();
        } else {
            stopSelf(startId);
        }
        // Not sticky: if the process dies, the system does not recreate the service to run this
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
