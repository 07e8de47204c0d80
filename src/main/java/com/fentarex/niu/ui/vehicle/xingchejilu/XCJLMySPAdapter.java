/*
 * Binds a list of GKFileInfo to grid cells, showing each file's name and a lock icon. It keeps the
 * caller's list reference, so the owner changes that same list and then calls
 * notifyDataSetChanged. A null list gives zero items.
 */
package com.fentarex.niu.ui.vehicle.xingchejilu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.gknetsdk.GKFileInfo;

import java.util.List;

/**
 * 行车记录仪视频网格：文件名和是否已收藏（锁定）。
 */
public class XCJLMySPAdapter extends BaseAdapter {

    private final Context context;
    private final List<GKFileInfo> files;

    public XCJLMySPAdapter(Context context, List<GKFileInfo> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are; both the name and the icon visibility are set on
        // every call, so no old values remain.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.xcjl_file_item, parent, false);
        }
        // __name is a byte array decoded with the platform charset; trim removes padding such as
        // trailing zero bytes, since it strips every character at or below a space. The lock icon
        // shows only when __lock is exactly 1, and INVISIBLE keeps the cell size fixed.
        GKFileInfo file = files.get(position);
        ((TextView) view.findViewById(R.id.tv_xcjl_file_name)).setText(new String(file.__name).trim());
        ((ImageView) view.findViewById(R.id.iv_xcjl_file_lock)).setVisibility(file.__lock == 1 ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
