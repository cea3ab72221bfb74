/*
 * getCount and getItem read the list held by reference, and setData or updateList swaps it before
 * asking the list view to redraw. Subclasses give the row layout and bind each row from its
 * holder.
 */
package com.cyvelin.smartegg.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list adapter over a list of items: each row is inflated from getItemLayoutId once, keeps a
 * ViewHolder as its tag, and is bound by handleItem.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    protected Context context;
    /**
     * May be null, which counts as empty in getCount; getItem does not check for null.
     */
    protected List<T> list;

    public BaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the items and redraws the list.
     */
    public void updateList(List<T> list) {
        setData(list);
    }

    public void setData(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse. A reused row must come from this
        // adapter, since its tag is cast to ViewHolder.
        if (convertView == null) {
            // attachToRoot is false: the parent supplies layout params, and the list view adds the
            // row itself.
            convertView = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        handleItem(holder, position, getItem(position));
        return convertView;
    }

    public abstract void handleItem(ViewHolder holder, int position, T item);

    public abstract int getItemLayoutId();

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
