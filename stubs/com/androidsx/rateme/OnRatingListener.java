// Stand-in for RateMe's OnRatingListener: how the user left the rate dialog.
package com.androidsx.rateme;

import android.os.Parcelable;

public interface OnRatingListener extends Parcelable {
    /** RATED: the app's own dialog reports it when its rate button is used. */
    enum RatingAction { DISMISSED_WITH_CROSS, RATED }

    void onRating(RatingAction action, float rating);
}
