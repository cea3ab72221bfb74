/*
 * Converts server API model objects into local database entities for device categories, remoters,
 * IR codes, brands, scenes, timers and beacons. Server ids, numbers and colors arrive as strings
 * and are parsed with Long, Integer, Short and Float valueOf/parse calls. A bad value throws out
 * of the device, remoter, code, brand and scene converters, while the timer and beacon converters
 * catch it and return null. Remoter conversion consults the local database: it reuses a stored row
 * when one matches, otherwise it builds a new one and first resolves and writes the remoter's
 * brand through transformBatchDownloadBrandForRemoterApiModelToDB and BrandDBHelp.updatebrand. The
 * user id comes either from RunConstant.user_id or from a passed userid.
 */
package com.cyvelin.smartegg.transform;

import android.content.Context;

import com.cyvelin.smartegg.batch_download_remoters.BrandforRemoterModelObject;
import com.cyvelin.smartegg.batch_download_remoters.RemoterModelObject;
import com.cyvelin.smartegg.brands.BrandModelObject;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Beacon;
import com.cyvelin.smartegg.database.Brand;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Device;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.database.Timer;
import com.cyvelin.smartegg.dbhelp.BrandDBHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.device_categories.DeviceModelObject;
import com.cyvelin.smartegg.downloadRemoters.RemoterCodeModelObject;
import com.cyvelin.smartegg.sync_download.UserBeaconModelObject;
import com.cyvelin.smartegg.sync_download.UserRemoterModelObject;
import com.cyvelin.smartegg.sync_download.UserSceneModelObject;
import com.cyvelin.smartegg.sync_download.UserTimerModelObject;
import com.cyvelin.smartegg.utils.AES256;
import com.google.gson.Gson;

/**
 * 服务器数据转换为本地数据库数据
 * */
public class TransformAPiDB {
	/**设备类型转换*/
	public static Device transformApiModelToDBModel(DeviceModelObject deviceAPIMO){
		Device devicedb = new Device();
		// Any non-numeric or null field throws NumberFormatException here and aborts the whole
		// conversion.
		devicedb.setId(Long.valueOf(deviceAPIMO.getId()));
		devicedb.setCn_name(deviceAPIMO.getName_cn());
		devicedb.setEn_name(deviceAPIMO.getName_en());
		devicedb.setIcon(deviceAPIMO.getIcon());
		devicedb.setWeight(Integer.valueOf(deviceAPIMO.getWeight()));
		devicedb.setUi_type(Integer.valueOf(deviceAPIMO.getUi_type()));
		devicedb.setLast_modify_time(Long.valueOf(deviceAPIMO.getUpdated_at()));
		return devicedb;
	}
	//遥控器数据转换
	public static Remoter transformRemoterApiModelToDB(UserRemoterModelObject userRemoterMO, RemoterModelObject remoterAPIMO,Context con) {
	
		RemoterDBHelp dbhelp = RemoterDBHelp.getHelp(con);
		
		// A stored row is reused only when both the user remoter id and the remoter id match.
		Remoter localdata = dbhelp.getRemoterByUserRemoterAndRemoterID(userRemoterMO.getId(),
				userRemoterMO.getRemoter_id());
		
		// On an existing row only name, code base ids, copy flag, color, modify time and user id
		// are refreshed; icon and brand id keep their stored values, and the row is returned
		// without being written here.
		if(localdata!=null){
			//本地有该遥控器数据则更新
			localdata.setName(userRemoterMO.getName());
			localdata.setCode_base_ids(userRemoterMO.getUsed_code_base_ids());
			localdata.setIs_copy(false);
			localdata.setColor(Float.valueOf(userRemoterMO.getColor()));
			localdata.setLast_modify_time(Long.valueOf(userRemoterMO.getUpdated_at()));
			localdata.setUser_id(Long.valueOf(RunConstant.user_id));
			return localdata;
		}else{
			//本地无该遥控器数据则插入遥控器及其品牌信息
			Remoter remoterdb = new Remoter();
			
			String device_category_id = remoterAPIMO.getDevice_category_id();
			DeviceDBHelp devicedbhelp= DeviceDBHelp.gethelp(con);
			// The device category may be absent locally, in which case devicedb is null and the
			// icon falls back to the empty string below.
			Device devicedb = devicedbhelp.getDeviceByDeviceID(device_category_id);
			
			String brand_id=remoterAPIMO.getBrand().getId();
			
			// The brand is resolved and written before the remoter is built, so the new remoter's
			// brand_id refers to a brand already in the local database.
			Brand brand = transformBatchDownloadBrandForRemoterApiModelToDB(remoterAPIMO.getBrand(), device_category_id, con);
			
			BrandDBHelp branddbhelp = BrandDBHelp.getHelp(con);
			branddbhelp.updatebrand(brand);
			
			remoterdb.setUser_remoter_id(Long.valueOf(userRemoterMO.getId()));
			remoterdb.setRemoter_id(Long.valueOf(userRemoterMO.getRemoter_id()));
			remoterdb.setName(userRemoterMO.getName());
			//获取到的本地设备data为空，防止该遥控器空指针异常
			if(devicedb!=null){
				remoterdb.setIcon(devicedb.getIcon());
			}else{
				remoterdb.setIcon("");
			}
			remoterdb.setCode_base_ids(userRemoterMO.getUsed_code_base_ids());
			remoterdb.setIs_copy(false);
			remoterdb.setUser_id(Long.valueOf(RunConstant.user_id));
			remoterdb.setBrand_id(Long.valueOf(brand_id));
			remoterdb.setColor(Float.valueOf(userRemoterMO.getColor()));  
			remoterdb.setLast_modify_time(Long.valueOf(userRemoterMO.getUpdated_at()));
			return remoterdb;
		}
		
	}
	
	//遥控器编码数据转换
	public static Code transformCodeApiModelToDB(RemoterCodeModelObject codeAPIMO,String remoter_id) {
		Code codedb = new Code();
		codedb.setCode_id(Long.valueOf(codeAPIMO.getId()));
		codedb.setCn_name(codeAPIMO.getName_cn());
		codedb.setEn_name(codeAPIMO.getName_en());
		codedb.setCode_order(Short.valueOf(codeAPIMO.getCode_order()));
		codedb.setCode_group(Short.valueOf(codeAPIMO.getCode_group()));
		codedb.setIcon(codeAPIMO.getIcon());
		
		// is_copy becomes true for any send_method other than "0", including null, because
		// "0".equals(null) is false.
		if("0".equals(codeAPIMO.getSend_method())){
			codedb.setIs_copy(false);
		}else{
			codedb.setIs_copy(true);
		}
		
		// Whatever the server sent, the stored send method is always "0"; the server value
		// survives only through is_copy.
		codedb.setSend_method("0");
		
		//解密服务器下发的红外编码
		codedb.setKey_value(AES256.aes_decrypt_256(codeAPIMO.getIr_code()));

		// The same remoter_id string fills both remoter_id and user_remoter_id.
		codedb.setRemoter_id(Long.valueOf(remoter_id));
		
		codedb.setUser_remoter_id(Long.valueOf(remoter_id));
		
		return codedb;
	}
	//品牌数据转换
	public static Brand transformBrandApiModelToDb(BrandModelObject brandAPIMO){
		Brand branddb=new Brand();
		branddb.setId(Long.parseLong(brandAPIMO.getId()));
		branddb.setCn_name(brandAPIMO.getName_cn());
		branddb.setEn_name(brandAPIMO.getName_en());
		// parseBoolean gives true only for "true" in any letter case; any other text or null gives
		// false.
		branddb.setIs_hot(Boolean.parseBoolean(brandAPIMO.getIs_hot()));
		branddb.setNations(brandAPIMO.getNations());
		return branddb;
	}
	//下载遥控器时附带的品牌数据转换(本地已有则直接返回)
	public static Brand transformBatchDownloadBrandForRemoterApiModelToDB(BrandforRemoterModelObject brandAPIMO,String device_id,Context con){
		BrandDBHelp brandDBHelp = BrandDBHelp.getHelp(con);
		Brand brand = brandDBHelp.getoneBrand(brandAPIMO.getId());
		// A brand already stored is returned unchanged, so the API names and this device_id are
		// not applied to it.
		if(brand!=null)
			return brand;
		else{
			Brand branddb=new Brand();
			branddb.setId(Long.valueOf(brandAPIMO.getId()));
			branddb.setCn_name(brandAPIMO.getName_cn());
			branddb.setEn_name(brandAPIMO.getName_en());
			branddb.setDevice_id(Long.valueOf(device_id));
			branddb.setIs_hot(false);
			// A newly built brand starts as not hot with modify time 0.
			branddb.setLast_modify_time(0L);
			return branddb;
		}
	}
	
	/**
	 * 用户情景数据转换
	 * @param scenedata
	 * @param run_scene_id
	 * @return
	 */
	public static Scene transfromSceneApiModelToDB(UserSceneModelObject scenedata, long run_scene_id) {
		Scene dbdata =new Scene();
		dbdata.setId(Long.valueOf(scenedata.getId()));
		dbdata.setName(scenedata.getName());
		dbdata.setUser_id(Long.valueOf(RunConstant.user_id));
		// Reads the icon field directly rather than through a getter.
		dbdata.setIcon(scenedata.icon);
		dbdata.setColor(Float.valueOf(scenedata.getColor()));
		dbdata.setLast_modify_time(Long.valueOf(scenedata.getUpdated_at()));
		// The scene items are serialized with Gson and stored as one JSON string in content.
		dbdata.setContent(new Gson().toJson(scenedata.getScene_items()));
		dbdata.setRun_scene_id(run_scene_id);
		return dbdata;
	}
	
	//用户定时器数据类型转换
	public static Timer transformTimerApiModelToDB(UserTimerModelObject model,String userid){
		
		// Any exception while parsing, such as a null or non-numeric id, makes the method return
		// null instead of a partial Timer, so callers must handle null.
		try {
			Timer dbdata =new Timer();
			
			dbdata.setId(Long.valueOf(model.getId()));//定时器ID
			
			dbdata.setName(model.getName());			//定时器名称
			
			dbdata.setImei(model.getProduct_sn());   //imei
			
			dbdata.setTarget_id(Long.valueOf(model.getRelation_id()));//目标ID
			
			dbdata.setTarget_type(Short.valueOf(model.getRelation_type()));//目标类型
			
			dbdata.setExec_time(model.getExec_time());//定时器触发时间
			
			dbdata.setExec_day(model.getExec_day()); //执行的星期
			
			dbdata.setRun_timer_id(Long.parseLong(model.getLocal_id())); //本地定时器ID
			
			dbdata.setColor(Float.valueOf(model.getColor()));

			dbdata.setUser_id(Long.valueOf(userid));	//该定时器用户ID
			
			dbdata.setLast_modify_time(Long.parseLong(model.getUpdated_at()));//最后修改时间

			// A converted timer always starts with run status false.
			dbdata.setRunstatus(false);
			
			// The user remoter id is optional; when the server omits it the field is left unset.
			if(model.getUser_remoter_id()!=null){
				dbdata.setUser_remoter_id(Long.valueOf(model.getUser_remoter_id()));
			}
			
			return dbdata;
		} catch (Exception e) {
			return null;
		}

	}
	
	//用户Beacon数据类型转换
		public static Beacon transformBeaconApiModelToDB(UserBeaconModelObject model,String userid){
			
			// As with timers, any parse failure returns null rather than throwing.
			try {
				Beacon bacondb =new Beacon();
				bacondb.setId(Long.parseLong(model.getId())); //beaconDBID
				
				bacondb.setRun_status(false);
				
				bacondb.setImei(model.getProduct_sn());//imei
				
				bacondb.setDistance_mode(Integer.valueOf(model.getDistance()));//距离模式
				
				bacondb.setStart_time(model.getStart_at());//开始时间
				
				bacondb.setEnd_time(model.getEnd_at());	//结束时间
				
				bacondb.setCdtime_mode(Integer.valueOf(model.getGap()));//"冷却时间模式"
				
				bacondb.setSense_mode(Integer.valueOf(model.getSensitivity()));
				
				bacondb.setScene_id(Long.valueOf(model.getUser_scene_id()));
				
				// The server id is written to both id and user_beacon_id.
				bacondb.setUser_beacon_id(Long.parseLong(model.getId()));
				
				// Execution state is reset: run status false and last exec time 0.
				bacondb.setLast_exec_time(0L); //上次执行时间
				
				// The server update time is kept as received; it is the value the beacon sync
				// string reports.
				bacondb.setUpdate_at(model.getUpdated_at());
				
	
				return bacondb;
			} catch (Exception e) {
				return null;
			}

		}


}
