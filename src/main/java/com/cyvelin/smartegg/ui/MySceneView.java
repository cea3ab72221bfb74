/*
 * Holds the ordered steps of a scene as SceneKeyItem entries and converts between them and two
 * outside forms. setData parses a Scene's JSON content into items, resolving each entry to a Code
 * and building its icons, and getData turns the items back into SceneItemParamsModel records in
 * list order. Both share the items list, which stays null until setData first receives a non-null
 * scene, so getData needs such a call first. Database helpers and resources are all reached
 * through DrawChargeRssiUtil.mContext rather than the view's own context. Drawing support is
 * limited to three white paints and the size saved in onSizeChanged.
 */
package com.cyvelin.smartegg.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvelin.smartegg.add_scene.SceneItemParamsModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.utils.AppTool;
import com.cyvelin.smartegg.utils.ImageLoader;
import com.cyvelin.smartegg.utils.PngUtils;
import com.cyvelin.smartegg.widget.DrawChargeRssiUtil;
import com.aicotech.aicoupdate.R;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySceneView extends View {

    /**
     * Last size reported to onSizeChanged, in pixels; zero until the view has been laid out.
     */
    private int mWidth;
    private int mHeight;

    /**
     * All three paints share white colour and a 3 px stroke width; only linePaint uses the stroke
     * style, with a dash effect.
     */
    Paint shapePaint;
    Paint textPaint;
    Paint linePaint;

    public MySceneView(Context context) {
        this(context, null);
    }

    /**
     * Sets up the paints, for both constructors. It reads resources through
     * DrawChargeRssiUtil.mContext, which must be set before the view is created.
     */
    public MySceneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shapePaint = new Paint();
        shapePaint.setAntiAlias(true);
        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setStrokeWidth(3);
        shapePaint.setColor(Color.WHITE);

        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        // Dash pattern of 10 px drawn then 10 px skipped, starting at phase 0 so the first segment
        // is a dash.
        linePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(3);
        // Text size comes from the font_size_3 dimension, which getDimension has already converted
        // to pixels.
        textPaint.setTextSize(DrawChargeRssiUtil.mContext.getResources().getDimension(R.dimen.font_size_3));
        textPaint.setColor(Color.WHITE);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }


    /**
     * Scene steps in playback order; getData derives each step's order value from its position
     * here.
     */
    List<SceneKeyItem> items;

    /**
     * One scene step: the Code to send, the gap_time delay, the remoter-derived background colour,
     * and the plain and red-tinted icons.
     */
    class SceneKeyItem {
        /**
         * The gap_time value is copied straight from the scene JSON, with no unit conversion.
         */
        int time;
        int backColor;
        /**
         * selectedBackColor and selected keep these defaults; setData never changes them.
         */
        int selectedBackColor = Color.RED;

        Code code;

        Bitmap normalIcon;
        Bitmap selectIcon;

        boolean selected = false;


    }


    /**
     * Builds one SceneItemParamsModel per item, with every field as a string, reversing the
     * mapping that setData applies to code_base_id and code_base_type.
     */
    public List<SceneItemParamsModel> getData() {
        List<SceneItemParamsModel> ds = new ArrayList<>();
        int i = 0;
        for (SceneKeyItem it : items) {
            try {
                SceneItemParamsModel m = new SceneItemParamsModel();
                // -999 is the code_id that setData gives the synthetic codes it makes for type "2"
                // entries, so these map back to type "2" with the key value turned into an id:
                // "eco" becomes 0, "off" becomes 100, and a temperature such as "24" stays "24".
                if (it.code.getCode_id() == -999) {
                    if ("eco".equals(it.code.getKey_value())) {
                        m.code_base_id = 0 + "";
                        m.code_base_type = 2 + "";
                    } else if ("off".equals(it.code.getKey_value())) {
                        m.code_base_id = 100 + "";
                        m.code_base_type = 2 + "";
                    } else {
                        m.code_base_id = it.code.getKey_value();
                        m.code_base_type = 2 + "";
                    }
                } else {
                    m.code_base_id = it.code.getCode_id() + "";
                    // Stored codes go back with their own code_id, as type "1" when they are
                    // copies and "0" otherwise.
                    m.code_base_type = (it.code.getIs_copy() ? 1 : 0) + "";
                }

                m.relation_remoter_id = it.code.getUser_remoter_id() + "";
                m.gap_time = it.time + "";
                // i advances only for items that get this far, so order stays consecutive among
                // the returned models, e.g. "0", "1", "2" for three items.
                m.order = i++ + "";

                ds.add(m);
            } catch (Exception e) {

            }
        }

        return ds;
    }


    /**
     * Replaces the items with the steps in the scene's JSON content, an array of objects holding
     * gap_time, code_base_id, code_base_type and relation_remoter_id, then calls invalidate.
     */
    public void setData(Scene newScene) {

        // A null scene returns at once and leaves any previous items untouched.
        if (newScene == null) {
            return;
        }

        String content = newScene.getContent();

        // The list object is reused across calls, so any reference held elsewhere sees the new
        // contents.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        try {
            Logger.t("sander").d("scene content " + content);

            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                SceneKeyItem newItem = new SceneKeyItem();
                newItem.time = obj.getInt("gap_time");

                Logger.t("sander").d("获取场景中CodeID = " + obj.getLong("code_base_id"));

                long id = obj.getLong("code_base_id");

                String type = obj.getString("code_base_type");


                // Types "0" and "1" point at stored codes; a negative id is first looked up as
                // given, then negated.
                if ("0".equals(type)
                        || "1".equals(type)) {
                    if (id < 0) {
                        newItem.code = CodeDBHelp.gethelp(DrawChargeRssiUtil.mContext).getByCodeID(id);
                        if (newItem.code != null) {
                            newItem.code.setUser_remoter_id(obj.getLong("relation_remoter_id"));
                        } else {
                            // When the negative id has no match, the positive id is tried. A hit
                            // in group 1 at order 0 becomes a copy with the Eco icon and names,
                            // keeping the stored code's ids, copy flag, group and order.
                            Code c = CodeDBHelp.gethelp(DrawChargeRssiUtil.mContext).getByCodeID(-id);

                            // If neither lookup finds a code, newItem.code stays null and the step
                            // is dropped below.
                            if (c != null) c.setUser_remoter_id(obj.getLong("relation_remoter_id"));

                            if (c != null && c.getCode_group() == (short) 1 && c.getCode_order() == (short) 0) {
                                Code c0 = new Code();
                                c0.setId(c.getId());
                                c0.setCode_id(c.getCode_id());
                                c0.setEgg_code_id(c.getEgg_code_id());
                                c0.setUser_remoter_id(c.getUser_remoter_id());
                                c0.setRemoter_id(c.getRemoter_id());
                                c0.setIs_copy(c.getIs_copy());
                                c0.setCode_group(c.getCode_group());
                                c0.setCode_order(c.getCode_order());

                                c0.setIcon("ak_eco");
                                c0.setEn_name("Eco");
                                c0.setCn_name("Eco");
                                newItem.code = c0;
                            } else {
                                newItem.code = c;
                            }

                        }
                        // -111 is checked after the lookups and replaces whatever they found with
                        // a synthetic Eco code. That code is kept only when a remoter exists for
                        // relation_remoter_id.
                        if (id == -111) {
                            Code c0 = new Code();
                            c0.setIcon("ak_eco");
                            c0.setEn_name("Eco");
                            c0.setCn_name("Eco");

                            c0.setCode_id(-111L);
                            c0.setIs_copy(false);

                            c0.setUser_remoter_id(obj.getLong("relation_remoter_id"));

                            Remoter r0 = RemoterDBHelp.getHelp(DrawChargeRssiUtil.mContext).getWithUserRemoterId(c0.getUser_remoter_id() + "");
                            if (r0 != null) c0.setRemoter_id(r0.getId());

                            newItem.code = r0 != null ? c0 : null;
                        }
                    } else {
                        // Non-negative ids get a single lookup, and relation_remoter_id is not
                        // applied to the result here.
                        newItem.code = CodeDBHelp.gethelp(DrawChargeRssiUtil.mContext).getByCodeID(id);
                    }

                } else if ("2".equals(type)) {
                    // Type "2" entries are not stored codes. A synthetic code with code_id -999
                    // carries the value in key_value: 0 means eco, 100 means off, and anything
                    // else is a temperature.
                    Code c = new Code();
                    c.setUser_remoter_id(obj.getLong("relation_remoter_id"));

                    Remoter cRemoter = RemoterDBHelp.getHelp(DrawChargeRssiUtil.mContext).getWithUserRemoterId(c.getUser_remoter_id() + "");
                    if (cRemoter != null) c.setRemoter_id(cRemoter.getId());

                    c.setCode_id(-999L);

                    if (id == 0) {
                        c.setKey_value("eco");
                        c.setIcon("ak_eco");
                    } else if (id == 100) {
                        c.setKey_value("off");
                        c.setIcon("ak_power_off");
                    } else {
                        c.setKey_value(id + "");

                        // The id is narrowed to int through its text, so a value outside the int
                        // range throws and ends parsing of the remaining entries.
                        int temp = Integer.parseInt(id + "");
                        // Celsius icons are named like "24c". Otherwise the value is converted to
                        // Fahrenheit, dropping the fraction before adding 32: 25 gives (int) 45.0
                        // + 32 = 77 and icon "ak_77f", and 26 gives (int) 46.8 + 32 = 78.
                        if (ImageLoader.isCTempreture) {
                            c.setIcon(temp + "c");
                        } else {
                            temp = (int) (temp * 1.8) + 32;
                            c.setIcon("ak_" + temp + "f");
                        }
                    }

                    // Without a matching remoter the step is discarded.
                    newItem.code = cRemoter != null ? c : null;
                }


                // Only resolved steps are kept; entries with another type or no matching code are
                // skipped. If the remoter is missing, backColor stays 0.
                if (newItem.code != null) {
                    Remoter r = RemoterDBHelp.getHelp(DrawChargeRssiUtil.mContext).loadRemoter(newItem.code.getRemoter_id());
                    if (r != null) {
                        int c = (int) r.getColor();
                        newItem.backColor = AppTool.getBackGroupColor(c);
                    }

                    String normalKeyName = RunConstant.localeNameOfCode(DrawChargeRssiUtil.mContext, newItem.code);

                    Bitmap bitmap = ImageLoader.loadKeyIcon(newItem.code.getIcon(), normalKeyName);

                    // With no icon available, a 200 by 200 transparent bitmap with the localized
                    // name drawn in white is used instead.
                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.TRANSPARENT);


                        TextPaint textPaint = new TextPaint();
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(DrawChargeRssiUtil.mContext.getResources().getDimension(R.dimen.font_size_3));
                        textPaint.setTextAlign(Paint.Align.CENTER);


                        // Names over 14 characters keep their first 14 plus "...", so a
                        // 20-character name becomes 17 characters.
                        if (normalKeyName.length() > 14) {
                            normalKeyName = normalKeyName.substring(0, 14) + "...";
                        }
                        StaticLayout staticLayout = new StaticLayout(normalKeyName, textPaint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);


                        canvas.save();
                        // Moves the layout origin to x 100, the bitmap's horizontal middle, where
                        // the centre-aligned paint anchors each line, and 65 px down from the top.
                        canvas.translate(100, 65);
                        staticLayout.draw(canvas);
                        canvas.restore();

                    }

                    newItem.normalIcon = bitmap;
                    // selectIcon is produced from the same bitmap by PngUtils.changeColor with
                    // Color.RED.
                    newItem.selectIcon = PngUtils.changeColor(bitmap, Color.RED);
                    items.add(newItem);
                }
            }
        } catch (Exception e) {

        }

        // Redraws even when parsing stopped early; items then holds the steps resolved before the
        // failing entry.
        invalidate();
    }
}
