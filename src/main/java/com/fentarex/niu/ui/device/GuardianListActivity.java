/*
 * Shows the guardians of one device, named by the "udid" extra, in a list filled from the guardian
 * query. onCreate wires up the invite button, the list and a long-press handler, then calls
 * loadGuardians. loadGuardians replaces the shared guardians list, saves the result through
 * GuardianManager and refreshes the adapter. A long press lets the current user, if their own
 * entry marks them as admin, confirm removing any other guardian, and a successful removal reloads
 * the whole list. The adapter and isAdmin both read the same guardians field, so every change to
 * it goes through loadGuardians.
 */
package com.fentarex.niu.ui.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.Guardian;
import com.fentarex.niu.entity.GuardianList;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.GuardianManager;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备的监护人列表（user/owner）：管理员、普通监护人、已屏蔽；管理员可长按移除其他监护人；右上角邀请新监护人
 */
public class GuardianListActivity extends CommonActivity {
    private static final String TAG = GuardianListActivity.class.getSimpleName();
    /**
     * Read once from the "udid" extra in onCreate. It is sent with every request and passed on to
     * the invite screen.
     */
    private String udid;
    /**
     * Backing data for both the adapter and isAdmin. Only loadGuardians clears and refills it.
     */
    private final List<Guardian> guardians = new ArrayList<Guardian>();
    private GuardianAdapter adapter;

    public GuardianListActivity() {
        super(TAG, R.string.guardian_list_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guardian_list_activity);
        udid = getIntent().getStringExtra("udid");

        ImageView inviteView = (ImageView) findViewById(R.id.common_header_iv_right);
        inviteView.setImageResource(R.drawable.ic_device_add);
        inviteView.setVisibility(View.VISIBLE);
        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuardianListActivity.this, GuardianInviteActivity.class);
                intent.putExtra("udid", udid);
                startActivity(intent);
            }
        });

        ListView listView = (ListView) findViewById(R.id.guardian_list);
        // The empty view shows whenever guardians is empty, including before the first response
        // arrives.
        listView.setEmptyView(findViewById(R.id.common_tvEmpty));
        adapter = new GuardianAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes guardians directly because each adapter row maps one-to-one
                // onto it.
                Guardian guardian = guardians.get(position);
                // Only an admin may remove, and never their own entry. Returning false in the
                // other cases leaves the long press unconsumed.
                if (isAdmin() && !UserMemoryCache.getInstance().getUid().equals(guardian.getUid())) {
                    confirmRemove(guardian);
                    return true;
                }
                return false;
            }
        });
        loadGuardians();
    }

    /**
     * Finds the current user's own entry and treats owner 1 as admin. It returns false when the
     * user is not in the list, so long presses do nothing until the first load has finished.
     */
    private boolean isAdmin() {
        String uid = UserMemoryCache.getInstance().getUid();
        for (Guardian guardian : guardians) {
            if (uid.equals(guardian.getUid())) {
                return guardian.getOwner() != null && guardian.getOwner() == 1;
            }
        }
        return false;
    }

    /**
     * Request parameters shared by the query and the removal. Each call builds a new map, so the
     * removal can add "slave" without touching other requests.
     */
    private HashMap<String, String> baseParams() {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("udid", udid);
        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());
        return params;
    }

    private void loadGuardians() {
        newRequestTemplate().getForObject(HttpConstants.URL_DEVICE_GUARDIAN_QUERY, GuardianList.class,
                new DefaultHttpListener<GuardianList>(this) {
                    @Override
                    protected void onResponseNormal(GuardianList response) {
                        // Clearing first makes a reload after a removal replace the rows rather
                        // than append to them. A null owner list leaves the list empty and skips
                        // the local save.
                        guardians.clear();
                        if (response.getOwner() != null) {
                            guardians.addAll(response.getOwner());
                            // Passes the loaded guardians to GuardianManager.batchSave under this
                            // udid.
                            new GuardianManager().batchSave(udid, response.getOwner());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, baseParams());
    }

    private void confirmRemove(final Guardian guardian) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.guardian_list_remove_message, guardian.getName()));
        dialog.setConfirmButton(getString(R.string.guardian_list_remove_positive), new CommonDialog.OnClickListener() {
            @Override
            public void onClick(View v, DialogInterface dialog) {
                // The dialog is dismissed before the request is sent, so it does not stay open
                // while the request runs.
                dialog.dismiss();
                HashMap<String, String> params = baseParams();
                // "slave" carries the uid of the guardian being removed.
                params.put("slave", guardian.getUid());
                newRequestTemplate().getForObject(HttpConstants.URL_DEVICE_GUARDIAN_REMOVE, BaseResponse.class,
                        new DefaultHttpListener<BaseResponse>(GuardianListActivity.this) {
                            @Override
                            protected void onResponseNormal(BaseResponse response) {
                                // Reloads from the server instead of dropping the row locally, so
                                // the list matches what the server now holds.
                                loadGuardians();
                            }
                        }, params);
            }
        });
        dialog.show();
    }

    private class GuardianAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return guardians.size();
        }

        @Override
        public Guardian getItem(int position) {
            return guardians.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(GuardianListActivity.this).inflate(R.layout.guardian_list_item, parent, false);
            }
            Guardian guardian = getItem(position);
            ((TextView) convertView.findViewById(R.id.guardian_item_tvName)).setText(guardian.getName());
            ((TextView) convertView.findViewById(R.id.guardian_item_tvPhone)).setText(guardian.getPhone());
            // Maps owner to a role label: 1 is admin, 2 is blocked, and anything else, including
            // null, is a plain guardian.
            int role = guardian.getOwner() == null ? 0 : guardian.getOwner();
            int roleText = role == 1 ? R.string.guardian_list_role_admin
                    : role == 2 ? R.string.guardian_list_role_blocked : R.string.guardian_list_role_guardian;
            ((TextView) convertView.findViewById(R.id.guardian_item_tvRole)).setText(roleText);
            // Loads the photo into the row, with device_photo_default as the placeholder resource.
            MyUIL.displayImage(guardian.getPhoto(), (ImageView) convertView.findViewById(R.id.guardian_item_ivPhoto),
                    R.drawable.device_photo_default);
            return convertView;
        }
    }
}
