// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): pull to refresh around a GridView (the
// loading layouts sit above and below the grid).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        // The library gives its grid the id R.id.gridview, not android.R.id.list.
        gridView.setId(android.R.id.list);
        return gridView;
    }
}
