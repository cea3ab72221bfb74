/*
 * The three states a switch painter can be set to: initial, released and pressed.
 */
package com.cyvelin.smartegg.materialanimatedswitch;

public enum  MaterialAnimatedSwitchState {
    INIT,RELEASE,PRESS
}
