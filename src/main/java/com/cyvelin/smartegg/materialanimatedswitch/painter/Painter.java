/*
 * Contract for drawing onto a Canvas, given a size, a color and an enum state.
 */
package com.cyvelin.smartegg.materialanimatedswitch.painter;

import android.graphics.Canvas;

public interface Painter<T extends  Enum> {
    void onSizeChanged(int width,int height);
    void draw(Canvas canvas);
    void setState(T state);
    void setColor(int color);
    int getColor();

}
