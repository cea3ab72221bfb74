/*
 * Painter contract with its state type fixed to MaterialAnimatedSwitchState.
 */
package com.cyvelin.smartegg.materialanimatedswitch.painter;

import com.cyvelin.smartegg.materialanimatedswitch.MaterialAnimatedSwitchState;

public interface SwitchInboxPinnedPainter extends  Painter<MaterialAnimatedSwitchState>
{

}
