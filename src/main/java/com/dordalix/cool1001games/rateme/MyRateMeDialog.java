/*
 * Builds a rating dialog from fields set through the nested Builder and reports the outcome to an
 * optional OnRatingListener. Rate opens the store page of the package and reports RATED with the
 * current stars. The cross reports DISMISSED_WITH_CROSS, and both of these go through report,
 * which closes the dialog. Share sends the same store link as plain text and leaves the dialog
 * open.
 */
package com.dordalix.cool1001games.rateme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidsx.rateme.OnRatingListener;
import com.dordalix.cool1001games.R;

/**
 * Rate prompt with the app's icon and name, a five-star bar, rate and optional share buttons and
 * a close cross. Settings live in fields only, so a dialog recreated by the system shows defaults.
 */
@SuppressWarnings("deprecation")
public class MyRateMeDialog extends DialogFragment {

    private String appPackageName;
    private String appName;
    private int iconRes;
    private boolean showShareButton;
    private OnRatingListener listener;

    /**
     * The framework needs a no-argument constructor to recreate the fragment.
     */
    public MyRateMeDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because setView attaches it, so the layout's root layout
        // attributes are not applied.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_rateme, null);
        ImageView icon = v.findViewById(R.id.rate_icon);
        // int fields default to 0, so 0 means no icon was given and the layout's own image stays.
        if (iconRes != 0) icon.setImageResource(iconRes);
        ((TextView) v.findViewById(R.id.rate_app_name)).setText(appName);
        RatingBar bar = v.findViewById(R.id.rate_bar);
        String link = "market://details?id=" + appPackageName;

        v.findViewById(R.id.rate_button).setOnClickListener(b -> {
            try {
                // With no app for market: links this throws; the catch still lets the rating be
                // reported and the dialog close.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (ActivityNotFoundException ignored) {}
            // The stars are read at tap time, so this is whatever the user set before pressing
            // rate.
            report(OnRatingListener.RatingAction.RATED, bar.getRating());
        });
        View share = v.findViewById(R.id.rate_share);
        // GONE rather than INVISIBLE, so the hidden button takes up no space.
        share.setVisibility(showShareButton ? View.VISIBLE : View.GONE);
        share.setOnClickListener(b -> {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, link);
            // A chooser lets the user pick the sending app; report is not called, so the dialog
            // stays open.
            startActivity(Intent.createChooser(send, getString(R.string.share)));
        });
        v.findViewById(R.id.rate_close).setOnClickListener(b ->
                report(OnRatingListener.RatingAction.DISMISSED_WITH_CROSS, bar.getRating()));

        return new AlertDialog.Builder(getActivity()).setView(v).create();
    }

    private void report(OnRatingListener.RatingAction action, float rating) {
        // dismiss runs even when no listener is set.
        if (listener != null) listener.onRating(action, rating);
        dismiss();
    }

    /**
     * Sets the fields of one dialog; build() returns it.
     */
    public static class Builder {

        /**
         * One instance per Builder: every setter writes into it and build returns that same
         * object, so calling build twice gives the same dialog.
         */
        private final MyRateMeDialog dialog = new MyRateMeDialog();

        public Builder(String appPackageName, String appName) {
            dialog.appPackageName = appPackageName;
            dialog.appName = appName;
        }

        public Builder showAppIcon(int iconRes) {
            dialog.iconRes = iconRes;
            return this;
        }

        public Builder setShowShareButton(boolean show) {
            dialog.showShareButton = show;
            return this;
        }

        public Builder setOnRatingListener(OnRatingListener listener) {
            dialog.listener = listener;
            return this;
        }

        public MyRateMeDialog build() {
            return dialog;
        }
    }
}
