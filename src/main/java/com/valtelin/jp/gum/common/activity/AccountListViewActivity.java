/*
 * Builds one list from the stored user info, parent first and then its families. The User objects
 * in mUsers stay in the same order as the displayed names, so a tapped row index picks the
 * matching user. The chosen user's JSON is stored as the current user, and then the activity
 * finishes.
 */
package com.valtelin.jp.gum.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.pojo.user.info.Info;
import com.valtelin.jp.gum.common.pojo.user.info.User;

import java.util.ArrayList;

/**
 * Lists the parent and its families from the stored user info. Tapping one makes that user the
 * current user (api_current_user) and closes; the menu shows the new name when it comes back.
 */
public class AccountListViewActivity extends Activity {

    /**
     * Index-aligned with the adapter's names; both are filled once in onCreate.
     */
    private ArrayList<User> mUsers = new ArrayList<User>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicelistview);

        TextView back = (TextView) findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final SharedPreferenceUtil sph = new SharedPreferenceUtil(getApplicationContext());

        // 親 → ファミリーの順
        Info info = new Info();
        // The info JSON holds the parent as result.users, with its families as a list under it.
        info.parseJson(sph.get("api_user_info", ""));
        User parent = info.result.users;
        mUsers.add(parent);
        mUsers.addAll(parent.families);

        ArrayList<String> names = new ArrayList<String>();
        for (User user : mUsers) {
            // One name per user, e.g. a parent with two family members gives three rows.
            names.add(user.name);
        }

        ListView lv = (ListView) findViewById(R.id.listview_activity);
        lv.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_account, names));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored with asJsonString, so Utils.getCurrentUserId and LogPostUtil can parse it
                // back with parseJson.
                sph.set("api_current_user", mUsers.get(position).asJsonString());
                finish();
            }
        });
    }
}
