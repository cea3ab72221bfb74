/*
 * Loads an image into an ImageView through Picasso. A string containing "://" is parsed as a URI,
 * and anything else is treated as a local file path. One method scales the image to fit inside
 * 1024x1024, and the other crops it to fill 128x128.
 */
package com.jalleto.android.lib.base.core.ext;

import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 图片加载中心
 */
public class PicassoUtil {
    
    /**
     * 加载长边为1024像素从图片
     */
    public static void loadImage(ImageView iv, String url) {
        Uri uri = url.contains("://") ?
                Uri.parse(url) : Uri.fromFile(new File(url));
        Picasso.with(iv.getContext()).load(uri).centerInside().resize(1024, 1024).into(iv);
    }
    
    
    /**
     * 加载缩略图(128x128)
     */
    public static void loadSmallImage(ImageView iv, String url) {
        Uri uri = url.contains("://") ?
                Uri.parse(url) : Uri.fromFile(new File(url));
        Picasso.with(iv.getContext()).load(uri).centerCrop().resize(128, 128).into(iv);
    }
    
}
