/*
 * One-method callback that receives an untyped Object plus an integer position.
 */
package com.cyvelin.smartegg.alertview;

/**
 * 监听条目点击
 */
public interface OnItemClickListener {
    public void onItemClick(Object o, int position);
}
