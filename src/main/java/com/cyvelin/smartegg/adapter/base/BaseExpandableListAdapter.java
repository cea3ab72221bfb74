/*
 * Each list item is one group with one child, so group positions are list indices and every child
 * position is 0. Group rows are recycled with a ViewHolder tag, the same way as in BaseAdapter.
 * Child rows ignore convertView and use whatever handleChildView returns on each call.
 */
package com.cyvelin.smartegg.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * An expandable list adapter with one group per item and one child per group: the group row is
 * inflated from getItemLayoutId and bound by handleGroupView, the child view is built whole by
 * handleChildView.
 */
public abstract class BaseExpandableListAdapter<T> extends android.widget.BaseExpandableListAdapter {

    protected Context context;
    /**
     * May be null, which getGroupCount counts as no groups; getGroup does not check for null.
     */
    protected List<T> list;

    public BaseExpandableListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, whatever its item holds.
        return 1;
    }

    @Override
    public T getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are child positions, so each group's single child has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions, which change when the list changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no row to reuse; a reused row's tag must be a ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        handleGroupView(holder, groupPosition, getGroup(groupPosition), isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is passed over, so a recycled child view is not reused here.
        return handleChildView(groupPosition, childPosition, isLastChild);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children can be selected in every group.
        return true;
    }

    public abstract void handleGroupView(ViewHolder holder, int groupPosition, T object, boolean isExpanded);

    public abstract View handleChildView(int groupPosition, int childPosition, boolean isLastChild);

    public abstract int getItemLayoutId();
}
