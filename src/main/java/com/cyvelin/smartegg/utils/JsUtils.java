/*
 * Runs an encrypted IR-code script through a JsEvaluator and returns its "parse_ir" result in one
 * of three ways: a Handler message, a callback, or a blocking poll. The script text comes from the
 * first file in the app's private aico/ir directory when one exists, and otherwise from the
 * bundled asset js/ir.js. Either way it is decrypted by AES256 before each call.
 * checkoutCanDownLoadjsfile keeps one downloaded script in that directory by deleting the others
 * before fetching a new one on a background thread. irjs caches the asset text, while content,
 * hasCompleted and timer hold the state of one blocking call.
 */
package com.cyvelin.smartegg.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvelin.smartegg.database.Code;
import com.evgenii.jsevaluator.JsEvaluator;
import com.evgenii.jsevaluator.interfaces.JsCallback;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class JsUtils {

	/**
	 * Cached asset script text, where empty means not yet loaded; getirJsString resets it whenever
	 * a downloaded file is used.
	 */
	private String irjs = "";

	/**
	 * Static, so every instance, and every JsEvaluator built here, uses the context from the
	 * latest constructor call.
	 */
	public static Context jsContent;

	/**
	 * Written by the JsEvaluator callback and read by the polling loop in callairAsyn, hence
	 * volatile.
	 */
	volatile String content = "";
	volatile boolean hasCompleted = false;
	int timer = 0;

	public static JsUtils utils = null;

	public JsUtils(Context context) {
		jsContent = context;
	}

	/**
	 * Lazily creates one shared instance; later calls keep the first context and ignore the
	 * argument.
	 */
	public static JsUtils getUtils(Context context) {
		if (utils == null) {
			utils = new JsUtils(context);
		}
		return utils;
	}

	/**
	 * Runs parse_ir with the JSON and the five settings, then wraps the result in a Code whose key
	 * value is header followed by the script output. It posts that Code to mHandler with what = 1.
	 * The code index encodes the mode: -5 when pw is "off", otherwise -1 for md "cold" and -2 for
	 * any other mode.
	 */
	public void callairHandler(String json,final String pw,final String md,final String wd,final String ws
			,final String tp, final Handler mHandler, final String header, final long remoter_id, final long user_remoter_id, final String en_name){
        Logger.t("sander").d("pw = " + pw + " md = " + md + " wd = " + wd + " ws " + ws + " tp = " + tp);
		// Newlines are stripped so the JSON reaches the script as a single line.
		final String finaljs =json.replace("\n", "");

		Logger.t("sander").d("json = " + finaljs);
		String irString = getirJsString();
		JsEvaluator jsEvaluator = new JsEvaluator(jsContent);
		jsEvaluator.callFunction(irString, new JsCallback() {
			@Override
			public void onResult(String result) {
				Logger.t("sander").d("js call : " + result);
				Code code = new Code();
				code.setEn_name(en_name);
				code.setKey_value(header + result);
				code.setRemoter_id(remoter_id);
				code.setUser_remoter_id(user_remoter_id);
				code.setCode_id(-999L);
				if ("off".equals(pw)) {
					code.setCode_index(-5);
				} else {
					code.setCode_index("cold".equals(md) ? -1 : -2);
				}
				code.setCn_name(tp);

				Message message = new Message();
				message.what = 1;
				message.obj = code;
				mHandler.sendMessage(message);
			}
		}, "parse_ir", finaljs, pw, md, wd, ws, tp);
	}

	/**
	 * Same evaluation as callairHandler, but the raw script result goes straight to
	 * finish.onResultCode.
	 */
	public void callair(String json,final String pw,final String md,final String wd,final String ws
                         ,final String tp, final FinishIrCode finish){
		Logger.t("sander").d("pw = " + pw + " md = " + md + " wd = " + wd + " ws " + ws + " tp = " + tp);
		final String finaljs =json.replace("\n", "");

		Logger.t("sander").d("json = " + finaljs);
		String irString = getirJsString();
		JsEvaluator jsEvaluator = new JsEvaluator(jsContent);
		jsEvaluator.callFunction(irString, new JsCallback() {
					@Override
					public void onResult(String result) {
						Logger.t("sander").d("js call : " + result);
						finish.onResultCode(result);
					}

		}, "parse_ir", finaljs, pw, md, wd, ws, tp);
	}

	/**
	 * Blocks the caller until the callback sets hasCompleted or the poll gives up, then returns
	 * content, which stays empty on timeout. The result fields belong to the instance, so calls on
	 * the shared instance must not overlap.
	 */
	public String callairAsyn(String json,final String pw,final String md,final String wd,final String ws
			 ,final String tp){
		Logger.t("sander").d("pw = " + pw + " md = " + md + " wd = " + wd + " ws " + ws + " tp = " + tp);
		hasCompleted = false;
		content = "";
		timer = 0;

		final String finaljs =json.replace("\n", "");

		Logger.t("sander").d("json = " + finaljs);
		String irString = getirJsString();
		JsEvaluator jsEvaluator = new JsEvaluator(jsContent);
		jsEvaluator.callFunction(irString, new JsCallback() {
					@Override
					public void onResult(String result) {
						Logger.t("sander").d("js call : " + result);
						content = result;
						hasCompleted = true;
					}
		}, "parse_ir", finaljs, pw, md, wd, ws, tp);

		// wait for the callback, giving up after about 100 polls
		while(!hasCompleted){
			try {
				Thread.sleep(10);
				timer = timer + 1;
				// timer passes 100 on the 101st iteration, after roughly 1010 ms of 10 ms sleeps.
				if (timer > 100) {
					break;
				}
			} catch (Exception e) {
			}
		}

		return content;
	}
	
	/**
	 * A downloaded file wins over the asset. Its text is decrypted and irjs is cleared, so a later
	 * fallback rereads the asset.
	 */
	public String getirJsString() {

		 String filestring = getIrFileString();
		 if (filestring == null) {
			String jsstring = getFromAssets("js/ir.js");
			 if (jsstring != null) {
				 return getAirJsonFrom(jsstring);
			 }
		 }else {
			 String json = getAirJsonFrom(filestring);
			 irjs = "";
			 return json;
		 }
		return irjs;
	}

	/**
	 * Reads the asset only while irjs is empty, so fileName matters only on the first load. Lines
	 * are joined without separators. On a read error, whatever was read so far is cached and
	 * returned.
	 */
	public String getFromAssets(String fileName) {
		if(irjs.equals("")){
			String Result = "";
			BufferedReader bufReader = null;
			try {
				InputStreamReader inputReader = new InputStreamReader(jsContent.getResources().getAssets().open(fileName));
				bufReader = new BufferedReader(inputReader);
				String line = "";
				while ((line = bufReader.readLine()) != null)
					Result += line;
			} catch (Exception e) {
			    Logger.t("sander_errror").d(e.toString());
			} finally {
				if (bufReader != null) {
					try {
						bufReader.close();
					} catch (IOException e) {
						Logger.t("sander_errror").d(e.toString());
					}
				}
			}
			irjs = Result;
		} 
		return irjs;
    }
	
	/**
	 * Takes the encrypted script text itself and returns AES256's decryption of it.
	 */
	public static String getAirJsonFrom(String path){
		return AES256.aes_decrypt_256(path);
	}
	
	//url为需要下的链接
	public void checkoutCanDownLoadjsfile(String last_var,String url){
		// Keeps the script for last_var on disk under the name last_var + "_ir". If that file
		// exists the script is just reloaded; otherwise every file in the directory is deleted
		// before the download, so getIrFileString later finds only the new one.
		Logger.t("sander").d("last_var = " + last_var + " url = " + url);
		String filename = last_var + "_ir";
		String dirpath = getirjsFileDirction();
		String filepath = dirpath + filename;
		File file = new File(filepath);
		if (file.exists()) {
			//如果文件在直接取js
			getirJsString();
		}else{
			//如果文件不存在，删除已存在的js文件
			List<File> irfiles = getIrFiles(dirpath);
			if (irfiles.size() > 0) {
				for (File f : irfiles) {
					f.delete();
				}
			}
			//开始下载文件
			downloadjsfile(url, filepath);
		}
		
	}
	
	/**
	 * Downloads on a new thread with a 3 s connect timeout, and only a 200 response is copied byte
	 * by byte to file_path. A copy that fails partway deletes the partial file. getirJsString runs
	 * afterwards in both cases, while any other status simply disconnects.
	 */
	public void downloadjsfile(final String js_url,final String file_path) {
		
		new Thread(){
			@Override
			public void run() {
				super.run();
                Logger.t("sander").d("下载ir file");
				try {
					URL url = new URL(js_url);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.setConnectTimeout(3000);//设置超时的时间
			        conn.setRequestMethod("GET");//设置请求的方式
			       
			        if(conn.getResponseCode()==200){
			        	InputStream inputStream =conn.getInputStream();
						FileOutputStream outputStream = new FileOutputStream(file_path);
						boolean completed = false;
						try {
							int ch;
					        while ((ch = inputStream.read()) != -1) {
					                outputStream.write(ch);
					        }
					        completed = true;
						} catch (IOException e) {
							Logger.t("sander").d(e.toString());
						} finally {
							outputStream.close();
							inputStream.close();
							if (completed) {
								Logger.t("sander").d(" ir 文件下载完成!!!");
							} else {
								new File(file_path).delete();
							}
							getirJsString();
						}
			        }
			        conn.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
		}
		}.start();
	}
	
	/**
	 * Builds the directory path under internal storage and creates the directory on first use; the
	 * path is returned even when mkdirs fails.
	 */
	public String getirjsFileDirction(){
		String destDirPath = jsContent.getFilesDir()
				.getAbsolutePath() + "/aico/" + "/ir/";
		File targetFile = new File(destDirPath);
		if (!targetFile.exists()) {
			boolean istrue = targetFile.mkdirs();
			if (istrue) {
				Logger.t("sander").d("文件创建成功");
				
			}else {
				Logger.t("sander").d("文件创建失败");
			}
		} 
		return destDirPath;
	}
	
	/**
	 * Returns every entry in the directory, or an empty list when listFiles gives null, as for a
	 * missing path.
	 */
	public List<File> getIrFiles(String path){
		File filepath = new File(path);
		File[] fs = filepath.listFiles();
		List<File> allfiles = new ArrayList<File>();
		if (fs == null) {
			return allfiles;
		}
		for (File f : fs) {
			allfiles.add(f);
		}
		return allfiles;
	}
	
	/**
	 * Uses the first listed file whatever its name, which is why the download step clears the
	 * directory; returns null when the directory is empty.
	 */
	public String getIrFileString(){
		String irjsfile = null;
		List<File> allfiles = getIrFiles(getirjsFileDirction());
		if (allfiles.size()>0) {
			byte[] getbyte = getByteFromFile(allfiles.get(0));
			irjsfile = new String(getbyte);
		}
		return irjsfile;
	}
	
	/**
	 * Reads the whole file in 1000-byte chunks; returns null when the file cannot be opened or
	 * read.
	 */
	public byte[] getByteFromFile(File file){
            
        FileInputStream fin;
		try {
			fin = new FileInputStream(file);
			
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            
            byte[] buffer = new byte[1000];
            int count = 0;
            
            while((count = fin.read(buffer)) != -1)
                   baos.write(buffer, 0, count);

              fin.close();
              baos.close();
              
              return baos.toByteArray();
            
            } catch (FileNotFoundException e) {
               e.printStackTrace();
            } catch (IOException e) {
               e.printStackTrace();
            }
        return null;
    }
}
