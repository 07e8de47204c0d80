// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), as the app's modified copy of it: pull to
// refresh around a ListView. The loading layouts are the list's header and footer rows (so list positions count the
// header row, as the app's click handlers expect); setNoMoreDataTip() shows "no more data" in the footer until the
// next pull at the end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    void addLoadingLayouts(LoadingLayout header, LoadingLayout footer) {
        FrameLayout headerFrame = new FrameLayout(getContext());
        headerFrame.addView(header, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        getRefreshableView().addHeaderView(headerFrame, null, false);

        FrameLayout footerFrame = new FrameLayout(getContext());
        footerFrame.addView(footer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        getRefreshableView().addFooterView(footerFrame, null, false);
    }

    public void setNoMoreDataTip() {
        getFooterLayout().showNoMoreData();
    }
}
