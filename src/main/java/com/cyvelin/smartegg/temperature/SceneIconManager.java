/*
 * Loads a bundled plist of scene icon entries, each a dictionary holding an image name and
 * localized labels. For a given image, it stores the label in the app's language into
 * LocalConstant. getManager keeps one shared instance, whose constructor starts a background parse
 * into root. getFeltSceneIconInfo re-parses on the calling thread if root is still null.
 */
package com.cyvelin.smartegg.temperature;

import android.content.Context;

import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.util.Iterator;
import java.util.Map;

public class SceneIconManager {
    private static SceneIconManager sim = null;
    /**
     * Static, so it holds the context of the most recent constructor call; it is used both for
     * reading assets and for LocalConstant.
     */
    private static Context mContext = null;
    private Array root;

    public SceneIconManager(Context content) {
        mContext = content;
        getSceneList();
    }

    private void getSceneList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getPlistFile("plist/sceneIconList.plist");
            }
        }).start();
    }

    /**
     * Parse errors are swallowed, and root is still taken from the handler and cast to an array,
     * so the file's root element must be an array.
     */
    private void getPlistFile(String ename) {
        PListXMLHandler handler1 = new PListXMLHandler();
        PListXMLParser parser = new PListXMLParser();
        parser.setHandler(handler1);
        try {
            parser.parse(mContext.getAssets().open(ename));
        } catch (Exception e) {
        }
        PListXMLHandler handler = (PListXMLHandler) parser.getHandler();
        root = (Array) handler.getPlist().getRootElement();
    }

    public static SceneIconManager getManager(Context content) {
        if (sim == null) {
            sim = new SceneIconManager(content);
        }
        return sim;
    }
    /**
     * Scans every entry but examines only each dictionary's "image" key. The loop does not stop at
     * a match, so the label of the last matching entry is the one stored.
     */
    public void getFeltSceneIconInfo(String imageName) {
        if (root == null) {
            getPlistFile("plist/sceneIconList.plist");
        }
        for (int i = 0; i < root.size(); i++) {
            root.get(i).getType();
            PListObject dict = root.get(i);
            Dict dict1 = (Dict) dict;
            Map<String, PListObject> configList1 = dict1.getConfigMap();
            Iterator iter = configList1.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (key.equals("image")) {
                    PListObject pListObject = configList1.get(key);
                    String value = ((com.longevitysoft.android.xml.plist.domain.String) pListObject).getValue();
                    if (value.equals(imageName)) {
                        PListObject pListObject1 = null;

                        // Language codes map to label keys: 1 cn, 3 fr, 4 de, 5 it, 6 ar-SA, 7 es,
                        // 8 th, 9 ja and 10 ko; any other code, including 2, uses en.
                        if (RunConstant.language == 1) {
                            pListObject1 = configList1.get("cn");
                        }else if (RunConstant.language == 3) {
                            pListObject1 = configList1.get("fr");
                        }else if (RunConstant.language == 4) {
                            pListObject1 = configList1.get("de");
                        }else if (RunConstant.language == 5) {
                            pListObject1 = configList1.get("it");
                        }else if (RunConstant.language == 6) {
                            pListObject1 = configList1.get("ar-SA");
                        }else if (RunConstant.language == 7) {
                            pListObject1 = configList1.get("es");
                        }else if (RunConstant.language == 8) {
                            pListObject1 = configList1.get("th");
                        }else if (RunConstant.language == 9) {
                            pListObject1 = configList1.get("ja");
                        }else if (RunConstant.language == 10) {
                            pListObject1 = configList1.get("ko");
                        } else {
                            pListObject1 = configList1.get("en");
                        }
                        String value1 = ((com.longevitysoft.android.xml.plist.domain.String) pListObject1).getValue();
                        LocalConstant localConstant = LocalConstant.getInstance(mContext);
                        localConstant.setSceneString(value1);
                    }
                    // Leaves the key scan once the image key has been handled, whether or not it
                    // matched, and moves on to the next entry.
                    break;

                }
            }
        }
    }
}
