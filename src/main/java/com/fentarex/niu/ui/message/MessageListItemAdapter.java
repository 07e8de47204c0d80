/*
 * Backs a ListView of messages, splitting them into a pinned block at the top followed by sections
 * per day title. Each section's header is drawn inside its first row. Every data change goes
 * through notifyDataSetChanged, which first rebuilds the parallel groupTitles and groupStarts
 * lists. getView reads those lists to decide whether a row shows a header and whether its divider
 * is hidden at a section end. Edit mode adds a checkbox per row whose state lives in each
 * Message's selector flag, which the selection and delete methods read and write. The list passed
 * in is kept by reference, so removals here change the caller's list.
 */
package com.fentarex.niu.ui.message;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.Message;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.DateUtils;
import com.fentarex.niu.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MessageListItemAdapter extends BaseAdapter {

    private static final String simpleName = MessageListItemAdapter.class.getSimpleName();
    private LayoutInflater inflater = null;
    /**
     * Parallel lists: entry i holds a section title ("top" for the pinned block) and the list
     * position of that section's first message.
     */
    private List<String> groupTitles = new ArrayList<>();
    private List<Integer> groupStarts = new ArrayList<>();
    private List<Message> messages = new ArrayList<>();
    /**
     * Day titles are computed against this instant, which is taken once when the adapter is
     * created.
     */
    private Date nowDate = DateUtils.getNowDate();
    private Context context = null;
    /**
     * Maps message type codes to icon drawables; getView gives types missing from the map, and a
     * null type, the default icon.
     */
    private HashMap<Integer, Integer> typeIcons = new HashMap<>();
    /**
     * Number of consecutive pinned messages at the head of the list, shown in the pinned header
     * text.
     */
    private int topCount = 0;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",Locale.getDefault());
    /**
     * When true, getView shows each row's selection checkbox.
     */
    private boolean editMode;
    private boolean allSelected;

    public MessageListItemAdapter(Context context, List<Message> list) {

        messages = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        typeIcons.put(0, R.drawable.ic_message_system);
        typeIcons.put(2, R.drawable.ic_message_enter);
        typeIcons.put(1, R.drawable.ic_message_leave);
        typeIcons.put(3, R.drawable.ic_message_abnormal);
        typeIcons.put(4, R.drawable.ic_message_low_battery);
        typeIcons.put(5, R.drawable.ic_message_abnormal);
        typeIcons.put(6, R.drawable.ic_message_abnormal);
        typeIcons.put(7, R.drawable.ic_message_abnormal);
        typeIcons.put(8, R.drawable.ic_message_abnormal);
        typeIcons.put(99, R.drawable.ic_message_system);
        typeIcons.put(90, R.drawable.ic_message_activity);
    }

    public void deleteItems(List<Integer> selectedPositions) {
        int position[] = new int[selectedPositions.size()];
        for (int i = 0; i < selectedPositions.size(); i++) {
            position[i] = selectedPositions.get(i);
        }
        int temp;
        // Sorts the positions in ascending order so that the index shift applied in the removal
        // loop below is correct.
        for (int i = 0; i < position.length - 1; i++) {
            for (int j = 0; j < position.length - 1 - i; j++) {
                if (position[j] > position[j + 1]) {
                    temp = position[j];
                    position[j] = position[j + 1];
                    position[j + 1] = temp;
                }
            }
        }
        for (int i = 0; i < position.length; i++) {
            Log.i("MessageListItemAdapter","deleteItems: "+position[i]);
        }

        // Each earlier removal moves later items down by one, so the i-th sorted position is
        // offset by i. For example, selecting 5 and 2 removes index 2, then index 5-1=4, which is
        // the item that was originally at 5.
        for (int i = 0; i < position.length; i++) {
           messages.remove(position[i]-i);
        }

        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        messages.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Turning edit mode on or off clears every message's selection so no stale checks carry over.
     */
    public void editorCheckBox(boolean editMode) {
        this.editMode = editMode;
        for (int position = 0; position < messages.size(); position++){
            Message message = messages.get(position);
            message.setSelector(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles select-all. If any message is unselected, all become selected and true is returned.
     * If every message is already selected, or the list is empty, all are cleared and false is
     * returned.
     */
    public boolean checkAll(boolean allSelected) {
        this.allSelected = allSelected;

        boolean flag = false;
        for (int i = 0; i < messages.size(); i++) {
            if(!messages.get(i).isSelector()){
                flag= true;
            }
        }
        if(flag){
            for (int i = 0; i < messages.size(); i++) {
                messages.get(i).setSelector(true);
            }
            notifyDataSetChanged();
        }else{
            for (int i = 0; i < messages.size(); i++) {
                messages.get(i).setSelector(false);
            }
            notifyDataSetChanged();
            flag =false;
        }
        return flag;

    }


    /**
     * Overridden so that any data change recomputes the section boundaries before the list view
     * asks getView for rows again.
     */
    @Override
    public void notifyDataSetChanged() {
        rebuildGroups();
        super.notifyDataSetChanged();
    }

    private void rebuildGroups() {
        groupTitles.clear();
        groupStarts.clear();

        if (messages == null || messages.size() == 0) {
            return;
        }

        int position = 0;

        // Walks the leading run of pinned messages and adds the "top" entry at 0 when the first
        // unpinned message is reached. For example, pinned, pinned, unpinned gives topCount 2, and
        // day grouping starts at 2. If every message is pinned, the loop ends without adding a
        // "top" entry.
        if (messages.get(0).isToTop()) {
            for (Message message : messages) {
                if (!message.isToTop()) {
                    groupTitles.add("top");
                    groupStarts.add(0);
                    break;
                }
                position++;
            }
            topCount = position;
        }

        int size = messages.size();
        String day_last = "";
        String day_current;
        Date date;

        // Adds a section entry whenever the day title differs from the previous one; a null title
        // never adds an entry.
        for ( ; position < size; position++) {
            date = DataFormat.toDate(messages.get(position).getTime());
            day_current = DataFormat.formatDay(nowDate, date);

            if (day_current != null) {
                if (!day_current.equals(day_last)) {
                    day_last = day_current;
                    groupTitles.add(day_last);
                    groupStarts.add(position);
                }
            }
        }
    }

    /**
     * Returns the index of the first entry whose title matches the message's day title, or "top"
     * for pinned messages. It returns -1 when nothing matches, for example for a null day title.
     */
    private int findGroupIndex(Message message) {
        int count = groupTitles.size();
        String currentGroup = getDayTitle(message);
        if (message.isToTop()) {
            currentGroup = "top";
        }

        for (int i = 0; i < count; i++) {
            if (groupTitles.get(i).equals(currentGroup)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps a message to the list position where its section begins. With no matching section it
     * falls back to 0, so only the first row would show a header.
     */
    private int getGroupStartPosition(Message message) {
        int groupIndex = findGroupIndex(message);
        return groupIndex < 0 ? 0 : groupStarts.get(groupIndex);
    }

    /**
     * A row ends its section when it is the final item, or a pinned row followed by an unpinned
     * one, or a day row whose next row has a different day title. Two null titles count as equal.
     */
    private boolean isGroupEnd(int position) {
        if (position == messages.size() - 1) {
            return true;
        }

        Message m = messages.get(position);
        Message next = messages.get(position + 1);

        if (m.isToTop()) {
            return !next.isToTop();
        }

        String title = getDayTitle(m);
        String nextTitle = getDayTitle(next);

        return title == null ? nextTitle != null : !title.equals(nextTitle);
    }

    private String getDayTitle(Message m) {
        Date date = DataFormat.toDate(m.getTime());
        String day = DataFormat.formatDay(nowDate, date);
        return day;
    }

    /**
     * Uses the name of the cached device whose key is the message source. A blank source, an
     * unknown device or a blank name falls back to the system sender string.
     */
    private String getSourceName(Message m) {
        String source = m.getSource();
        String name = "";

        if (!StringUtils.isBlank(source)) {
            DeviceConfig device = UserMemoryCache.getInstance().getDevice(source);
            if (device != null) {
                name = device.getName();
            }
        }

        if (StringUtils.isBlank(name)) {
            name = context.getString(R.string.message_system_name);
        }

        return name;
    }

    private String getDisplayText(Message m) {
        String text = m.getDesc();

        Integer type = m.getType();
        // Leave, enter and activity messages show their title instead of the description
        if (type != null && (type == 1 || type == 2 || type == 90)) {
            text = m.getTitle();
        }

        // Missing text becomes empty, and surrounding whitespace is trimmed before display.
        if (text == null) {
            text = "";
        }
        text = text.trim();

        return text;
    }

    /**
     * Only types 99, 110 and 111 with state 3, 4, 5 or 9 get a result label, taken from the invite
     * state strings in that order. Anything else returns null, which getView uses to hide the
     * label.
     */
    private String getStateText(Message m) {
        String text = null;

        if (m.getType() != null && m.getState() != null && (m.getType() == 99
                || m.getType() == 110 || m.getType() == 111)) {

            if (m.getState() == 3) {
                text = context.getResources().getString(R.string.message_invite_accept_state);
            } else if (m.getState() == 4) {
                text = context.getResources().getString(R.string.message_invite_reject_state);
            } else if (m.getState() == 5) {
                text = context.getResources().getString(R.string.message_invite_shield_state);
            }else if (m.getState() == 9) {
                text = context.getResources().getString(R.string.message_invite_disabled_state);
            }
        }

        return text;
    }

    /**
     * A row shows the open icon when it is pending handling, opens an activity, or has special
     * type 1, as set on the reminder built by PushTipHelper.makeMessage.
     */
    private boolean isActionable(Message m) {
        return m.isPendingHandle() || m.isActivityForOpen() || m.getSpecialType() == 1;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Binds one row. Rows are recycled, so every view whose visibility varies is set on each call,
     * and state from a previous message cannot leak through.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message m = (Message) getItem(position);

        ViewHolder holder;

        // A new row inflates the layout once and caches its child views in a ViewHolder stored as
        // the tag; a recycled row reuses that holder.
        if (convertView == null) {


            Log.i("MessageListItemAdapter","getView: "+messages.get(position).getRowid());

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.message_list_item, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.mli_icon);
            holder.iconNew = (ImageView) convertView.findViewById(R.id.mli_iconNew);
            holder.openIcon = (ImageView) convertView.findViewById(R.id.mli_open);
            holder.title = (TextView) convertView.findViewById(R.id.mli_title);
            holder.desc = (TextView) convertView.findViewById(R.id.mli_desc);
            holder.time = (TextView) convertView.findViewById(R.id.mli_time);
            holder.group = convertView.findViewById(R.id.mli_group);

            holder.groupTitle = (TextView) convertView.findViewById(R.id.mli_group_tvTitle);
            holder.groupIcon = (ImageView) convertView.findViewById(R.id.mli_group_ivIcon);


            holder.line = convertView.findViewById(R.id.mli_line);
            holder.handleResult = (TextView) convertView.findViewById(R.id.mli_handleResult);
            holder.selector = (CheckBox) convertView.findViewById(R.id.cb_selector);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (editMode) {
            holder.selector.setVisibility(View.VISIBLE);
        } else {
            holder.selector.setVisibility(View.GONE);
        }

        holder.selector.setChecked(m.isSelector());

        if (m.getType() != null && typeIcons.get(m.getType()) != null) {
            holder.icon.setImageResource(typeIcons.get(m.getType()));
        } else {
            holder.icon.setImageResource(R.drawable.ic_message_default);
        }

        // The first row of a section carries the header. The pinned header shows the pinned count
        // and its icon; a day header shows the day title without the icon.
        if (position == getGroupStartPosition(m)) {
            String group = "";

            if (m.isToTop()) {
                group = context.getString(R.string.message_title_check_pending, topCount);
                holder.groupIcon.setVisibility(View.VISIBLE);

            } else {
                group = getDayTitle(m);
                holder.groupIcon.setVisibility(View.GONE);
            }

            holder.groupTitle.setText(group);
            holder.group.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.GONE);
        } else {
            holder.group.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
            holder.groupIcon.setVisibility(View.GONE);
        }

        // The divider is decided here last, overriding the value set in the header branch, so the
        // last row of a section has none.
        if (isGroupEnd(position)) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        holder.openIcon.setVisibility(View.GONE);
        if (isActionable(m)) {
            holder.openIcon.setVisibility(View.VISIBLE);
        }

        holder.handleResult.setVisibility(View.GONE);
        String stateText = getStateText(m);
        if (stateText != null) {
            holder.handleResult.setVisibility(View.VISIBLE);
            holder.handleResult.setText(stateText);
        }

        if (m.isNewMessage()) {
            holder.iconNew.setVisibility(View.VISIBLE);
        } else {
            holder.iconNew.setVisibility(View.GONE);
        }

        holder.title.setText(getSourceName(m));
        holder.desc.setText(getDisplayText(m));

        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");

        String time = "";
        // Message time is in seconds since the epoch (PushTipHelper stores currentTimeMillis /
        // 1000), so it is scaled to milliseconds before formatting as hours, minutes and seconds.
        long lcc = new Long(m.getTime());
        time = sdf.format(new Date(lcc * 1000L));
        if (time != null) {
            holder.time.setText(time);
        } else {
            holder.time.setText("");
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list is reported as empty.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after deletions.
        return position;
    }

    /**
     * Caches the child views of one inflated row so getView avoids repeated findViewById lookups.
     */
    static class ViewHolder {

        View group;
        TextView groupTitle;
        ImageView groupIcon;
        View line;

        ImageView icon;
        ImageView iconNew;
        ImageView openIcon;
        TextView title;
        TextView desc;
        TextView time;
        TextView handleResult;
        CheckBox selector;

        int position = -1;
    }
}
