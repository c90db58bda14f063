/*
 * Lists notice titles as padded text rows and paints the row at the selected position light grey.
 * select moves that mark and redraws, so at most one row is highlighted at a time.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvinix.vvsdk.http.model.Notice;

import java.util.List;

/** The notices' titles; the one shown is highlighted. */
public class NoticeAdapter extends BaseAdapter {
    private final Context context;
    private final List<Notice.Item> notices;
    /**
     * -1 matches no position, so no row is highlighted until select is called.
     */
    private int selected = -1;

    public NoticeAdapter(Context context, List<Notice.Item> notices) {
        this.context = context;
        this.notices = notices;
    }

    /**
     * Any index is accepted; one outside the list highlights nothing.
     */
    public void select(int index) {
        selected = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(16, 16, 16, 16);
        view.setText(notices.get(position).getTitle());
        // The background is set on every call, not only for the selected row, because a recycled
        // row may still carry the grey of the row it showed before.
        view.setBackgroundColor(position == selected ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }
}
