// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), as the app's modified copy of it: the labels
// of the loading layouts shown while pulling.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    /**
     * The library's interface also declares setters for the pull, release and refreshing labels,
     * the loading drawable and the typeface.
     */
    void setLastUpdatedLabel(CharSequence label);
}
