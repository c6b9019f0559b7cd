// Stand-in for the consent SDK's ConsentForm: no consent server is here, so a plain dialog asks.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/** show() needs an Activity; a click keeps the choice in ConsentInformation. */
public class ConsentForm {
    private final Builder b;

    private ConsentForm(Builder builder) {
        b = builder;
    }

    /**
     * Unlike the SDK's form, which loads its web page, this load() only checks that a privacy URL
     * was given, and it answers on the main looper.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (b.privacyUrl == null) {
                b.listener.onConsentFormError("No privacy policy URL");
            } else {
                b.listener.onConsentFormLoaded();
            }
        });
    }

    public void show() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(b.context)
                .setTitle("Ad consent")
                .setMessage("Privacy policy: " + b.privacyUrl)
                .setCancelable(false);
        if (b.personalized) {
            dialog.setPositiveButton("Personalized ads",
                    (d, w) -> pick(ConsentStatus.PERSONALIZED));
        }
        if (b.nonPersonalized) {
            dialog.setNegativeButton("Non-personalized ads",
                    (d, w) -> pick(ConsentStatus.NON_PERSONALIZED));
        }
        dialog.show();
        b.listener.onConsentFormOpened();
    }

    private void pick(ConsentStatus status) {
        ConsentInformation.getInstance(b.context).setConsentStatus(status);
        // This dialog has no ad-free choice, so userPrefersAdFree is always false here.
        b.listener.onConsentFormClosed(status, false);
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener = new ConsentFormListener() { };
        private boolean personalized;
        private boolean nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
