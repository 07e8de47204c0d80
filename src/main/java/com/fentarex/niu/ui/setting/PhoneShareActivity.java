/*
 * Lists the user's friends from UserMemoryCache, each with a checkbox handled by
 * PhoneShareItemAdapter, and offers two controls that open AddFriendActivity. The friends list is
 * owned here but shared with the adapter. On every resume, reloadData refills it in place and
 * notifies the adapter, which picks up friends added on the other screen.
 */
package com.fentarex.niu.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.Friend;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.friend.AddFriendActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class PhoneShareActivity extends CommonActivity {

    private static final String TAG = PhoneShareActivity.class.getSimpleName();

    private Button addButton;

    private PhoneShareItemAdapter adapter = null;

    /**
     * Same list instance the adapter wraps. It must be cleared and refilled, never replaced, or
     * the adapter would keep showing the old list.
     */
    private List<Friend> friends = new ArrayList<Friend>();

    private LinearLayout emptyView = null;

    public PhoneShareActivity() {
        super(TAG, R.string.setting_phone_share_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_phone_share_activity);
        initViews();
    }

    private void initViews() {
        adapter = new PhoneShareItemAdapter(this, friends);

        ListView listView = (ListView) findViewById(R.id.setting_phone_share_list);

        addButton = (Button)findViewById(R.id.setting_phone_share_btnAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneShareActivity.this, AddFriendActivity.class);
                startActivity(intent);
            }
        });

        ((TextView)findViewById(R.id.setting_phone_share_tvAdd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneShareActivity.this, AddFriendActivity.class);
                startActivity(intent);
            }
        });

        // 30 dp converted to pixels for the current screen density; used as the header's height.
        int padding = UIHelper.convertDpToPxInt(this, 30.0F);

        View topView = new View(this);
        topView.setBackgroundColor(getResources().getColor(R.color.care_normal_bg));
        topView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, padding));
        // The spacer header is added before setAdapter. On older platform releases, ListView
        // throws if a header is added after the adapter is set.
        listView.addHeaderView(topView);

        emptyView = (LinearLayout) findViewById(R.id.setting_phone_share_llNothing);
        // Starts hidden. setEmptyView then shows it only while there are no friends.
        emptyView.setVisibility(View.GONE);

        listView.setEmptyView(emptyView);

        listView.setAdapter(adapter);
    }

    private void reloadData() {
        Logger.debug(TAG, "reloadData");

        friends.clear();
        UserMemoryCache cache = UserMemoryCache.getInstance();

        List<Friend> cacheFriends = cache.getFriends();
        friends.addAll(cacheFriends);

        // With no friends the bottom add button is hidden. It shows again as soon as the cache
        // returns at least one friend.
        if (friends.size() == 0) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // Reloading on every resume picks up friends added in AddFriendActivity once the user
        // returns from it.
        reloadData();
        super.onResume();
    }
}
