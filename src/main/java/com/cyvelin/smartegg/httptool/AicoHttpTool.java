/*
 * Keeps the local database of remoters, learned remoters, custom keys, scenes, timers and beacons
 * in step with the server, and also wraps FinalHttp file downloads. There are two sync entry
 * points. syncUserData reports progress through SEUserDataSyncCallback, and downLoadDeviceList
 * reports through numbered Handler messages. Both refresh device categories, send the stored
 * revision to a version check, then fetch changes since the last sync time and apply each kind,
 * deleting entries whose status is "4". Remoters need a second batch request for their full
 * definitions before codes are written. A failed batch clears the stored revision.
 */
package com.cyvelin.smartegg.httptool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.batch_download_remoters.BatchDownloadRemotersApiService;
import com.cyvelin.smartegg.batch_download_remoters.BatchDownloadRemotersModelObject;
import com.cyvelin.smartegg.batch_download_remoters.BatchDownloadRemotersParamsModel;
import com.cyvelin.smartegg.batch_download_remoters.RemoterModelObject;
import com.cyvelin.smartegg.beacon.BeaconManager;
import com.cyvelin.smartegg.check_verision_sync.CheckVersionSyncApiService;
import com.cyvelin.smartegg.check_verision_sync.CheckVersionSyncModelObject;
import com.cyvelin.smartegg.check_verision_sync.CheckVersionSyncParamsModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Beacon;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.CustomCode;
import com.cyvelin.smartegg.database.Device;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.Timer;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.CustomCodeDbHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.cyvelin.smartegg.device_categories.DeviceCategoriesApiService;
import com.cyvelin.smartegg.device_categories.DeviceCategoriesModelObject;
import com.cyvelin.smartegg.device_categories.DeviceCategoriesParamsModel;
import com.cyvelin.smartegg.device_categories.DeviceModelObject;
import com.cyvelin.smartegg.downloadRemoters.RemoterCodeModelObject;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.sync_download.CustomUserRemoter;
import com.cyvelin.smartegg.sync_download.CustomUserRemoterCode;
import com.cyvelin.smartegg.sync_download.SyncDownloadApiService;
import com.cyvelin.smartegg.sync_download.SyncDownloadModelObject;
import com.cyvelin.smartegg.sync_download.SyncDownloadParamsModel;
import com.cyvelin.smartegg.sync_download.SyncUserInfoParamsModel;
import com.cyvelin.smartegg.sync_download.UserBeaconModelObject;
import com.cyvelin.smartegg.sync_download.UserCopyRemoterCodeKeyModelObject;
import com.cyvelin.smartegg.sync_download.UserCopyRemoterSyncModelObject;
import com.cyvelin.smartegg.sync_download.UserRemoterCodeModelObject;
import com.cyvelin.smartegg.sync_download.UserRemoterModelObject;
import com.cyvelin.smartegg.sync_download.UserSceneModelObject;
import com.cyvelin.smartegg.sync_download.UserTimerModelObject;
import com.cyvelin.smartegg.transform.SyncUserInfoTransformDB;
import com.cyvelin.smartegg.transform.TransformAPiDB;
import com.cyvelin.smartegg.ui.BeaconListFragment;
import com.cyvelin.smartegg.ui.MainActivity;
import com.cyvelin.smartegg.ui.RemoterListFragment;
import com.cyvelin.smartegg.ui.SceneListFragment;
import com.cyvelin.smartegg.ui.TimerListFragment;
import com.cyvelin.smartegg.utils.RemoteCodeSendManager;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class AicoHttpTool {
	/**
	 * Lazily created shared instance, returned by getHttpTool.
	 */
	private static AicoHttpTool httpTool;
	/**
	 * Receives the progress, success and failure events that fileHandler forwards.
	 */
	public FileCallBack mFileCallBack;

	/**
	 * The first caller's context is kept. Later calls return the same instance whatever context
	 * they pass.
	 */
	public static AicoHttpTool getHttpTool(Context context) {
		if (httpTool == null) {
			httpTool = new AicoHttpTool(context);
		}
		return httpTool;
	}

	/**
	 * Every database helper in this class is reached through this field, not through the mContext
	 * parameters the sync methods take.
	 */
	private Context context;

	public AicoHttpTool(Context context) {
		this.context = context;
	}

	/**
	 * Only this constructor sets mFileCallBack, which fileHandler forwards to.
	 */
	public AicoHttpTool(Context context, FileCallBack mFileCallBack) {
		this.mFileCallBack = mFileCallBack;
		this.context = context;
	}

	/**
	 * One static client is shared by every instance, so settings made in download apply to all
	 * later requests on it.
	 */
	private static FinalHttp fh = new FinalHttp();

	/**
	 * 方法描述:下载 参数说明: url, 保存路径
	 */
	public HttpHandler<File> downLoadAPK(String url, String fkey) {
		// Passes fileHandler as the callback, so download events reach mFileCallBack.
		return download(context, url, fkey, fileHandler);
	}

	/**
	 * 方法描述:下载文件
	 * 
	 * @param back
	 *            下载回调
	 */
	public static HttpHandler<File> download(Context context, String url, String target, AjaxCallBack<File> back) {
		// Sets the timeout on the shared client to 1000 * 50 = 50,000 ms before each download.
		fh.configTimeout(1000 * 50);
		HttpHandler<File> fileHandler = fh.download(url, target, back);
		return fileHandler;
	}

	/**
	 * Adapts FinalHttp's callback to FileCallBack. Progress counts pass through unchanged, success
	 * reports the fixed string "done" instead of the File, and failure reports only the
	 * Throwable's message.
	 */
	public AjaxCallBack<File> fileHandler = new AjaxCallBack<File>() {

		@Override
		public void onLoading(long count, long current) {
			mFileCallBack.onLoading(count, current);
		}

		@Override
		public void onSuccess(File t) {
			mFileCallBack.onSuccess("done");
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			mFileCallBack.onFailure(t.getMessage());
		}
	};

	/**
	 * As this class calls it, onBeginCheckUserDataSync comes first. Next comes onBeginSyncUserData
	 * or onCheckUserDataSyncFinished, then onResponseCheck for each sync and batch response, and
	 * finally onFinished. A failed version check ends with onCheckUserDataSyncFinished(false) and
	 * never reaches onFinished.
	 */
	public interface SEUserDataSyncCallback {
		public void onBeginCheckUserDataSync();

		public void onCheckUserDataSyncFinished(boolean hasNewUserData);

		public void onBeginSyncUserData();

		public void onResponseCheck(SDBaseModel sync);

		public void onFinished(boolean isSuccess);
	}

	/**
	 * The category request and the version check are both started here. The check is started right
	 * after Send returns, not from inside the category callback.
	 */
	public void syncUserData(Context mContext,
			final SEUserDataSyncCallback callback, final Handler mHandler) {
		DeviceCategoriesParamsModel device = new DeviceCategoriesParamsModel(
				"0");
		new DeviceCategoriesApiService(device).Send(new SDCallback() {

			@Override
			public void onFailure(Exception e) {

				// Category failure is reported only through mHandler, never through callback.
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1003);
				}
			}

			@Override
			public void onResponse(SDBaseModel obj) {
				DeviceCategoriesModelObject res = (DeviceCategoriesModelObject) obj;
				// A non-zero rescode leaves the category table untouched. Otherwise each category
				// is converted and upserted one by one.
				if (res.getRescode() == 0) {
					for (int i = 0, count = res.getDevice_categories().size(); i < count; i++) {
						DeviceModelObject tempTest = res.getDevice_categories().get(i);
						Device device = TransformAPiDB.transformApiModelToDBModel(tempTest);
						DeviceDBHelp.gethelp(context).updateOneDeviceInfo(device);// 更新分类
					}
				}
			}
		});
		// Uses mContext for LocalConstant, while the category update above uses the field context.
		checkToSyncUserData(mContext, callback, mHandler);
	}

	private void checkToSyncUserData(final Context mContext,
			final SEUserDataSyncCallback callback, final Handler mHandler) {
		// The stored revision lets the server decide need_sync. It is an empty string after a
		// failed remoter batch.
		String revision = LocalConstant.getInstance(mContext).getRevision();
		CheckVersionSyncParamsModel modelParams = new CheckVersionSyncParamsModel(
				RunConstant.user_id, LocalConstant.getInstance(mContext)
						.getToken(), revision);
		if (callback != null) {
			callback.onBeginCheckUserDataSync();
		}
		new CheckVersionSyncApiService(modelParams)
				.Send(new SDCallback() {

					@Override
					public void onFailure(Exception e) {
						if (callback != null) {
							callback.onCheckUserDataSyncFinished(false);
						}
					}

					@Override
					public void onResponse(SDBaseModel obj) {
						CheckVersionSyncModelObject res = (CheckVersionSyncModelObject) obj;
						Logger.t("syncdev").d("同步下载 " + res.need_sync);
						// Only rescode 0 with need_sync equal to the string "true" reports
						// onBeginSyncUserData. Any other response reports
						// onCheckUserDataSyncFinished instead.
						if (res.getRescode() == 0
								&& "true".equals(res.need_sync)) {
							if (callback != null) {
								callback.onBeginSyncUserData();
							}
						} else {
							if (callback != null) {
								callback.onCheckUserDataSyncFinished(true);
							}
						}

						// The sync download below runs after every check response, whatever
						// need_sync says. Only the callback reported above differs.
						String lastSyncTime = LocalConstant.getInstance(
								mContext).getLastSyncTime();
						beginSyncUserData(mContext, lastSyncTime, callback,
								mHandler);
					}
				});
	}

	/**
	 * Fetches the changes since lastSyncTime, together with a summary of the local user data, and
	 * applies them in the order the remoter batch allows.
	 */
	private void beginSyncUserData(Context mContext, String lastSyncTime,
			final SEUserDataSyncCallback callback, final Handler mHandler) {

		SyncUserInfoParamsModel syncUserInfo = SyncUserInfoTransformDB
				.getsyncUserInfo(mContext);
		SyncDownloadParamsModel model = new SyncDownloadParamsModel(
				RunConstant.user_id, LocalConstant.getInstance(mContext)
						.getToken(), lastSyncTime, syncUserInfo);
		new SyncDownloadApiService(model).Send(new SDCallback() {
			@Override
			public void onFailure(Exception e) {
				if (callback != null) {
					callback.onFinished(false);
				}
			}

			@Override
			public void onResponse(SDBaseModel obj) {
				SyncDownloadModelObject res = (SyncDownloadModelObject) obj;
				// The raw response goes to callback before its rescode is checked, so the caller
				// sees failed responses too.
				if (callback != null) {
					callback.onResponseCheck(obj);
				}
				if (res.getRescode() == 0) {
					// The revision is stored before any remoter or scene is written. A failed
					// remoter batch clears it again, so the next check asks for a new sync.
					LocalConstant.getInstance(mContext).setRevision(
							res.revision);
					// Any user remoter entry, even one that is only a deletion, takes the batch
					// path. An empty list saves the rest directly.
					if (res.user_remoters.size() != 0) {
						// This adapter forwards only onResponseCheck and onFinished to the outer
						// callback. The batch response is therefore reported as well, and the
						// begin and check events are dropped.
						dowloadUserRemotersFromSync(res, new SEUserDataSyncCallback() {
							@Override
							public void onResponseCheck(SDBaseModel sync) {
								if (callback != null) {
									callback.onResponseCheck(sync);
								}
							}
							
							@Override
							public void onFinished(boolean isSuccess) {
								if (callback != null) {
									callback.onFinished(isSuccess);
								}
							}
							
							@Override
							public void onCheckUserDataSyncFinished(boolean hasNewUserData) {
							}
							
							@Override
							public void onBeginSyncUserData() {
							}
							
							@Override
							public void onBeginCheckUserDataSync() {
							}
						}, mHandler);
					} else {
						saveUserDataToDB(res, callback);
					}
					
				} else {
					if (callback != null) {
						callback.onFinished(false);
					}
				}
			}
		});
	}

	/**
	 * Deletes user remoters whose status is "4" and collects the remoter ids of all the others
	 * into one comma-separated string. For example, ids 11 (status "1"), 12 (status "4") and 13
	 * (status "2") delete 12 locally and request "11,13".
	 */
	private void dowloadUserRemotersFromSync(final SyncDownloadModelObject syncModelObject,
			final SEUserDataSyncCallback callback, final Handler mHandler) {
		
		List<UserRemoterModelObject> user_remoters = syncModelObject.user_remoters;
		String remoter_id = "";
		for (int i = 0, count = user_remoters.size(); i < count; i++) {
			UserRemoterModelObject userRemoter = user_remoters.get(i);
			if (userRemoter.status.equals("4")) {
				deleteUserRemoterFromDB(userRemoter);
			} else {
				// The first id is appended without a leading comma, so the list never starts with
				// ",".
				if (remoter_id.equals("")) {
					remoter_id += userRemoter.getRemoter_id();
				} else {
					remoter_id += ("," + userRemoter.getRemoter_id());
				}
			}
		}
		// The return keeps saveUserDataToDB from running until the batch response arrives; a
		// failed batch ends the sync without saving scenes, timers or beacons, and clears the
		// revision.
		if (!remoter_id.equals("")) {// 有需要下载的遥控器
			// The batch path only starts when at least one id was collected. If every entry was a
			// deletion, the else branch saves the remaining data straight away.
			BatchDownloadRemotersParamsModel model = new BatchDownloadRemotersParamsModel(
					remoter_id);
			new BatchDownloadRemotersApiService(model).Send(new SDCallback() {
				
				@Override
				public void onResponse(SDBaseModel obj) {
					BatchDownloadRemotersModelObject res = (BatchDownloadRemotersModelObject) obj;
					if (callback != null) {
						callback.onResponseCheck(obj);
					}
					if (res.getRescode() == 0) {
						List<RemoterModelObject> remoters = res.remoters;
						// Remoters and their codes are written first, then saveUserDataToDB writes
						// the other kinds and reports onFinished(true).
						saveUserRemoterToDBV2(remoters, user_remoters, mHandler);
						saveUserDataToDB(syncModelObject, callback);
					} else {
						LocalConstant.getInstance(context).setRevision("");
						if (callback != null) {
							callback.onFinished(false);
						}
					}
				}
				
				@Override
				public void onFailure(Exception e) {
					LocalConstant.getInstance(context).setRevision("");
					if (callback != null) {
						callback.onFinished(false);
					}
				}
			});
			return;
		} else {
			saveUserDataToDB(syncModelObject, callback);
		}
	}

	/**
	 * Applies learned remoters, scenes, timers, custom keys and beacons, in that order. It then
	 * reloads the beacon manager from the stored beacon run status for the current user and device
	 * serial, and finally reports onFinished(true). User remoters are not handled here.
	 */
	private void saveUserDataToDB(final SyncDownloadModelObject res, SEUserDataSyncCallback callback) {
		List<UserCopyRemoterSyncModelObject> user_copy_remoters = res.user_copy_remoters;
		saveStudyRemoter(context, user_copy_remoters);
		List<UserSceneModelObject> user_scenes = res.user_scenes;
		saveUserSceneToDB(user_scenes);
		List<UserTimerModelObject> user_timers = res.user_timers;
		saveUserTimerToDB(user_timers);
		CustomUserRemoter custom_remoters = res.custom_remoters;
		saveCustomerRemoter(context, custom_remoters);
		List<UserBeaconModelObject> user_beacons = res.user_beacons;
		saveUserBeaconToDB(user_beacons);
		// The beacon manager is reloaded after saveUserBeaconToDB, so it reads the beacons just
		// written.
		BeaconManager.getInstance().loadBeacon(
				BeaconDbHelp.getHelp(context).getBeaconRunStatus(
						RunConstant.user_id,
						AIBLEService.instance.getSerialNumber()));
		if (callback != null) {
			callback.onFinished(true);
		}
	}

	/**
	 * Handler-only variant of syncUserData. Each response object is sent as message 1004, and
	 * request failures send 1003.
	 */
	public void downLoadDeviceList(Context mContext, final Handler mHandler) {
		DeviceCategoriesParamsModel device = new DeviceCategoriesParamsModel(
				"0");
		new DeviceCategoriesApiService(device).Send(new SDCallback() {

			@Override
			public void onFailure(Exception e) {

				if (mHandler != null) {
					mHandler.sendEmptyMessage(1003);
				}
			}

			@Override
			public void onResponse(SDBaseModel obj) {
				DeviceCategoriesModelObject res = (DeviceCategoriesModelObject) obj;
				// Message 1004 carries the response before its rescode is checked.
				if (mHandler != null) {
					Message msg = new Message();
					msg.obj = obj;
					msg.what = 1004;
					mHandler.sendMessage(msg);
				}
				if (res.getRescode() == 0) {
					for (int i = 0, count = res.getDevice_categories().size(); i < count; i++) {
						DeviceModelObject tempTest = res.getDevice_categories().get(i);
						Device device = TransformAPiDB.transformApiModelToDBModel(tempTest);
						DeviceDBHelp.gethelp(context).updateOneDeviceInfo(device);// 更新分类
					}
				}
				
			}
		});
		// Called right after the category request is sent, not from its callback.
		checkAppDataVersionFromServer(mContext, mHandler);
	}

	/**
	 * Unlike checkToSyncUserData, the sync download here starts only when rescode is 0 and
	 * need_sync is "true". It is preceded by message 1002; any other response sends 1003.
	 */
	private void checkAppDataVersionFromServer(final Context mContext,
			final Handler mHandler) {
		String revision = LocalConstant.getInstance(mContext).getRevision();
		CheckVersionSyncParamsModel modelParams = new CheckVersionSyncParamsModel(
				RunConstant.user_id, LocalConstant.getInstance(mContext)
						.getToken(), revision);
		new CheckVersionSyncApiService(modelParams).Send(new SDCallback() {

			@Override
			public void onFailure(Exception e) {

				if (mHandler != null) {
					mHandler.sendEmptyMessage(1003);
				}
			}

			@Override
			public void onResponse(SDBaseModel obj) {
				CheckVersionSyncModelObject res = (CheckVersionSyncModelObject) obj;
				Logger.t("syncdev").d("同步下载 " + res.need_sync);
				if (mHandler != null) {
					Message msg = new Message();
					msg.obj = obj;
					msg.what = 1004;
					mHandler.sendMessage(msg);
				}
				if (res.getRescode() == 0 && "true".equals(res.need_sync)) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(1002);
					}
					String lastSyncTime = LocalConstant.getInstance(mContext)
							.getLastSyncTime();
					syncDwonload(mContext, lastSyncTime, mHandler);
				} else {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(1003);
					}
				}
			}
		});
	}

	public static int BATCHDOWNLOADREMOTERCODE = 102;
	public static final int SyncRemoterFinish = 3201;
	public static final int SyncSceneFinish = 3202;
	public static final int SyncTimerFinish = 3203;

	/**
	 * Applies a sync response inline. saveUserRemoterToDBV1 only starts the batch request, so
	 * learned remoters, scenes, timers, custom keys and beacons are saved here without waiting for
	 * the batch callback.
	 */
	public void syncDwonload(final Context context, String lastSyncTime,
			final Handler mHandler) {
		SyncUserInfoParamsModel syncUserInfo = SyncUserInfoTransformDB
				.getsyncUserInfo(context);
		SyncDownloadParamsModel model = new SyncDownloadParamsModel(
				RunConstant.user_id, LocalConstant.getInstance(context)
						.getToken(), lastSyncTime, syncUserInfo);
		new SyncDownloadApiService(model).Send(new SDCallback() {
			@Override
			public void onFailure(Exception e) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1003);
				}
			}

			@Override
			public void onResponse(SDBaseModel obj) {
				SyncDownloadModelObject res = (SyncDownloadModelObject) obj;

				if (mHandler != null) {
					Message msg = new Message();
					msg.obj = obj;
					msg.what = 1004;
					mHandler.sendMessage(msg);
					// dismissProgress is called only when mHandler is non-null.
					MainActivity.instance.dismissProgress();
				}
				Logger.t("syncdev").d("同步文件!!!");
				if (res.getRescode() == 0) {
					LocalConstant.getInstance(context).setRevision(
							res.revision);

					List<UserRemoterModelObject> user_remoters = res.user_remoters;
					saveUserRemoterToDBV1(user_remoters, mHandler);

					List<UserCopyRemoterSyncModelObject> user_copy_remoters = res.user_copy_remoters;
					saveStudyRemoter(context, user_copy_remoters);

					List<UserSceneModelObject> user_scenes = res.user_scenes;
					saveUserSceneToDB(user_scenes);

					List<UserTimerModelObject> user_timers = res.user_timers;
					saveUserTimerToDB(user_timers);

					CustomUserRemoter custom_remoters = res.custom_remoters;
					saveCustomerRemoter(context, custom_remoters);

					List<UserBeaconModelObject> user_beacons = res.user_beacons;
					saveUserBeaconToDB(user_beacons);
					BeaconManager.getInstance().loadBeacon(
							BeaconDbHelp.getHelp(context).getBeaconRunStatus(
									RunConstant.user_id,
									AIBLEService.instance.getSerialNumber()));
				} else if (res.getRescode() == 40002) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(1001);
					}
				}

			}
		});
	}

	/**
	 * A null argument changes nothing. An empty data list deletes every custom code of the current
	 * user. Each entry with group 99 deletes the matching stored code; the others update it or
	 * insert it. For example, id 7 with group 99 is deleted if present, while id 8 with group 2
	 * and order 5 is inserted when absent.
	 */
	public void saveCustomerRemoter(Context context,
			CustomUserRemoter custom_remoters) {

		if (custom_remoters == null) {
			return;
		}
		if (custom_remoters.data.size() == 0) {
			CustomCodeDbHelp.gethelp(context).deleteByUserId(RunConstant.user_id);
		}
		List<CustomUserRemoterCode> data = custom_remoters.data;
		for (CustomUserRemoterCode customUserRemoterCode : data) {
			CustomCode customCodes = CustomCodeDbHelp.gethelp(context).getById(customUserRemoterCode.id);
			if (customUserRemoterCode.group == 99) {
				if (customCodes != null) {
					CustomCodeDbHelp.gethelp(context).delete(customCodes);
				}
				continue;
			}
			// An existing row gets only its group and order changed, and its other fields are kept
			// as stored.
			if (customCodes != null) {
				customCodes.setCode_group((short) customUserRemoterCode.group);
				customCodes.setCode_order((short) customUserRemoterCode.order);
				CustomCodeDbHelp.gethelp(context).saveOrUpdate(customCodes);
			} else {
				CustomCode newCustomCodes = new CustomCode();
				newCustomCodes.setId(customUserRemoterCode.id);
				newCustomCodes.setCode_group((short) customUserRemoterCode.group);
				newCustomCodes.setCode_order((short) customUserRemoterCode.order);
				newCustomCodes.setUser_id(customUserRemoterCode.user_id);
				newCustomCodes.setCode_id(customUserRemoterCode.key_id);
				newCustomCodes.setRemoter_id(customUserRemoterCode.remoter_id);
				newCustomCodes.setCode_type(customUserRemoterCode.key_type);
				CustomCodeDbHelp.gethelp(context).saveOrUpdate(newCustomCodes);
			}
		}
	}

	/**
	 * Deletes by the server's user beacon id, the same key saveUserBeaconToDB uses for lookups.
	 */
	private void deleteUserBeaconFromDB(UserBeaconModelObject userBeaconModelObject) {
		String userBeaconId = userBeaconModelObject.getId();
		BeaconDbHelp.getHelp(context).deleteByUserBeaconId(userBeaconId);
	}

	/**
	 * Learned (copy) remoters are deleted when their status is "4". Otherwise the row found by its
	 * learned id, or a new row, is filled from the server, upserted, and its keys are replaced as
	 * a whole. The remoter list is refreshed at the end, even for an empty list.
	 */
	private void saveStudyRemoter(Context context,
			List<UserCopyRemoterSyncModelObject> user_copy_remoters) {
		for (UserCopyRemoterSyncModelObject userCopyRemoter : user_copy_remoters) {
			if (userCopyRemoter.status.equals("4")) {
				deleteUserCopyRemoterFromDB(userCopyRemoter);
			} else {
				Logger.t("syncdev").d("保存学习的遥控器"	+ userCopyRemoter.id);
				Remoter remoter = RemoterDBHelp.getHelp(context).getWithStudyUserRemoterId(userCopyRemoter.id);
				if (remoter == null) {
					remoter = new Remoter();
				}
				remoter.setColor(Float.parseFloat(userCopyRemoter.color));
				remoter.setName(userCopyRemoter.name);
				if (userCopyRemoter.brand_id != null) {
					remoter.setBrand_id(Long.parseLong(userCopyRemoter.brand_id));
				}
				// The copy's id is stored as both user_remoter_id and remoter_id, which is the
				// pair deleteUserCopyRemoterFromDB later searches by.
				remoter.setUser_remoter_id(Long.parseLong(userCopyRemoter.id));
				remoter.setRemoter_id(Long.parseLong(userCopyRemoter.id));
				Device device = DeviceDBHelp.gethelp(context).getDeviceByDeviceID(userCopyRemoter.device_category_id);
				if (device != null) {
					remoter.setIcon(device.getIcon());
				}
				remoter.setIs_copy(true);
				remoter.setUser_id(Long.parseLong(RunConstant.user_id));

				remoter.setLast_modify_time(Long
						.valueOf(userCopyRemoter.updated_at));
				// The value updateRemoter returns is what the code rows below use as their
				// remoter_id.
				long countIndex = RemoterDBHelp.getHelp(context).updateRemoter(remoter);

				// Existing codes are removed before the server's keys are inserted, so keys
				// dropped on the server do not remain locally.
				CodeDBHelp.gethelp(context).deleteByRemoterId(countIndex);

				List<Code> codes = new ArrayList<Code>();
				for (UserCopyRemoterCodeKeyModelObject code : userCopyRemoter.keys) {
					Code c = new Code();
					c.setCode_id(Long.valueOf(code.getId()));
					c.setIs_copy(true);
					c.setIcon(code.code_default_icon);
					c.setKey_value(code.code);
					c.setCn_name(code.name);
					c.setEn_name(code.name);
					c.setCode_group(Short.parseShort(code.code_group));
					c.setCode_order(Short.parseShort(code.code_order));
					c.setRemoter_id(countIndex);
					c.setUser_remoter_id(Long.parseLong(userCopyRemoter.id));

					// Every learned key is stored with code index 0.
					c.setCode_index(0);

					codes.add(c);
				}
				CodeDBHelp.gethelp(context).updateCodes(codes);
				Logger.t("syncdev").d("保存学习的遥控器 id = " + remoter.getUser_remoter_id());
			}
		}
		// The refresh is posted with runOnUiThread because fragment views may only be touched on
		// the UI thread.
		if (RemoterListFragment.instance != null) {
			Activity activity = RemoterListFragment.instance.getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						RemoterListFragment.instance.refresh();
					}
				});
			}
		}
	}

	/**
	 * Passes the copy's id as both arguments, matching how saveStudyRemoter stores it. Unlike
	 * deleteUserRemoterFromDB, this does not remove scenes or refresh the list.
	 */
	private void deleteUserCopyRemoterFromDB( UserCopyRemoterSyncModelObject userCopyRemoter) {
		String user_id = userCopyRemoter.getId();
		// 得到remoter_id 然后根据userid 和 remoterID 判断 数据库是否有这样的操作
		String remoter_id = userCopyRemoter.getId();

		Remoter remoter = RemoterDBHelp.getHelp(context)
				.getRemoterByUserRemoterAndRemoterID(user_id, remoter_id);
		if (remoter != null) {
			Logger.t("syncdev").d("删除学习遥控器 " + remoter.getId());
			RemoteCodeSendManager.deleteRemoteAtLocalByRemoterId(context, remoter.getId());
		}
	}

	/**
	 * Deletes user remoters with status "4" and builds the same comma-separated id list as
	 * dowloadUserRemotersFromSync. It then starts BatchdownloadUserRemoter only when that list is
	 * non-empty.
	 */
	private void saveUserRemoterToDBV1(List<UserRemoterModelObject> user_remoters, Handler mHandler) {
		String remoter_id = "";
		for (int i = 0, count = user_remoters.size(); i < count; i++) {
			UserRemoterModelObject userRemoter = user_remoters.get(i);
			if (userRemoter.status.equals("4")) {
				Logger.t("syncdev").d("删除 userRemoterID = " + userRemoter.getRemoter_id());
				deleteUserRemoterFromDB(userRemoter);
			} else {
				if (remoter_id.equals("")) {
					remoter_id += userRemoter.getRemoter_id();
				} else {
					remoter_id += ("," + userRemoter.getRemoter_id());
				}
			}
		}
		Logger.t("syncdev").d("添加 remoterIDs = " + remoter_id);
		if (!remoter_id.equals("")) {// 有需要下载的遥控器
			BatchdownloadUserRemoter(remoter_id, user_remoters, mHandler);
		}
	}

	/**
	 * For each downloaded remoter, finds the user entry with the same remoter id, converts the
	 * pair, and copies the rule header and data when a rule is present. It then upserts the
	 * remoter and writes each code base with learned values overlaid. Device category 4 then gets
	 * its extra handling, and the remoter list is refreshed.
	 */
	private void saveUserRemoterToDBV2(List<RemoterModelObject> remoters,
			List<UserRemoterModelObject> user_remoters, Handler mHandler) {
		
		for (int i = 0, size = remoters.size(); i < size; i++) {
			RemoterModelObject remoterModelObject = remoters.get(i);
			UserRemoterModelObject tempUserRemoter = null;
			for (UserRemoterModelObject userRemoterModelObject : user_remoters) {
				if (userRemoterModelObject.getRemoter_id().equals(remoterModelObject.getId())) {
					tempUserRemoter = userRemoterModelObject;
					break;
				}
			}
			// tempUserRemoter is used without a null check, so each downloaded remoter id is
			// expected to appear in user_remoters.
			List<UserRemoterCodeModelObject> user_keys = tempUserRemoter.getUser_keys();
			Remoter remoter = TransformAPiDB.transformRemoterApiModelToDB(tempUserRemoter, remoterModelObject, context);
			if (remoterModelObject.rule != null) {
				remoter.setIr_header(remoterModelObject.rule.ir_header);
				remoter.setData(remoterModelObject.rule.data);
			}
			long countIndex = RemoterDBHelp.getHelp(context).updateRemoter(remoter);
			// 数据库更新成功后
			int codeSize = remoterModelObject.code_bases.size();
			for (int index = 0; index < codeSize; index++) {
				RemoterCodeModelObject remoterCodeModelObject = remoterModelObject.code_bases.get(index);
				// An existing code is found by its code id together with the user remoter id.
				Code codeDB = CodeDBHelp.gethelp(context).getByCodeIDAndUserRemoterID(
						Long.valueOf(remoterCodeModelObject.getId()),
						remoter.getUser_remoter_id());
				if (codeDB == null) {
					Code code = TransformAPiDB.transformCodeApiModelToDB(remoterCodeModelObject, tempUserRemoter.getId());
					updateUserLearnedKeys(user_keys, code);
					code.setRemoter_id(countIndex);
					CodeDBHelp.gethelp(context).updateCode(code);
				} else {
					Logger.t("syncdev").d("存在按键:" + remoterCodeModelObject.getName_cn());
					Code code = TransformAPiDB.transformCodeApiModelToDB(remoterCodeModelObject, tempUserRemoter.getId());
					updateUserLearnedKeys(user_keys, code);
					code.setRemoter_id(countIndex);
					// The stored row id is reused only when the remoter ids match. For example, a
					// stored row with id 55 and remoter_id 9 meets countIndex 9, so row 55 is
					// updated; with countIndex 10 the row id stays unset.
					if (code.getRemoter_id() != null && code.getRemoter_id().equals(codeDB.getRemoter_id())) {
						code.setId(codeDB.getId());
					}
					CodeDBHelp.gethelp(context).updateCode(code);
				}
			}
			// The device category is looked up after the remoter and its codes are written, using
			// the user remoter id as a string.
			long deviceID = RemoterDBHelp.getHelp(context).getDeviceIdWithRemoterByRemoterID(remoter.getUser_remoter_id() + "");
			// For device category 4, a remoter whose data is non-empty and not the literal "null"
			// sends message 1998 with its user remoter id when mHandler is non-null.
			// Otherwise the special codes are inserted locally.
			if (deviceID == 4L) {
				if (remoter != null && !TextUtils.isEmpty(remoter.getData())
						&& !"null".equals(remoter.getData())) {
					Message msg = new Message();
					msg.what = 1998;
					msg.obj = remoter.getUser_remoter_id();
					if (mHandler != null) {
						mHandler.sendMessage(msg);
					}
				} else {
					RemoterDBHelp.getHelp(context).insertSpecialCodeforAirRemoteControll(
							remoter, AIBLEService.instance != null && AIBLEService.instance.isNewEgg());
				}
			}
			// The refresh is posted once for each downloaded remoter, inside the loop.
			if (RemoterListFragment.instance != null) {
				Activity activity = RemoterListFragment.instance.getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The instance is checked again because it may have been cleared
							// before the runnable runs.
							if (RemoterListFragment.instance != null)
								RemoterListFragment.instance.refresh();
						}
					});
				}
			}
		}
	}
	/**
	 * Matches the key_id string against the code id converted to a string. For example, key_id
	 * "301" matches code id 301. The first match sets the learned key value, marks the code as a
	 * copy and sets send method "1". An empty list leaves the code unchanged.
	 */
	private void updateUserLearnedKeys(List<UserRemoterCodeModelObject> user_keys , Code code) {
		if (user_keys.size() != 0) {
			for (UserRemoterCodeModelObject userRemoterCodeModelObject : user_keys) {
				if (userRemoterCodeModelObject.key_id.equals(""
						+ code.getCode_id())) {
					code.setKey_value(userRemoterCodeModelObject.code);
					code.setIs_copy(true);
					code.setSend_method("1");
					break;
				}
			}
		}
	}
	
	/**
	 * Handler variant of the batch download. Each response is sent as 1004, and a successful save
	 * is followed by 1003.
	 */
	private void BatchdownloadUserRemoter(String remoter_id, final List<UserRemoterModelObject> user_remoters,
			final Handler mHandler) {
		BatchDownloadRemotersParamsModel model = new BatchDownloadRemotersParamsModel(remoter_id);
		new BatchDownloadRemotersApiService(model).Send(new SDCallback() {
			
			@Override
			public void onResponse(SDBaseModel obj) {
				BatchDownloadRemotersModelObject res = (BatchDownloadRemotersModelObject) obj;
				if (mHandler != null) {
					Message msg = new Message();
					msg.obj = obj;
					msg.what = 1004;
					mHandler.sendMessage(msg);
				}
				// A non-zero rescode sends only 1004; 1003 follows only after a successful save or
				// on failure. A failed batch clears the revision, so the next check syncs again.
				if (res.getRescode() == 0) {
					List<RemoterModelObject> remoters = res.remoters;
					saveUserRemoterToDBV2(remoters, user_remoters, mHandler);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(1003);
					}
				} else {
					LocalConstant.getInstance(context).setRevision("");
				}
			}
			
			@Override
			public void onFailure(Exception e) {
				LocalConstant.getInstance(context).setRevision("");
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1003);
				}
			}
		});
	}
	
	/**
	 * Looks up the local remoter by the user remoter id and the remoter id. When it exists, the
	 * remoter is deleted through RemoteCodeSendManager, scenes that use it are removed, and the
	 * remoter list is refreshed. When it is not found, nothing happens.
	 */
	private void deleteUserRemoterFromDB(UserRemoterModelObject userRemoter) {
		String user_id = userRemoter.getId();
		// 得到remoter_id 然后根据userid 和 remoterID 判断 数据库是否有这样的操作
		String remoter_id = userRemoter.getRemoter_id();

		Remoter remoter = RemoterDBHelp.getHelp(context).getRemoterByUserRemoterAndRemoterID(user_id, remoter_id);
		if (remoter != null) {
			Logger.t("syncdev").d("删除遥控器 " + remoter.getId());
			RemoteCodeSendManager.deleteRemoteAtLocalByRemoterId(context, remoter.getId());
			checkHasSceneWhenDeleteRemoter(remoter.getUser_remoter_id()+"");
			if (RemoterListFragment.instance != null) {
				Activity activity = RemoterListFragment.instance.getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							RemoterListFragment.instance.refresh();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Deletes every scene id the helper returns for the current user and this user remoter id. The
	 * scene list is refreshed even when none were found.
	 */
	private void checkHasSceneWhenDeleteRemoter(String user_remoter_id) {
		List<Long> ids = ScenceDBHelp.getHelp(context).checkehasSceneWhenDeleteControll(RunConstant.user_id,user_remoter_id);
		if (ids.size() != 0) {
			for (Long long1 : ids) {
				ScenceDBHelp.getHelp(context).deleteByID(long1);
			}
		}
		if (SceneListFragment.instance != null) {
			Activity activity = SceneListFragment.instance.getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SceneListFragment.instance.refresh();
					}
				});
			}
		}
	}
	
	/**
	 * Scenes with status "4" are deleted, and the others are converted and upserted. The list is
	 * refreshed once, after the loop.
	 */
	private void saveUserSceneToDB(List<UserSceneModelObject> user_scenes) {
		for (int i = 0, count = user_scenes.size(); i < count; i++) {
			UserSceneModelObject userScene = user_scenes.get(i);
			ScenceDBHelp scenceDBHelp = ScenceDBHelp.getHelp(context);
			if (userScene.status.equals("4")) {
				deleteUserSceneFromDB(userScene);
			} else {
				// 查询本地场景ID, 如果不存在返回0
				scenceDBHelp.updateScene(TransformAPiDB.transfromSceneApiModelToDB(userScene,
						scenceDBHelp.getrunSceneID(userScene.getId(), RunConstant.user_id)));
			}
		}
		if (SceneListFragment.instance != null) {
			Activity activity = SceneListFragment.instance.getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SceneListFragment.instance.refresh();
					}
				});
			}
		}
	}
	
	/**
	 * Deletes by the scene's server id parsed as a Long; a non-numeric id throws
	 * NumberFormatException.
	 */
	private void deleteUserSceneFromDB(UserSceneModelObject userscene) {
		Logger.t("syncdev").d("删除场景 " + userscene.getId());
		Long sceneId = Long.valueOf(userscene.getId());
		ScenceDBHelp.getHelp(context).deleteByID(sceneId);
	}
	
	/**
	 * Each timer is looked up by its user timer id before conversion. When the conversion returns
	 * null, the entry is skipped entirely, deletion included.
	 */
	private void saveUserTimerToDB(List<UserTimerModelObject> user_timers) {
		for (int i = 0, count = user_timers.size(); i < count; i++) {
			UserTimerModelObject userTimer = user_timers.get(i);
			Timer temp = TimerDBHelp.getHelp(context).getTimerByuserTimerID(Long.valueOf(userTimer.getId()));
			Timer databaseUserTimer = TransformAPiDB.transformTimerApiModelToDB(userTimer, RunConstant.user_id);
			if (databaseUserTimer != null) {
				if (userTimer.status.equals("4")) {
					deleteUserTimerFromDB(userTimer);
				} else {
					// The local run status and status change time are kept, so a sync does not
					// overwrite a timer's on or off state on the device.
					if (temp != null) {
						databaseUserTimer.setRunstatus(temp.getRunstatus());
						databaseUserTimer.setChange_status_time(temp.getChange_status_time());
					}
					TimerDBHelp.getHelp(context).updateTimer(databaseUserTimer);
				}
			}
		}
		if (TimerListFragment.instance != null) {
			Activity activity = TimerListFragment.instance.getActivity();
			if (activity != null)
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						TimerListFragment.instance.refresh();
					}
				});
		}
	}
	
	/**
	 * Beacons follow the same rules as timers. A null conversion skips the entry, status "4"
	 * deletes it, and otherwise the local run_status is kept on the upserted row.
	 */
	private void saveUserBeaconToDB(List<UserBeaconModelObject> user_beacons) {
		for (int i = 0, count = user_beacons.size(); i < count; i++) {
			
			Beacon tempBeacon = BeaconDbHelp.getHelp(context).getBeaconByUserBeaconId(user_beacons.get(i).getId());
			UserBeaconModelObject userBeaconModelObject = user_beacons.get(i);
			Beacon beacon = TransformAPiDB.transformBeaconApiModelToDB(userBeaconModelObject, RunConstant.user_id);
			if (beacon != null) {
				if (userBeaconModelObject.status.equals("4")) {
					deleteUserBeaconFromDB(userBeaconModelObject);
				} else {
					if (tempBeacon != null) {
						beacon.setRun_status(tempBeacon.getRun_status());
					}
					BeaconDbHelp.getHelp(context).updateBeacon(beacon);
				}
			}
		}
		if (BeaconListFragment.instance != null) {
			Activity activity = BeaconListFragment.instance.getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BeaconListFragment.instance.refresh();
					}
				});
			}
		}
	}
	
	/**
	 * Deletes by the server timer id parsed as a Long; a non-numeric id throws
	 * NumberFormatException.
	 */
	private void deleteUserTimerFromDB(UserTimerModelObject userTimer) {
		Logger.t("syncdev").d("删除定时 Id = " + userTimer.getId());
		TimerDBHelp.getHelp(context).delete(Long.valueOf(userTimer.getId()));
	}
}
