/*
 * Shows a pull-to-refresh list of either system messages (category 1, optionally narrowed to one
 * device udid) or activity messages (any other category), and lets the user answer, shield or
 * delete them. The visible list is rebuilt from two sources: pinned rows in topMessages and a
 * paged body in newerMessages, both copied into the adapter's shared messages list by
 * refreshListView. A load runs as requestNewerData (server sync) then loadNewerDataFromLocal
 * (query of up to 20 rows newer than the first shown row) then refreshListView, while pulling from
 * the list end pages older rows in with loadOlderData. The loading flag is shared by resume, pull
 * and broadcast triggers so that a new load is skipped while one is in flight. Editor mode, driven
 * by a host through MessageInterface, collects selected rows in selectedItems for bulk deletion.
 */
package com.fentarex.niu.ui.message;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.dao.sqlite.MessageSQLite;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.FriendAnswer;
import com.fentarex.niu.entity.Message;
import com.fentarex.niu.entity.MessageObject;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.MessageManager;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.MessageDataRequest;
import com.fentarex.niu.ui.setting.PhoneShareActivity;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageFragment  extends Fragment {
    /**
     * Device value meaning no device filter; the system-message queries turn it into a null
     * filter.
     */
    public static final String UDID_ALL = "all";

    private static final String logTag = MessageFragment.class.getSimpleName();

    private MessageListItemAdapter adapter = null;

    /**
     * 1 selects system messages, with device filtering and pinned rows; any other value selects
     * activity messages. Replaced from the arguments in onCreate.
     */
    private int category = 1;
    private String udid = UDID_ALL;
    private MessageManager messageManager = new MessageManager();
    private MessageDataRequest dataRequest = null;

    /**
     * Pinned rows, fetched again on every local load. For categories other than 1 this list stays
     * empty.
     */
    private List<Message> topMessages = new ArrayList<Message>();
    /**
     * Paged rows kept newest first: index 0 supplies the lower time bound for newer pages and the
     * last index the upper bound for older pages.
     */
    private List<Message> newerMessages = new ArrayList<Message>();
    /**
     * Same list object the adapter was built with, so it is only cleared and refilled in place,
     * never reassigned.
     */
    private List<Message> messages = new ArrayList<Message>();

    private TextView emptyText = null;
    private View emptyView;
    private BroadcastReceiver refreshReceiver = null;

    /**
     * Set at the start of a server sync or local load, and cleared by refreshListView or by sync
     * results that need no local reload.
     */
    private boolean loading = false;

    private View footerView;
    private Handler refreshHandler;
    /**
     * Rows with a time above this value get the new-message flag; 0 means no threshold has been
     * chosen yet.
     */
    private int latestTimestamp = 0;

    private PopupWindow popupWindow = null;
    private FrameLayout listContainer;

    private PullToRefreshListView listView;

    private View dialogView = null;

    /**
     * Maps a row key, stored as a string, to a message id. It is created in onCreateView, so the
     * selection methods need the view to exist first.
     */
    private Map<String,Integer> selectedItems=null;

    private boolean editorMode;

    private boolean allChecked;

    MessageInterface listener;

    /**
     * Toggles editor mode whatever the argument is, drops any selection and shows or hides the
     * adapter's checkboxes. Returns the new mode.
     */
    public boolean setAdapterEditor(boolean isEditor){
        allChecked=false;
        selectedItems.clear();
        editorMode = !editorMode;
        adapter.editorCheckBox(editorMode);
        return editorMode;
    }
    public boolean getAdapterExitor(){
        return editorMode;
    }
    /**
     * Toggles select-all; the argument is not read. Every row of messages is first put in the
     * selection, keyed by its index, and the host is told 1. adapter.checkAll then returns the
     * resulting state, and if that is unchecked the selection is emptied and the host is told 0. A
     * listener must be set before this is called.
     */
    public void setAllSelector(boolean boo){
        allChecked=!allChecked;
        selectedItems.clear();
        for(int i=0;i<messages.size();i++){
            int messageId = messages.get(i).getId();
            selectedItems.put(""+i, messageId);
        }
        listener.checkListSize(1);
        allChecked = adapter.checkAll(allChecked);
        if(!allChecked){
            selectedItems.clear();
            listener.checkListSize(0);
        }
    }

    /**
     * Deletes every selected row from local storage, sends one server delete for all their ids,
     * removes them from newerMessages and finally from the adapter by position. Keys are parsed
     * back into integers for the adapter, so each key must be a numeric string.
     */
    public void delete() {
        Log.i(logTag, "delete: `````" + allChecked);

        int tag = 0;
        StringBuffer deleteIds = new StringBuffer();
        List<Integer> integerList = new ArrayList<Integer>();
        // The HashMap gives no defined iteration order, so the order of ids in the request string
        // is not fixed.
        for (Map.Entry<String, Integer> entry : selectedItems.entrySet()){
            tag++;
            Object value = entry.getValue();

            Object key = entry.getKey();
            integerList.add(Integer.parseInt(key+""));
            // The returned count is only logged.
            int index = messageDao.deleteItems((Integer) value);
            // The first id is written bare and each later one gets an "m" prefix, so ids 12, 15
            // and 20 become "12m15m20".
            if(tag==1){
                deleteIds.append(value);
            }else if(tag>1){
                deleteIds.append("m"+value);
            }

            Log.i("MessageFragment", "delete: "+index+"```"+"key:"+key.toString()+"value:"+value);
        }
        deleteMessages(deleteIds.toString());
        // Dropping the rows from newerMessages stops the next refreshListView from rebuilding
        // them. This step reads ids from selectedItems, so it has to come before the selection is
        // cleared.
        Iterator<Message> iterator = newerMessages.iterator();
        while (iterator.hasNext()) {
            if (selectedItems.containsValue(iterator.next().getId())) {
                iterator.remove();
            }
        }

        adapter.deleteItems(integerList);
        selectedItems.clear();
    }

    public void setMessageInterface(MessageInterface listener){
        this.listener = listener;
    }
    /**
     * Host callback told how many rows are selected: the current count on each tap, or 1 and 0
     * from select-all.
     */
    public static interface MessageInterface{
        void checkListSize(int length);
    }

    public Integer getMessageListSize(){
        return messages.size();
    }


    /**
     * The fragment has to be created here, because onCreate reads category and udid from the
     * arguments without a null check.
     */
    public static MessageFragment newInstance(int category, String udid) {
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putString("udid", udid);

        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Local message store, used by both delete paths to remove rows before the adapter drops them.
     */
    MessageSQLite messageDao = new MessageSQLite();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is attached by onCreate, so getActivity() is non-null at this point.
        dataRequest = new MessageDataRequest(getActivity(), getActivity().getClass());
        Bundle args = getArguments();
        category = args.getInt("category");
        udid = args.getString("udid");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the list, its empty view and all click, long-press and pull listeners. The
        // broadcast receiver is created here but only registered in onResume.
        View view = inflater.inflate(R.layout.message_system_activity, container, false);
        selectedItems = new HashMap<>();
        listContainer = (FrameLayout)view.findViewById(R.id.message_list_layout);
        emptyText = (TextView) view.findViewById(R.id.common_tvEmpty);
        emptyText.setText("");

        emptyView = view.findViewById(R.id.iv_common_empty);
        emptyView.setVisibility(View.GONE);

        // A delayed empty message ends the pull-to-refresh animation on the thread that created
        // this Handler, the UI thread that runs onCreateView.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                listView.onRefreshComplete();
            }
        };

        // The adapter shares the messages list, so refreshListView updates it by refilling that
        // list and calling notifyDataSetChanged.
        adapter = new MessageListItemAdapter(getActivity(), messages);

        listView = (PullToRefreshListView)view.findViewById(R.id.message_list);
        listView.setScrollingWhileRefreshingEnabled(true);
        // BOTH lets a pull from the top sync newer messages and a pull from the end load an older
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);
        // Shown by the inner ListView whenever the adapter is empty; refreshListView also switches
        // it explicitly.
        listView.getRefreshableView().setEmptyView(emptyView);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh_footer_vertical, null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Message message = (Message) parent.getItemAtPosition(position);

                // In editor mode a tap flips the row checkbox, copies the result into the
                // message's selector flag, and adds or removes its id in the selection under the
                // row id.
                if(editorMode){
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_selector);
                    checkBox.setChecked(checkBox.isChecked()?false:true);
                    message.setSelector(checkBox.isChecked());

                    adapter.notifyDataSetChanged();
                    if(checkBox.isChecked()){
                        selectedItems.put(id+"", message.getId());
                    }else{
                        selectedItems.remove(id+"");
                    }
                    // Tells the host the new selection count, for example 3 after the third row is
                    // checked. A listener must be set before editor mode is used.
                    listener.checkListSize(selectedItems.size());
                }else{
                    // 待处理才弹窗
                    if (message.isPendingInviteMessage()) {
                        // Each pending kind opens its own bottom menu and dims the window to 0.4;
                        // the popup's dismiss listener brings it back to 1.
                        showInviteMenu(message);
                        setWindowAlpha(0.4f);
                    }
                    if (message.isPendingApplyMessage()) {
                        showApplyMenu(message);
                        setWindowAlpha(0.4f);
                    }
                    if (message.isPendingReverseMessage()) {
                        showReverseMenu(message);
                        setWindowAlpha(0.4f);
                    }
                    // Activity messages open their description as a web page, which needs no
                    // popup.
                    if (message.isActivityForOpen()) {
                        openMessageWeb(message);
                    }
                    //当消息类型为 push提示消息，则打开通知设置界面
                    if (message.getSpecialType() == 1){
                        PushTipHelper.openSetting(getActivity());
                    }
                }
            }
        });
        // 长按删除
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dialog_item, null);
        // One dialog is reused for every long press. Its text view gets a fresh click listener on
        // each press, so the listener captures the row id that was pressed last.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(dialogView);


        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                // In editor mode the long press is not consumed and no dialog appears.
                if(editorMode){
                    return false;
                }else{
                    Log.i("MessageFragment", "onItemLongClick: 111");
                    // Shadows the field with the adapter's own list, which the delete below
                    // indexes by the pressed row id.
                    final List<Message> messages = adapter.getMessages();
                    dialog.show();
                    TextView textView = (TextView) dialogView.findViewById(R.id.tv_text);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(messages != null){
                                Message message_del= messages.get(((int)id));
                                // Removed from newerMessages so a later refresh does not bring it
                                // back, then deleted on the server, in local storage and from the
                                // adapter, in that order.
                                newerMessages.remove(message_del);
                                deleteMessages(messages.get( (int)id).getId()+"");
                                int i1 = messageDao.deleteItems(messages.get( (int)id).getId());
                                adapter.deleteItem(((int)id));
                            }
                            dialog.dismiss();

                        }
                    });
                    return true;
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current time in abbreviated date and time form.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // While a load is running, the pull only ends its animation, so two loads never
                // overlap.
                if (loading) {
                    Logger.debug(logTag, "正在加载数据，略过本次请求");
                    stopRefreshDelayed();
                } else {
                    // 1 means the pull started at the top and triggers a server sync; 2 means it
                    // started at the end and loads an older local page. Any other value starts
                    // nothing.
                    int action = listView.freshFromTopOrEnd();
                    if (action == 1) {
                        requestNewerData(udid, true, true);
                    } else if (action == 2) {
                        loadOlderData(true);
                    }
                }
            }
        });
        createReceiver();
        return view;
    }

    /**
     * Ends the refresh animation 200 ms later through refreshHandler and hides the footer if it is
     * showing.
     */
    private void stopRefreshDelayed(){
        refreshHandler.sendEmptyMessageDelayed(0, 200);

        if (footerView.getVisibility() != View.GONE){
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示邀请菜单
     */
    private void showInviteMenu(final Message message) {
        // Accept, accept-and-share and reject map to answerFriendRequest with answer 1, 1 with
        // device sharing, and 0. The order of the positions in the click handler must match the
        // order of the list entries.
        showPopup();

        TextView cancel = (TextView) popupWindow.getContentView().findViewById(R.id.message_tvCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the popup also triggers its dismiss listener, so the alpha reset here
                // runs twice and does no harm.
                popupWindow.dismiss();
                setWindowAlpha(1f);
            }
        });

        ListView popListView = (ListView) popupWindow.getContentView().findViewById(R.id.message_pop_list);
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.message_invite_accept_btn));
        list.add(getString(R.string.message_invite_and_share_label));
        list.add(getString(R.string.message_invite_reject_btn));
        MessagePopListAdapter messagePopListAdapter = new MessagePopListAdapter(getActivity(), list);
        popListView.setAdapter(messagePopListAdapter);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                if (position == 0) {
                    answerFriendRequest(message, 1, false);
                } else if (position == 1){
                    answerFriendRequest(message, 1, true);
                } else if (position == 2) {
                    answerFriendRequest(message, 0, false);
                }
            }
        });
    }

    /**
     * 显示申请菜单
     */
    private void showApplyMenu(final Message message) {
        // Accept and reject go to respondToInvite with 3 and 4, and the third entry toggles
        // shielding. State 5 marks a shielded message, so that entry reads "cancel shield" and
        // sends 0; otherwise it reads "shield" and sends 1.
        showPopup();

        TextView cancel = (TextView) popupWindow.getContentView().findViewById(R.id.message_tvCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                setWindowAlpha(1f);
            }
        });

        ListView popListView = (ListView) popupWindow.getContentView().findViewById(R.id.message_pop_list);
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.message_invite_accept_btn));
        list.add(getString(R.string.message_invite_reject_btn));
        if (message.getState() == 5){
            list.add(getString(R.string.message_invite_shield_cancel));
        }else {
            list.add(getString(R.string.message_invite_shield));
        }
        MessagePopListAdapter messagePopListAdapter = new MessagePopListAdapter(getActivity(), list);
        popListView.setAdapter(messagePopListAdapter);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                if (position == 0) {
                    respondToInvite(message, 3);
                } else if (position == 1) {
                    respondToInvite(message, 4);
                }else if (position == 2){
                    if (message.getState() == 5){
                        shieldMessage(message, 0);
                    }else {
                        shieldMessage(message, 1);
                    }
                }
            }
        });
    }

    /**
     * 显示反向菜单
     */
    private void showReverseMenu(final Message message) {
        // A two-entry menu that answers the way the invite menu does, without the share option:
        // position 0 accepts with answer 1 and position 1 rejects with answer 0.
        showPopup();

        TextView cancel = (TextView) popupWindow.getContentView().findViewById(R.id.message_tvCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                setWindowAlpha(1f);
            }
        });
        ListView popListView = (ListView) popupWindow.getContentView().findViewById(R.id.message_pop_list);
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.message_invite_accept_btn));
        list.add(getString(R.string.message_invite_reject_btn));
        MessagePopListAdapter messagePopListAdapter = new MessagePopListAdapter(getActivity(), list);
        popListView.setAdapter(messagePopListAdapter);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                if (position == 0) {
                    answerFriendRequest(message, 1, false);
                } else if (position == 1) {
                    answerFriendRequest(message, 0, false);
                }
            }
        });
    }

    /**
     * Builds a new full-width popup at the bottom of listContainer on each call and stores it in
     * popupWindow, where the calling menu method then finds its views. With focus, outside touch
     * and a background drawable set, a tap outside the popup dismisses it.
     */
    private void showPopup() {
        View view = View.inflate(getActivity(), R.layout.message_bottom_popup, null);
        popupWindow = new PopupWindow(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(listContainer, Gravity.BOTTOM, 0, 0);
        // Covers every way the popup closes, including outside taps and item choices, so the
        // dimmed window is always restored.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }


    /**
     * Changes the alpha of the whole activity window, not only this fragment: 0.4 dims it behind a
     * popup and 1 restores it.
     */
    private void setWindowAlpha(float alpha){
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 打开活动网页
     */
    private void openMessageWeb(Message message) {
        // The message description is passed as the address to open.
        UIHelper.openWeb(getActivity(), message.getDesc());
    }

    /**
     * 删除系统消息
     */
    private void deleteMessages(String str) {
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("uid", userMemoryCache.getUid());
        properties.put("token", userMemoryCache.getToken());
        properties.put("mid", str+"");

        RequestTemplate template = new RequestTemplate();
        template.getForObject("https://api.service.example/message/delete?uid={uid}&token={token}&mid={mid}", Object.class,
                new DefaultHttpListener<Object>(getActivity()) {
                    @Override
                    protected void onResponseNormal(Object response) {
                    }

                    @Override
                    protected void onResponseUnnormal(Object response) {
                    }
                }, properties);
    }

    /**
     * 回复好友请求
     *
     * @param answerType 0-拒绝，1-同意
     */
    private void answerFriendRequest(final Message message, final int answerType, final boolean isShareUdid) {
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("uid", userMemoryCache.getUid());
        properties.put("token", userMemoryCache.getToken());
        properties.put("extra", message.getExtra());
        properties.put("mid", String.valueOf(message.getId()));
        properties.put("type", String.valueOf(answerType));
        properties.put("category", String.valueOf(message.getType()));

        RequestTemplate template = new RequestTemplate();
        template.getForObject("https://api.service.example/friend/answer?uid={uid}&token={token}&extra={extra}&type={type}&mid={mid}&category={category}",
                FriendAnswer.class, new DefaultHttpListener<FriendAnswer>(getActivity()) {
                    @Override
                    protected void onResponseNormal(FriendAnswer response) {
                        onAnswerSuccess(response);
                    }

                    @Override
                    protected void onResponseUnnormal(FriendAnswer response) {
                        onAnswerFailure(response);
                    }

                    protected void onAnswerSuccess(FriendAnswer response) {
                        // answerType 0 keeps state 4; any other value, such as 1, gives state 3.
                        int messageState = 4;
                        if (answerType != 0) {
                            messageState = 3;
                        }

                        messageManager.updateState(message, messageState);

                        // A sync with fromTop true always reloads from local storage afterwards,
                        // so the changed state reaches the list.
                        requestNewerData(udid, false, true);
                        adapter.notifyDataSetChanged();

                        if (isShareUdid) {
                            processFriendInvite(response.getInviter());
                        }
                    }

                    protected void onAnswerFailure(FriendAnswer response) {
                        int responseCode = response.getCode();
                        // When the invite is disabled or no longer exists, the message is marked
                        // with state 9 and the list is reloaded before the base listener handles
                        // the abnormal response.
                        if (responseCode == HttpCodes.FRIEND_INVITE_DISABLED || responseCode == HttpCodes.FRIEND_INVITE_INEXIST) {
                            messageManager.updateState(message, 9);
                            requestNewerData(udid, false, true);
                            adapter.notifyDataSetChanged();
                        }
                        super.onResponseUnnormal(response);
                    }
                }, properties);
    }

    /**
     * 共享设备
     */
    private void processFriendInvite(String uid) {
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("uid", userMemoryCache.getUid());
        properties.put("token", userMemoryCache.getToken());
        properties.put("friend", uid);

        RequestTemplate template = new RequestTemplate(PhoneShareActivity.class.getName());
        template.getForObject("https://api.service.example/process/invite?uid={uid}&token={token}&friend={friend}",
                BaseResponse.class, new DefaultHttpListener<BaseResponse>(getActivity()){

                    @Override
                    protected void onResponseNormal(BaseResponse response) {
                        handleSuccess(response);
                    }

                    protected void handleSuccess(BaseResponse response){}
                },
                properties);
    }

    /**
     * 应答邀请
     */
    private void respondToInvite(final Message message, final int answerType) {
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("uid", userMemoryCache.getUid());
        properties.put("token", userMemoryCache.getToken());
        properties.put("extra", message.getExtra());
        properties.put("mid", String.valueOf(message.getId()));

        String url = "https://api.service.example/process/agree?uid={uid}&token={token}&extra={extra}&mid={mid}";
        if (answerType == 4) {
            url = "https://api.service.example/process/deny?uid={uid}&token={token}&extra={extra}&mid={mid}";
        }

        RequestTemplate template = new RequestTemplate();
        template.getForObject(url, BaseResponse.class, new DefaultHttpListener<BaseResponse>(getActivity()) {
            @Override
            protected void onResponseNormal(BaseResponse response) {
                handleSuccess(response);
            }

            @Override
            protected void onResponseUnnormal(BaseResponse response) {
                handleFailure(response);
            }

            protected void handleSuccess(BaseResponse response) {
                messageManager.updateState(message, answerType);

                requestNewerData(udid, false, true);
                adapter.notifyDataSetChanged();
            }

            protected void handleFailure(BaseResponse response) {
                int responseCode = response.getCode();
                // A disabled guardian application marks the message with state 9 and reloads the
                // list; every abnormal response then goes on to the base handling.
                if (responseCode == HttpCodes.GUARDIAN_APPLY_DISABLED) {
                    messageManager.updateState(message, 9);
                    requestNewerData(udid, false, true);
                    adapter.notifyDataSetChanged();
                }
                super.onResponseUnnormal(response);
            }
        }, properties);
    }

    /**
     * 邀请屏蔽
     */
    private void shieldMessage(final Message message, final int answerType) {
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("uid", userMemoryCache.getUid());
        properties.put("token", userMemoryCache.getToken());
        properties.put("extra", message.getExtra());
        properties.put("mid", String.valueOf(message.getId()));
        properties.put("type", String.valueOf(answerType));

        String url = "https://api.service.example/process/shield?uid={uid}&token={token}&extra={extra}&mid={mid}&type={type}";

        RequestTemplate template = new RequestTemplate();
        template.getForObject(url, BaseResponse.class, new DefaultHttpListener<BaseResponse>(getActivity()) {
            @Override
            protected void onResponseNormal(BaseResponse response) {
                handleSuccess(response);
            }

            @Override
            protected void onResponseUnnormal(BaseResponse response) {
                handleFailure(response);
            }

            protected void handleSuccess(BaseResponse response) {
                if (answerType == 0){
                    messageManager.updateState(message, 2);
                }else {
                    messageManager.updateState(message, 5);
                }
                requestNewerData(udid, false, true);
                adapter.notifyDataSetChanged();
            }

            protected void handleFailure(BaseResponse response) {
                int responseCode = response.getCode();
                if (responseCode == HttpCodes.GUARDIAN_APPLY_DISABLED) {
                    messageManager.updateState(message, 9);
                    requestNewerData(udid, false, true);
                    adapter.notifyDataSetChanged();
                }
                super.onResponseUnnormal(response);
            }
        }, properties);
    }


    /**
     * On the message-list-changed action it reloads from local storage only, with no server sync,
     * and it skips the reload while another load is running. A blank action is ignored.
     */
    private void createReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Logger.isDebugEnabled()) {
                    Logger.debug(logTag, "onReceive,action = " + action);
                }
                if (!StringUtils.isBlank(action)) {
                    if (action.equals("com.fentarex.niu.intent.action.MESSAGE_LIST_CHANGED")) {
                        Logger.debug(logTag, "receive message changed broadcast");
                        if (!loading) {
                            loadNewerDataFromLocal(udid, false);
                        } else {
                            Logger.debug(logTag, "正在加载数据，略过本次请求");
                        }
                    }
                }
            }
        };
    }

    /**
     * 从服务器加载最新数据
     */
    public void loadNewerData(String udid) {
        requestNewerData(udid, false, true);
    }

    /**
     * 从服务器加载最新数据
     *
     * @param udid 用户当前选定设备的UDID
     * @param fromPull 是否为下拉刷新
     * @param fromTop 是否从消息列表顶部下拉刷新的
     */
    private void requestNewerData(String udid, final boolean fromPull, final boolean fromTop) {
        Logger.verbose(logTag, "loadNewerData, udid = " + udid + ", fromPull = " + fromPull);
        loading = true;
        boolean udidChangeTmp = false;
        // For example, going from "all" to another non-blank udid clears topMessages and
        // newerMessages so rows of the old filter are not merged with the new ones.
        if (this.category == 1  && !(StringUtils.isBlank(udid))
                && !(this.udid.equals(udid))) {
            Logger.verbose(logTag, "loadNewerData, udid changed to = " + udid);
            topMessages.clear();
            newerMessages.clear();
            this.udid = udid;
            udidChangeTmp = true;
        }
        // Copied into a final local so the anonymous listener can read it.
        final boolean udidChanged = udidChangeTmp;

        DataRequestListener<MessageObject> listener = new DataRequestListener<MessageObject>() {
            @Override
            public void onSuccessResponse(MessageObject response, int n) {
                if (!fromTop && !udidChanged) {
                    if (response.getMessage() != null && response.getMessage().size() > 0) {
                        loadNewerDataFromLocal(MessageFragment.this.udid, fromPull);
                    } else {
                        loading = false;
                        if (fromPull) {
                            stopRefreshDelayed();
                        }
                    }
                } else {
                    loadNewerDataFromLocal(MessageFragment.this.udid, fromPull);
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException e, int n) {
                if (!fromTop && !udidChanged) {
                    loading = false;
                    if (fromPull) {
                        stopRefreshDelayed();
                    }
                } else {
                    // On error with fromTop or a device change, the rows stored locally are still
                    // shown.
                    loadNewerDataFromLocal(MessageFragment.this.udid, fromPull);
                }
                return false;
            }
        };

        // The sync receives only the listener; the device filter is applied later, when local rows
        // are queried.
        dataRequest.syncMessage(listener);
    }

    /**
     * 从本地加载最新的数据
     *
     * @param udid 用户当前选定设备的UDID
     * @param fromPull 是否为下拉刷新
     */
    private void loadNewerDataFromLocal(String udid, boolean fromPull) {
        Logger.verbose(logTag, "loadNewerDataFromLocal, udid = " + udid + ", fromPull = " + fromPull);
        loading = true;
        String userId;
        String limit = "20";
        Integer time = null;
        List<Message> messageList;
        // Cleared up front so the pinned rows of an earlier filter disappear; for category 1 the
        // list is then replaced by a fresh query result.
        topMessages.clear();
        if (this.category == 1 && !(StringUtils.isBlank(udid))
                && !(this.udid.equals(udid))) {
            Logger.verbose(logTag, "loadNewerDataFromLocal, udid changed to = " + udid);
            newerMessages.clear();
            this.udid = udid;
        }

        if (newerMessages.size() > 0) {
            Message message = newerMessages.get(0);
            time = message.getTime();
        }

        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        userId = userMemoryCache.getUid();
        if (category == 1) {
            String filterUdid = this.udid;
            // Same text as UDID_ALL; it turns into a null filter, so rows from every device are
            // returned.
            if (this.udid.equals("all")) {
                filterUdid = null;
            }
            messageList = messageManager.findLimitSystemMessagesAfter(userId, filterUdid, limit, time);
            topMessages.clear();
           topMessages = messageManager.findTopMessages(userId, filterUdid);
        } else {
            messageList = messageManager.findLimitActivityMessagesAfter(userId, limit, time);
        }

        if (messageList != null && messageList.size() > 0) {
            // Index 0 puts the newer page ahead of the rows already shown.
            mergeMessages(newerMessages, messageList, 0);
        }
        refreshListView(fromPull);

        if (category == 1) {
            messageManager.setToRead(1);
        }
    }

    /**
     * 加载旧的数据
     */
    private void loadOlderData(boolean fromPull) {
        Logger.debug(logTag, "loadOlderData, fromPull = " + fromPull);

        String userId;
        String limit = "20";
        Integer time = null;
        List<Message> messageList = new ArrayList<Message>();

        if (newerMessages.size() > 0) {
            Message message = newerMessages.get(newerMessages.size() - 1);
            time = message.getTime();
        }

        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        userId = userMemoryCache.getUid();
        if (category == 1) {
            String filterUdid = udid;
            if (udid.equals(UDID_ALL)) {
                filterUdid = null;
            }
            messageList = messageManager.findLimitSystemMessagesBefore(userId, filterUdid, limit, time);
        } else {
            messageList = messageManager.findLimitActivityMessagesBefore(userId, limit, time);
        }

        if (messageList != null && messageList.size() > 0) {
            mergeMessages(newerMessages, messageList, -1);
            refreshListView(fromPull);
        } else {
            ToastCompat.makeText(getActivity(), R.string.message_loaded_all, 0).show();
            listView.setNoMoreDataTip();
            if (fromPull) {
                stopRefreshDelayed();
            }
        }
    }

    /**
     * Removes from oldMessages every row whose id appears in newMessages, copying the old row's
     * state onto the incoming copy, then inserts newMessages at index, or at the end when index is
     * negative. For example old [9, 8, 7] merged with new [10, 9] at 0 gives [10, 9, 8, 7], and
     * the new 9 carries the old 9's state.
     */
    private void mergeMessages(List<Message> oldMessages, List<Message> newMessages, int index) {
        Iterator<Message> iterator = oldMessages.iterator();
        while (iterator.hasNext()) {
            Message oldMessage = iterator.next();
            int oldMessageId = oldMessage.getId();
            for (Message newMessage : newMessages) {
                int newMessageId = newMessage.getId();
                if (oldMessageId == newMessageId) {
                    Logger.debug(logTag, "remove message id = " + oldMessageId);
                    //更新旧消息状态
                    newMessage.setState(oldMessage.getState());
                    // Removing through the iterator is needed here; removing from the list itself
                    // while iterating it would throw a ConcurrentModificationException.
                    iterator.remove();
                    break;
                }
            }
        }

        if (index < 0) {
            oldMessages.addAll(newMessages);
        } else {
            oldMessages.addAll(index, newMessages);
        }
    }

    /**
     * Rebuilds the displayed list from pinned rows followed by paged rows, sets each row's new
     * flag, puts the push tip in front when there is one, switches the empty view, and clears
     * loading.
     */
    private void refreshListView(boolean fromPull) {

        messages.clear();
        messages.addAll(topMessages);
        messages.addAll(newerMessages);

        // Ends as the later of the first pinned row's time and the first paged row's time, or 0
        // when both lists are empty.
        int latestMessageTime = 0;
        if (topMessages.size() > 0) {
            Message message = topMessages.get(0);
            latestMessageTime = message.getTime();
        }
        if (newerMessages.size() > 0) { //如果存在新的消息
            Message message = newerMessages.get(0);
            int messageTime = message.getTime();
            if (messageTime > latestMessageTime) {  //如果新的消息列表里的消息时间更晚，则以它为准
                latestMessageTime = message.getTime();
            }
        }




        //获取离开前阅读的最后一条消息的时间
        int lastViewTime = MessageManager.getLastReadTime(category);

        // The threshold is set to the stored last-read time on first use or whenever the newest
        // row is later than that time. Otherwise the earlier threshold is kept: if the threshold
        // is 1000 and getLastReadTime then returns 1200 while the newest row is still 1200, rows
        // after 1000 stay flagged as new.
        if (latestTimestamp == 0 || latestMessageTime > lastViewTime) {
            latestTimestamp = lastViewTime;
        } else {
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, "采用上次临时记录的新消息时间戳："
                        + DataFormat.toDate(latestTimestamp));
            }
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, "上次本地记录的读取的最后一条消息的时间为："
                    + DataFormat.toDate(lastViewTime));
        }

        // Flags are set before the push tip is inserted, so the tip row's flag is left as
        // makeMessage set it.
        for (Message message : messages) {
            if (message.getTime() > latestTimestamp) { //如果活动数据中新的
                message.setNewMessage(true);
            } else {
                message.setNewMessage(false);
            }
        }

        Message message = null;

        // getActivity() returns null once the fragment is detached, and calling getResources on it
        // throws; the catch just skips the tip in that case. makeMessage may also return null,
        // which is checked below.
        try {
            message = PushTipHelper.makeMessage(getActivity().getResources().getString(R.string.push_tip_message));
        } catch (NullPointerException e){

        }
        if (null != message ){
            messages.add(0, message);
        }
        Logger.debug(logTag, "refreshListView, top messages.size = " + topMessages.size());
        // Counts the push tip too, so the empty view appears only when there is no tip and no
        // message.
        if (messages.size() == 0) {
            Logger.debug(logTag, "refreshListView, no message");
            emptyText.setText(R.string.message_empty);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            Logger.debug(logTag, "refreshListView, message count = " + messages.size());
            emptyText.setText("");
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        // Ends the load that requestNewerData or loadNewerDataFromLocal started.
        loading = false;

        if (fromPull) {
            stopRefreshDelayed();
        }
    }

    @Override
    public void onResume() {
        Logger.verbose(logTag, "onResume");
        super.onResume();
        if (!loading) {
            loadNewerDataFromLocal(udid, false);
            requestNewerData(udid, false, false);
        } else {
            Logger.debug(logTag, "正在加载数据，略过本次请求");
        }

        if (refreshReceiver != null) {
            BroadcastManager.getInstance().registerReceiver(refreshReceiver,
                    "com.fentarex.niu.intent.action.MESSAGE_LIST_CHANGED");
        }
    }

    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause");
        super.onPause();

        if (refreshReceiver != null) {
            BroadcastManager.getInstance().unregisterReceiver(refreshReceiver);
        }
    }

}
