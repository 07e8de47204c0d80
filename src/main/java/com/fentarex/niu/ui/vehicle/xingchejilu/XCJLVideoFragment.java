/*
 * Lists dashcam videos from GKDevice.getFileList(0) in a grid and runs play, collect, delete or
 * delete-all on the one the user taps. A tap stores selectedFile and opens XCJLPopupWindow;
 * onPopupClick then acts on that file through GKDevice and reloads the list. A receiver that lives
 * as long as the view reloads on SP_REFRESH_DATA. Collecting also broadcasts
 * COLLECTION_REFRESH_DATA so the other tab reloads. fileList is shared with the adapter, so it is
 * cleared and refilled in place and never replaced.
 */
package com.fentarex.niu.ui.vehicle.xingchejilu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.gknetsdk.GKDevice;
import com.gknetsdk.GKFileInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 行车记录仪上的视频（未收藏的）：点选后可播放、收藏、删除；收到 SP_REFRESH_DATA 时重新读取。
 */
public class XCJLVideoFragment extends Fragment implements XCJLPopupWindow.PopupOnClickListener {

    /**
     * Action name that makes this list reload when broadcast.
     */
    public static final String SP_REFRESH_DATA = "SP_REFRESH_DATA";

    private GridView gridView;
    private TextView emptyText;
    private List<GKFileInfo> fileList = new ArrayList<GKFileInfo>();
    private XCJLMySPAdapter adapter;
    private XCJLPopupWindow popupWindow;
    /**
     * The file the menu acts on; set by a grid tap and cleared after deletions.
     */
    private GKFileInfo selectedFile;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFiles();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.xcjl_video_fragment, container, false);
        gridView = (GridView) root.findViewById(R.id.gv_xcjl_videos);
        emptyText = (TextView) root.findViewById(R.id.tv_xcjl_empty);
        // The adapter holds fileList itself, which is why loadFiles never assigns a new list.
        adapter = new XCJLMySPAdapter(getActivity(), fileList);
        gridView.setAdapter(adapter);
        // Type 1 gives the collect label on the second entry.
        popupWindow = new XCJLPopupWindow(getActivity(), this, 1);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFile = fileList.get(position);
                popupWindow.show(gridView, Gravity.BOTTOM, 0, 0);
            }
        });
        // The three-argument form with a receiver flag exists from API 33; older versions only
        // have the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(refreshReceiver, new IntentFilter(SP_REFRESH_DATA), Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(refreshReceiver, new IntentFilter(SP_REFRESH_DATA));
        }
        loadFiles();
        return root;
    }

    /**
     * On a ParseException from the device the list stays empty and the empty text shows. The
     * adapter is told to redraw in every case, so old rows disappear.
     */
    private void loadFiles() {
        fileList.clear();
        try {
            fileList.addAll(GKDevice.getInstance().getFileList(0));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(fileList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Used after collecting, which changes which list a file belongs in, so both this list and the
     * collection tab refresh.
     */
    private void refreshAll() {
        loadFiles();
        getActivity().sendBroadcast(new Intent(MyCollectionFragment.COLLECTION_REFRESH_DATA));
    }

    @Override
    public void onPopupClick(int type) {
        // The menu closes first, so it never stays open, even when the action is refused below.
        popupWindow.dismiss();
        // A lost connection and a missing selection both give the same not-connected toast.
        if (GKDevice.CONNECT_STATE == 0 || selectedFile == null) {
            Toast.makeText(getActivity(), "车载wifi尚未连接，请检查", Toast.LENGTH_SHORT).show();
            return;
        }
        GKDevice device = GKDevice.getInstance();
        switch (type) {
            case 1:
                // Example: a padded __name trims to "a.mp4", which is appended to the base from
                // the dashcam.address system property (or the built-in default) plus the NORMAL
                // folder path.
                String fileName = new String(selectedFile.__name).trim();
                String fileUrl = System.getProperty("dashcam.address", "http://192.168.63.9") + "/sdcard/DVR/NORMAL/" + fileName;
                Intent intent = new Intent(getActivity(), NewXCJLPlayActivity.class);
                intent.putExtra("video_url", fileUrl);
                intent.putExtra("playFileName", fileName);
                startActivity(intent);
                break;
            case 2:
                // lockOrunlockFile reports whether the device accepted the change; the lists are
                // reloaded either way.
                Toast.makeText(getActivity(), device.lockOrunlockFile(selectedFile) ? "收藏成功" : "收藏失败，请重试", Toast.LENGTH_SHORT).show();
                refreshAll();
                break;
            case 3:
                Toast.makeText(getActivity(), device.deleteFile(selectedFile) ? "删除成功" : "删除失败，请重试", Toast.LENGTH_SHORT).show();
                // The deleted file is forgotten so a later menu action cannot target it.
                selectedFile = null;
                loadFiles();
                break;
            case 4:
                // Iterates over a snapshot copy of the list. Each delete result is ignored, and
                // the reload shows what is left.
                for (GKFileInfo file : new ArrayList<GKFileInfo>(fileList)) {
                    device.deleteFile(file);
                }
                selectedFile = null;
                loadFiles();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so the receiver lives exactly as long as
        // the view.
        getActivity().unregisterReceiver(refreshReceiver);
    }
}
