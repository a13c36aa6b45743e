/*
 * Holds two parallel lists of names and MAC addresses, indexed by row. updateList appends to both
 * and refreshes the list view, and getView shows the pair for one row.
 */
package com.valtelin.jp.gum.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;

import java.util.ArrayList;

/**
 * Scanned attachments in the order found: name above, MAC address below.
 */
public class DeviceListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Kept the same length as mMacs, since getView reads both lists at the same position.
     */
    private ArrayList<String> mNames = new ArrayList<String>();
    private ArrayList<String> mMacs = new ArrayList<String>();

    public DeviceListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The manager reports each attachment once per scan (it de-duplicates by uuid), so entries are
     * only appended.
     */
    public void updateList(String name, String uuid, String mac) {
        mNames.add(name);
        mMacs.add(mac);
        notifyDataSetChanged();
    }

    /**
     * Clears both lists together, so positions stay aligned for the next scan.
     */
    public void resetList() {
        mNames.clear();
        mMacs.clear();
    }

    public String getName(int position) {
        return mNames.get(position);
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id; rows are only appended or all cleared, so a row keeps its id
        // until the next reset.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list gives one and inflates only new rows, with
        // attachToRoot false because the list adds them itself.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_device, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.device_list_name)).setText(mNames.get(position));
        ((TextView) convertView.findViewById(R.id.device_list_mac)).setText(mMacs.get(position));
        return convertView;
    }
}
