// Stand-in for the consent SDK's ConsentInformation: no consent server is here; kept on device.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/** One per Application. Without a server the location is unknown, unless a test sets it. */
public class ConsentInformation {
    private static final Map<Context, ConsentInformation> INSTANCES = new WeakHashMap<>();

    // Weak: a map value must not hold its key.
    private final WeakReference<Context> app;
    private final SharedPreferences prefs;
    private boolean inEeaOrUnknown = true;

    private ConsentInformation(Context app) {
        this.app = new WeakReference<>(app);
        prefs = app.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        return INSTANCES.computeIfAbsent(context.getApplicationContext(), ConsentInformation::new);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }

    /** Test hook. */
    public void setRequestLocationInEeaOrUnknown(boolean inEeaOrUnknown) {
        this.inEeaOrUnknown = inEeaOrUnknown;
    }

    /** Answers on the main looper: the stored status while online, else a failure. */
    @SuppressWarnings("deprecation")
    public void requestConsentInfoUpdate(String[] publisherIds,
            ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = app.get();
            NetworkInfo info = context == null ? null : ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                listener.onConsentInfoUpdated(getConsentStatus());
            } else {
                listener.onFailedToUpdateConsentInfo("Offline: consent info not updated");
            }
        });
    }
}
