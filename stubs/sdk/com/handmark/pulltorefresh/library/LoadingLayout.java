// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the strip shown at the start or the end of
// the list while it is pulled or refreshing: a state label and the "last updated" label.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This layout shows text only; the library's layout also has an arrow or spinner image and a
 * progress bar beside its labels.
 */
class LoadingLayout extends LinearLayout {

    static final String PULL_LABEL = "Pull to refresh";
    static final String RELEASE_LABEL = "Release to refresh";
    static final String REFRESHING_LABEL = "Loading...";
    static final String NO_MORE_DATA_LABEL = "No more data";

    private final TextView stateText;
    private final TextView lastUpdatedText;
    private boolean noMoreData;

    LoadingLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        stateText = new TextView(context);
        stateText.setGravity(Gravity.CENTER);
        addView(stateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        lastUpdatedText = new TextView(context);
        lastUpdatedText.setGravity(Gravity.CENTER);
        lastUpdatedText.setVisibility(View.GONE);
        addView(lastUpdatedText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setVisibility(View.GONE);
    }

    void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedText.setText(label);
        lastUpdatedText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    void pulled(boolean farEnough) {
        noMoreData = false;
        stateText.setText(farEnough ? RELEASE_LABEL : PULL_LABEL);
        setVisibility(View.VISIBLE);
    }

    void refreshing() {
        stateText.setText(REFRESHING_LABEL);
        setVisibility(View.VISIBLE);
    }

    void showNoMoreData() {
        noMoreData = true;
        stateText.setText(NO_MORE_DATA_LABEL);
        lastUpdatedText.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    /** Back to rest: hidden, unless it tells that there is no more data. */
    void reset() {
        if (noMoreData) {
            stateText.setText(NO_MORE_DATA_LABEL);
            lastUpdatedText.setVisibility(View.GONE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
