/*
 * Keeps a per-user CSV log of code events in a CSV folder on external storage and can hand that
 * file out or delete it. open resolves the folder into the shared static mFileFolderName, and each
 * public entry point calls it before building the path with getFileName. Rows are appended one at
 * a time by wirteCSV through flush.
 */
package com.cyvelin.smartegg.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class RecodeCodeManager {

    public static final String mComma = ",";

    private static String mFileFolderName = null;

    /** 返回文件路径 **/
    public static String getFileName(String userphone) {
        // Gives null until open has found mounted storage; once set, the folder is reused even if
        // a later open finds storage unmounted.
        if (mFileFolderName != null) {
            return mFileFolderName + File.separator + userphone + "_recodecode.csv";
        } else {
            return null;
        }
    }

    /** 返回logfile 以供其它对象调用 */
    public static File getLogfile(String userphone) {
        open();
        // If no storage was found, getFileName gives null and so does this.
        String fileName = getFileName(userphone);
        return fileName == null ? null : new File(fileName);
    }

    /** 判断文件夹是否存在 **/
    private static void open() {
        // 判断SD Card是否已挂载
        String storageState = Environment.getExternalStorageState();
        // The folder is only set when storage is mounted, and mkdir creates just the CSV directory
        // itself.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (root != null) {
                mFileFolderName = root + "/CSV/";
            }
        }
        if (mFileFolderName == null) {
            return;
        }
        // /在SD Card上创建文件夹，而不是在/data/data/<package_name>目录下，同时判断文件夹是否存在，不存在则创建
        File file = new File(mFileFolderName);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /** 写csv **/
    public static void wirteCSV(String userphone, String code_id, String remoter_id,int idex) {
        open();
        Calendar cal= Calendar.getInstance();
        // Adding the zone and DST offsets shifts epoch time to local wall-clock time. At UTC+8
        // with no DST the stored seconds are 28,800 ahead of true epoch seconds.
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        cal.add(Calendar.MILLISECOND, zoneOffset+dstOffset);
        long timeSeconds=cal.getTimeInMillis()/1000;
        Log.e("timeSeconds",""+timeSeconds);
        StringBuffer sb = new StringBuffer();
        // Each row is seconds, code id, remoter id and the idex flag, joined by commas and ended
        // with a newline.
        sb.append(timeSeconds  + mComma + code_id + mComma +
                remoter_id + mComma + idex).append('\n');// 换行
        flush(userphone, sb.toString());
    }

    /** 将字符串写入到文本文件中 */
    private static void flush(String userphone, String data) {
        String strFilePath = getFileName(userphone);
        if (strFilePath != null) {
            FileOutputStream out = null;
            try {
                File file = new File(strFilePath);
                // Opens in append mode, so each call adds one row. Write errors are printed and
                // swallowed, so the caller never sees them.
                out = new FileOutputStream(file, true);
                out.write(data.getBytes());
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void deleteFile(String userphone) {
        open();
        String strFilePath = getFileName(userphone);
        if (strFilePath == null) {
            return;
        }
        File logfile = new File(strFilePath);
        if (logfile.exists())
            logfile.delete();
    }

}
