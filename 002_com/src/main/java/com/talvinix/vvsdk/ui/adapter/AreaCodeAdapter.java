/*
 * Holds a list of area-code strings for a list view and draws each one as a plain padded text row.
 * setItems fills or extends the list and asks for a redraw, and the count, item and view methods
 * all read that same list by position.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The phone area codes to pick from. */
public class AreaCodeAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> items = new ArrayList<>();

    public AreaCodeAdapter(Context context) {
        this.context = context;
    }

    /** Shows these codes; replace: instead of the ones shown, else after them. */
    public void setItems(List<String> codes, boolean replace) {
        if (replace) {
            items.clear();
        }
        // With replace false, the codes already shown stay and the new ones are appended, so a
        // code passed twice appears twice.
        items.addAll(codes);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so edits made through it change what the
     * adapter reports without a redraw being requested.
     */
    public List<String> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; otherwise a new one is built.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(16, 16, 16, 16);
        view.setText(items.get(position));
        return view;
    }
}
