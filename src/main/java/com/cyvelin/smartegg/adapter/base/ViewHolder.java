/*
 * Caches the child views of one row by id, so each findViewById search runs once per row instead
 * of on every bind.
 */
package com.cyvelin.smartegg.adapter.base;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    private SparseArray<View> mViewArray; // 界面对象数组
    private View mRootView; // 保存界面对象整体

    public ViewHolder(View mRootView) {
        this.mRootView = mRootView;
        this.mViewArray = new SparseArray<>();
    }

    public View getView() {
        return mRootView;
    }

    /**
     * 根据id拿到对象
     *
     * @param viewId
     * 界面资源id
     * @param <T>
     * 对象泛型
     */
    public <T extends View> T get(int viewId) {
        View view = mViewArray.get(viewId);

        if (view == null) {
            view = mRootView.findViewById(viewId);

            mViewArray.put(viewId, view);
        }

        // Unchecked cast: the caller's target type must match the view's class, or a
        // ClassCastException is thrown where the result is assigned.
        return (T) view;
    }
}
