/*
 * Feeds a list of strings to a ListView as one single-label row per string. Count, item and id all
 * index straight into the stored list, so every id equals its position. The list is kept as passed
 * in, not copied, so the owner's later changes to it appear once the adapter is refreshed.
 */
package com.fentarex.niu.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentarex.niu.R;

import java.util.List;

/**
 * 消息底部弹出菜单(message_bottom_popup)中的选项列表，每行一个文字
 */
public class MessagePopListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> labels;

    public MessagePopListAdapter(Context context, List<String> labels) {
        this.inflater = LayoutInflater.from(context);
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its inflated layout, and only its label is replaced. The label view
        // is looked up again on every bind because no holder is kept.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_pop_list_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.message_pop_tvLabel);
        textView.setText(labels.get(position));
        return convertView;
    }
}
