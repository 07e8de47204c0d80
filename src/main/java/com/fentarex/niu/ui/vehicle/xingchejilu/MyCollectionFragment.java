/*
 * Shows a grid of files read from the device through GKDevice and lets the user play, unlock,
 * delete or delete all of them from a popup. onCreateView builds the views, wires the listeners
 * and starts a 3-second Timer poll. fileList is the shared state: null means "load on the next
 * tick", and non-null means "bind to the grid on the next tick". Pull-to-refresh and the
 * COLLECTION_REFRESH_DATA broadcast both null it and restart the poll. Tapping a grid item stores
 * the selection and shows the popup, whose choice arrives in onPopupClick; slow device calls run
 * on worker threads and post their UI results to the handler.
 */
package com.fentarex.niu.ui.vehicle.xingchejilu;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.gknetsdk.GKDevice;
import com.gknetsdk.GKFileInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fentarex.niu.R;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.util.UIHelper;

import java.text.ParseException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的收藏fragment
 */
public class MyCollectionFragment extends Fragment implements XCJLPopupWindow.PopupOnClickListener {
    /**
     * Action that refreshReceiver listens for while the view exists; it clears fileList and
     * restarts polling with the wifi toast turned off.
     */
    public static final String COLLECTION_REFRESH_DATA = "MyCollectionFragment_REFRESH_DATA";
    private View rootView;
    private PullToRefreshGridView gridView;
    private View bottomView;//用于展示PopupWindow

    /**
     * Created in initViews, so it is bound to the thread that runs onCreateView; Timer ticks and
     * worker threads post every view change through it.
     */
    private Handler handler;
    /**
     * Replaced on each startRefresh and cancelled and nulled by stopRefresh, so at most one
     * polling loop is held in these fields.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;

    /**
     * Null until a load succeeds, and reset to null to force a reload; the adapter is built on
     * this same list object, so removing from it and then calling notifyDataSetChanged updates the
     * grid.
     */
    private List<GKFileInfo> fileList;
    private XCJLMySPAdapter adapter;
    private XCJLPopupWindow popupWindow;
    private Dialog loadingDialog;
    private TextView emptyView;

    /**
     * Case 1 of onPopupClick reads the file name through this index, while the other cases act on
     * selectedFile.
     */
    private int selectedPosition;
    private GKFileInfo selectedFile;//选中的file

    /**
     * Lets the disconnected toast show at most once per refresh: the first tick that sees
     * CONNECT_STATE 0 clears it. The first refresh and the broadcast pass false, so only
     * pull-to-refresh can toast.
     */
    boolean wifiToastPending = true;
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (COLLECTION_REFRESH_DATA.equals(intent.getAction())) {
                Log.i("MyCollectionFragment", "onReceive: ");
                fileList = null;
                startRefresh(false);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root view is returned unattached for the fragment
        // manager to add.
        rootView = inflater.inflate(R.layout.my_collection_fragment, null);

        // initViews must run first, because initListeners uses gridView and startRefresh posts to
        // the handler it creates.
        initViews();
        initListeners();

        startRefresh(false);
        return rootView;
    }

    private void initViews() {
        // The dialog stays up until the first tick that binds a loaded list calls hideLoading.
        showLoading();

        handler = new Handler();
        gridView = (PullToRefreshGridView) rootView.findViewById(R.id.grid_view);
        bottomView = rootView.findViewById(R.id.v_bottom);

        emptyView = (TextView) rootView.findViewById(R.id.tv_black);
        //注册广播,监听刷新事件
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(COLLECTION_REFRESH_DATA);
        // Registered on the activity and unregistered in onDestroyView, so each view lifetime has
        // one registration.
        getActivity().registerReceiver(refreshReceiver, intentFilter);

        //过滤黑色区域触摸事件
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initListeners() {
        // This fragment is the listener, so popup choices come back through onPopupClick; the 2 is
        // passed as is.
        popupWindow = new XCJLPopupWindow(getActivity(), this, 2);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps while a reload is pending do nothing, because fileList is null until the
                // next load.
                if (fileList != null) {
                    selectedPosition = position;
                    selectedFile = fileList.get(position);
                    //弹出popupWindow
                    popupWindow.show(bottomView, Gravity.BOTTOM, 0, 0);
                }
            }
        });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Nulling the list makes the next tick reload it; passing true allows the
                // disconnected toast.
                fileList = null;
                startRefresh(true);
            }
        });
    }

    /**
     * 加载9宫格图片数据
     */
    private void loadFileList() {
        try {
            // On ParseException fileList stays null, so the next 3-second tick tries again.
            fileList = GKDevice.getInstance().getFileList(1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始刷新
     */
    private void startRefresh(boolean toastWifi) {
        // Set before the new timer starts, so the first tick already sees the new toast setting.
        wifiToastPending = toastWifi;
        // Cancels any earlier timer so two polls never run at once, for example when
        // pull-to-refresh and the broadcast arrive close together.
        stopRefresh();
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                //判断车载是否连接wifi
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // CONNECT_STATE 0 is treated as "wifi not connected". This runnable is
                        // posted before the bind runnable of the same tick, so with a connected
                        // device and an empty list, the overlay is first hidden here and then
                        // shown again by the bind step.
                        if (GKDevice.CONNECT_STATE == 0) {
                            if (wifiToastPending) {
                                wifiToastPending = false;
                                Toast.makeText(getActivity(), "车载wifi尚未连接，请检查", Toast.LENGTH_SHORT).show();
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (emptyView.getVisibility() != View.GONE) {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                //获取文件列表,获取到后显示
                if (fileList == null) {
                    loadFileList();
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // Lets the user scroll the grid while a later pull-to-refresh is still
                            // spinning.
                            gridView.setScrollingWhileRefreshingEnabled(true);
                            // A new adapter is made on every bind, and the field keeps it for the
                            // later notifyDataSetChanged calls in onPopupClick.
                            gridView.setAdapter(adapter = new XCJLMySPAdapter(getActivity(), fileList));
                            // Polling ends after the first successful bind; it starts again only
                            // through startRefresh.
                            stopRefresh();
                            // Closes the pull-to-refresh indicator whether the refresh came from a
                            // pull or not.
                            gridView.onRefreshComplete();
                            // An empty list reuses the same overlay that is shown when the device
                            // is disconnected.
                            if (fileList.size() == 0) {
                                if (emptyView.getVisibility() != View.VISIBLE) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (emptyView.getVisibility() != View.GONE) {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        };
        // Polls every 3 seconds, starting at once. Each tick runs on the Timer thread. The load
        // runs there, and the UI updates are posted to the handler, so they run on the thread that
        // created the handler in initViews. When fileList is null, a tick only loads. The grid is
        // filled on a later tick, about 3 seconds after the load, and polling goes on until
        // getFileList returns a non-null list.
        refreshTimer.schedule(refreshTask, 0, 3 * 1000);
    }

    /**
     * Both fields are nulled, so calling this again, as onDestroyView does after a bind already
     * stopped the poll, does nothing.
     */
    private void stopRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void showLoading() {
        // Each call replaces the field with a new dialog, so hideLoading dismisses only the most
        // recent one.
        loadingDialog = UIHelper.showCommonLoadingDiaLog(getActivity(), null, false);
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks before the views go away, so no more posts touch them; unregistering
        // matches the registration in initViews.
        stopRefresh();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onPopupClick(int type) {
        // This guard applies to all four popup types; none of them runs while disconnected or
        // before an item has been tapped.
        if (GKDevice.CONNECT_STATE == 0 || selectedFile == null) {
            //车载未连接wifi
            Toast.makeText(getActivity(), "车载wifi尚未连接，请检查", Toast.LENGTH_SHORT).show();
            return;
        }

        switch (type) {
            case 1:
                //跳转到播放界面
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewXCJLPlayActivity.class);
                // The name is read through selectedPosition from the list as it is now.
                String fileName = new String(fileList.get(selectedPosition).__name);
                // The dash cam's address; the system property "dashcam.address" points it elsewhere.
                String fileUrl = System.getProperty("dashcam.address", "http://192.168.63.9") + "/sdcard/DVR/EVENT/";
                // Keeps the name up to and including "mkv": "a.mkv.jpg" gives indexOf 2, so the
                // result is "a.mkv". With no "mkv", indexOf is -1 and the first two characters are
                // kept.
                fileUrl += fileName.substring(0, fileName.indexOf("mkv") + 3);
                // The player receives the full URL and the raw file name as two extras.
                intent.putExtra("video_url", fileUrl);
                intent.putExtra("playFileName", fileName);
                startActivity(intent);
                //关闭popupWindow
                popupWindow.dismiss();
                break;
            case 2:
                //取消收藏,成功后从列表中移除
                showLoading();
                popupWindow.dismiss();
                if (selectedFile != null) {
                    // This device call runs on a background thread. Only the list and toast updates
                    // are posted to the handler, on the list shown now.
                    final List<GKFileInfo> files = fileList;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                    // Runs off the UI thread; only a true result removes the file from the list.
                    final boolean result = GKDevice.getInstance().lockOrunlockFile(selectedFile);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                // Removing from the captured list and notifying the adapter
                                // updates the grid without a reload.
                                files.remove(selectedFile);
                                //刷新列表
                                adapter.notifyDataSetChanged();
                                Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                                //发送广播,通知刷新
                                Intent selectIntent = new Intent();
                                // Tells receivers of "SP_REFRESH_DATA" that a file was unlocked,
                                // so they can reload.
                                selectIntent.setAction("SP_REFRESH_DATA");
                                getActivity().sendBroadcast(selectIntent);
                                // Removing the last file shows the empty overlay.
                                if (files.size() <= 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(getActivity(), "取消收藏失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                            hideLoading();
                        }
                    });
                        }
                    }).start();

                } else {
                    Toast.makeText(getActivity(), "取消收藏失败，请重试", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                //删除
                final CommonDialog dialog = new CommonDialog(getActivity());
                dialog.setMessage("是否真的删除");
                dialog.setConfirmButton(getString(R.string.setting_exit_confirm_positive), new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(View v, DialogInterface dialog) {
                        dialog.dismiss();
                        showLoading();
                        popupWindow.dismiss();
                        if (selectedFile != null) {
                            final List<GKFileInfo> files = fileList;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                            final boolean result = GKDevice.getInstance().lockOrunlockFile(selectedFile);
                            // Short-circuits, so deleteFile runs only after lockOrunlockFile
                            // returns true; otherwise deleteResult is false and the failure toast
                            // is shown.
                            final boolean deleteResult = result && GKDevice.getInstance().deleteFile(selectedFile);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result) {
                                        //解锁成功再删除
                                        if (deleteResult) {
                                            //从列表中移除
                                            files.remove(selectedFile);
                                            //刷新
                                            adapter.notifyDataSetChanged();
                                            if (files.size() <= 0) {
                                                emptyView.setVisibility(View.VISIBLE);
                                            }
                                            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity(), "删除失败，请重试", Toast.LENGTH_SHORT).show();
                                        }


                                    } else {
                                        Toast.makeText(getActivity(), "删除失败，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                    hideLoading();
                                }
                            });
                                }
                            }).start();

                        } else {
                            Toast.makeText(getActivity(), "删除失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
                break;
            case 4:
                //全部删除
                if (selectedFile != null) {

                    final CommonDialog commonDialog = new CommonDialog(getActivity());
                    commonDialog.setMessage("是否真的全部删除");
                    commonDialog.setConfirmButton(getString(R.string.setting_exit_confirm_positive), new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(View v, DialogInterface dialog) {
                            dialog.dismiss();
                            showLoading();
                            popupWindow.dismiss();
                            // The device calls for every file run on a separate thread, on the list
                            // shown now, as a refresh meanwhile drops fileList. Only the final UI
                            // update is posted back through the handler.
                            final List<GKFileInfo> files = fileList;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //先取消收藏
                                    for (int i = 0; i < files.size(); i++) {
                                        final boolean result1 = GKDevice.getInstance().lockOrunlockFile(files.get(i));
                                        Log.i("MyCollectionFragment", "onPopupClick: collectionResult = " + result1);
                                    }
                                    for (int i = 0; i < files.size(); i++) {
                                        final boolean result = GKDevice.getInstance().deleteFile(files.get(i));
                                        Log.i("MyCollectionFragment", "onPopupClick: deleteFileResult = " + result);
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clears the same list object that the adapter shows,
                                            // and reports success whatever the device calls
                                            // returned.
                                            files.clear();
                                            adapter.notifyDataSetChanged();
                                            hideLoading();
                                            emptyView.setVisibility(View.VISIBLE);
                                            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                    commonDialog.show();
                }
                break;
        }
    }
}
