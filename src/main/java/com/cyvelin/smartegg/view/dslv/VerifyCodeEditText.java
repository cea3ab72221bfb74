/*
 * Numeric input field that draws its text as six fixed boxes instead of normal text. onTextChanged
 * copies the current text into mInputLength and mInputText and invalidates the view. onDraw then
 * paints a white background, the six box outlines (green up to the typed length, light gray after)
 * and each typed character centred in its box. When the text reaches exactly six characters, the
 * registered OnInputFinishListener receives the whole string. The paints and font metrics are
 * built once in the constructor and reused on every draw.
 */
package com.cyvelin.smartegg.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class VerifyCodeEditText extends AppCompatEditText {
    /**
     * Horizontal gap in pixels, subtracted from the width before the width is split into boxes;
     * the same 15 also appears as a literal left offset in onDraw.
     */
    private final int PWD_SPACING = 15;//内部间距
    private Rect mRect; // 绘制密码的矩形框
    private final int PWD_SIZE = 5; // 密码框的线宽
    private final int PWD_LENGTH = 6; // 密码位数
    private Context mContext;

    private int mInputLength; // 输入的密码的长度
    /**
     * Snapshot taken in onTextChanged; onDraw reads only the first mInputLength entries.
     */
    private char[] mInputText; // 输入的密码

    private OnInputFinishListener mOnInputFinishListener;

    public VerifyCodeEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        list = new ArrayList<>();

        mPwdPaint = new Paint();
        mPwdPaint.setColor(Color.BLACK);
        mPwdPaint.setStyle(Paint.Style.FILL);
        mPwdPaint.setTextSize(60);
        mPwdPaint.setAntiAlias(true);
        //获取字体的宽高，根据此来进行绘制密码。
        fm = mPwdPaint.getFontMetrics();

        mRectPaint = new Paint();
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(Color.LTGRAY);
        mRectPaint.setStrokeWidth(PWD_SIZE);
        mRectPaint.setAntiAlias(true);

        // 设置输入类型
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is read on every draw, so the boxes follow layout changes.
        mWidth = getWidth();
        mHeight = getHeight();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Painted after super.onDraw, so the view's own text and cursor are covered and only the
        // boxes and characters stay visible.
        canvas.drawRect(0,0,mWidth,mHeight,paint);
        // 密码框
        // 密码框的单个宽度
        int pwdwidth = (mWidth - (PWD_LENGTH - 1) * PWD_SPACING) / PWD_LENGTH;
        // Example: a 600 px wide view gives (600 - 5*15) / 6 = 87 px per box, with integer
        // division dropping the remainder.
        list.clear();
        for (int i = 0; i < PWD_LENGTH; i++) {
            // 第i个密码框的起始位置
            int pleft = i * pwdwidth;
            // Boxes start at i * pwdwidth, inset 15 px on the left and 2 px top and bottom; with
            // pwdwidth 87, box 1 spans x 102 to 174.
            mRect = new Rect(pleft+15, 2, pleft + pwdwidth, mHeight - 2);
            // The shared stroke paint is recoloured on every iteration, so typed positions are
            // green and the rest go back to light gray.
            if(i<mInputLength && mInputLength>0){
                mRectPaint.setColor(Color.parseColor("#42d592"));
            }else{
                mRectPaint.setColor(Color.LTGRAY);
            }
            // 绘制矩形框
            canvas.drawRect(mRect, mRectPaint);
            // Rebuilt on each draw, so it holds only the current frame's rectangles.
            list.add(mRect);
        }
        // 画密码
        for (int i = 0; i < mInputLength; i++) {
            // 密码字符的宽度
            int textWidth = (int) mPwdPaint.measureText(String.valueOf(mInputText[i]));
            // 密码的高度
            int textHeight = (int) (fm.bottom - fm.top);
            // 密码的x轴 = （0.5*宽度 + i*宽度）-（0.5*字体宽度）相对于框的
            int pLeft = pwdwidth / 2 + i * pwdwidth - textWidth / 2+15;
            // Baseline at mid-height plus a quarter of the font's top-to-bottom height, which
            // lowers the glyph so it sits roughly centred vertically.
            int pTop = mHeight / 2 + textHeight / 4;
            canvas.drawText(String.valueOf(mInputText[i]), pLeft, pTop, mPwdPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 初始化输入的密码长度和具体的密码
        mInputLength = text.toString().length();
        // Length and characters come from the same string, so the drawing loop never indexes past
        // mInputText.
        mInputText = text.toString().toCharArray();

        invalidate();//强制绘制onDraw()

        // 输完6位密码，回调
        if (mInputLength == PWD_LENGTH) {
            // Fires on any change that lands on exactly six characters, including a deletion from
            // seven down to six; nothing happens if no listener is set.
            if (mOnInputFinishListener != null) {
                mOnInputFinishListener.onInputFinish(text.toString());
            }
        }
    }

    public void setOnInputFinishListener(OnInputFinishListener onInputFinishListener){
        this.mOnInputFinishListener = onInputFinishListener;
    }

    public interface OnInputFinishListener {
        void onInputFinish(String pwd);
    }

    Paint.FontMetrics fm;
    private Paint mPwdPaint;
    private Paint mRectPaint;
    private List<Rect> list;
    private int mWidth,mHeight;

}
