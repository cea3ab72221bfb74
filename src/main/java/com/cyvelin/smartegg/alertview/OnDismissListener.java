/*
 * One-method callback that receives an untyped Object, which implementers must cast.
 */
package com.cyvelin.smartegg.alertview;

/**
 * 监听弹框消失
 */
public interface OnDismissListener {
    public void onDismiss(Object o);
}
