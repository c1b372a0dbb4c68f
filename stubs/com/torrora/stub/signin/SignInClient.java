// Stands in for the third-party sign-in libraries (Facebook Login, Google Sign-In, Naver, Twitter, LINE, VK):
// a sign-in answers "cancelled" unless a test's own call has given that provider an account.
package com.torrora.stub.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SignInClient {

    /** Receives the provider's answer, as an activity result would bring it. */
    public interface ResultHandler {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_EXPIRES = "expires";

    private static final Map<String, Intent> ACCOUNTS = new HashMap<String, Intent>();

    /** A test's own call: the next sign-in with this provider answers with this account (valid one hour). */
    public static synchronized void giveAccount(String provider, String id, String token) {
        ACCOUNTS.put(provider, new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_TOKEN, token)
                .putExtra(EXTRA_EXPIRES, String.valueOf(System.currentTimeMillis() / 1000 + 3600)));
    }

    private static synchronized Intent take(String provider) {
        return ACCOUNTS.remove(provider);
    }

    private final String provider;

    public SignInClient(String provider) {
        this.provider = provider;
    }

    /** Opens the provider's sign-in; its answer (an account, or cancelled) arrives on the main thread. */
    public void signIn(Activity activity, final int requestCode, final ResultHandler handler) {
        final Intent account = take(provider);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onActivityResult(requestCode, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
            }
        });
    }
}
