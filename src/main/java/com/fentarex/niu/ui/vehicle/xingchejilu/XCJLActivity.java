/*
 * Dashcam screen with two tabs that swap a single container between the on-device video list and
 * the collection list. Each fragment is created the first time its tab is chosen and reused
 * afterwards, and the selected state of the two labels marks the active tab. On entry it shows a
 * toast when GKDevice.CONNECT_STATE is 0, but it still opens the video tab.
 */
package com.fentarex.niu.ui.vehicle.xingchejilu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;
import com.gknetsdk.GKDevice;

/**
 * 行车记录仪：两个标签页，记录仪上的视频（XCJLVideoFragment）和收藏的视频（MyCollectionFragment）。
 */
public class XCJLActivity extends CommonActivity implements View.OnClickListener {

    private TextView videoTab;
    private TextView collectionTab;
    private Fragment videoFragment;
    private Fragment collectionFragment;

    public XCJLActivity() {
        super("XCJLActivity", R.string.xcjl_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xcjl_activity);
        videoTab = (TextView) findViewById(R.id.tv_xcjl_tab_video);
        collectionTab = (TextView) findViewById(R.id.tv_xcjl_tab_collection);
        videoTab.setOnClickListener(this);
        collectionTab.setOnClickListener(this);
        if (GKDevice.CONNECT_STATE == 0) {
            Toast.makeText(this, "车载wifi尚未连接，请检查", Toast.LENGTH_SHORT).show();
        }
        showTab(true);
    }

    /**
     * Example: tapping the collection tab calls showTab(false), which creates MyCollectionFragment
     * only once, selects only that label and replaces the container. replace drops the current
     * fragment's view, so its onDestroyView runs on every switch.
     */
    private void showTab(boolean video) {
        if (video && videoFragment == null) {
            videoFragment = new XCJLVideoFragment();
        }
        if (!video && collectionFragment == null) {
            collectionFragment = new MyCollectionFragment();
        }
        videoTab.setSelected(video);
        collectionTab.setSelected(!video);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_xcjl_content, video ? videoFragment : collectionFragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Any id other than the video tab's counts as the collection tab, since only these two
        // labels use this listener.
        showTab(v.getId() == R.id.tv_xcjl_tab_video);
    }
}
