/*
 * Looks up and stores remoters, and builds generated air-conditioner codes from the stored ones.
 * Simple lookups go through remoterDao, which init binds from the inherited daoSession.
 * insertSpecialCodeforAirRemoteControll is the main path. It finds the remoter's device id through
 * DeviceDBHelp, collects its codes through AirRemoterModel, and builds a model string from their
 * egg_code_ids. It then writes an Eco code and one temperature code per source code through
 * CodeDBHelp. Generated codes carry the negated code_id of their source, so a later run finds and
 * updates them instead of adding copies.
 */
package com.cyvelin.smartegg.dbhelp;

import android.content.Context;
import android.text.TextUtils;

import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.RemoterDao;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class RemoterDBHelp extends DataBaseHelp {

	public RemoterDao remoterDao;
	public static RemoterDBHelp dbHelp;

	public RemoterDBHelp(Context context) {
		super(context);
	}

	public static RemoterDBHelp getHelp(Context context) {
		if (dbHelp == null) {
			dbHelp = new RemoterDBHelp(context);
		}
		return dbHelp;
	}

	/**
	 * Loads all remoters of every user to count them.
	 */
	public int getRemoterCount() {
		return remoterDao.loadAll().size();
	}

	@Override
	public void init() {
		remoterDao = daoSession.getRemoterDao();
	}

	public long updateRemoter(Remoter remoter) {
		return remoterDao.insertOrReplace(remoter);
	}

	/**
	 * Long.valueOf throws for a null or non-numeric userId; the catch then leaves the empty list
	 * in place. Results come most-used first.
	 */
	public List<Remoter> getRemoterList(String userId) {
		List<Remoter> list = new ArrayList<Remoter>();
		try {
			list = remoterDao.queryBuilder()
					.where(RemoterDao.Properties.User_id.eq(Long.valueOf(userId)))
					.orderDesc(RemoterDao.Properties.UsedCounts).build()
					.list();
		} catch (Exception e) {
			// on failure the empty list is returned
		}
		return list;
	}
	
	public boolean isExsit(String userRemoterId){
		List<Remoter> list =  remoterDao.queryBuilder()
				.where(RemoterDao.Properties.User_remoter_id.eq(userRemoterId))
				.build().list();
		return list.size()>0?true:false;
	}

	/**
	 * Non-copy remoters are added before copies. userId is compared as given here, not parsed to
	 * Long as in the other list methods.
	 */
	public List<Remoter> getAllRemoterList_feiqi(String userId) {
		List<Remoter> remotersAll = new ArrayList<Remoter>();
		try {
			List<Remoter> list = remoterDao.queryBuilder()
					.where(RemoterDao.Properties.User_id.eq(userId), RemoterDao.Properties.Is_copy.eq(false))
					.build().list();
			for (int k = 0; k < list.size(); k++) {
				remotersAll.add(list.get(k));
			}
			List<Remoter> listcopy = remoterDao.queryBuilder()
					.where(RemoterDao.Properties.User_id.eq(userId), RemoterDao.Properties.Is_copy.eq(true))
					.build().list();
			for (int k = 0; k < listcopy.size(); k++) {
				remotersAll.add(listcopy.get(k));
			}
			Logger.t("sander").d("获取普通遥控器 " + list.size());
			Logger.t("sander").d("获取学习遥控器 " + listcopy.size());
		} catch (Exception e) {
			Logger.t("sander").d("我也不知道的错误 " + e.toString());
		}
		Logger.t("sander").d("获取遥控器 " + remotersAll.size());
		return remotersAll;
	}

	
	/**
	 * The whereOr clause is ANDed with the user filter, so rows whose Is_copy is null count the
	 * same as false.
	 */
	public List<Remoter> getDownRemoterList(String userId) {
		List<Remoter> list = new ArrayList<Remoter>();
		try {
			list = remoterDao.queryBuilder().where(RemoterDao.Properties.User_id.eq(Long.valueOf(userId)))
					.whereOr(RemoterDao.Properties.Is_copy.isNull(),RemoterDao.Properties.Is_copy.eq(false)).build().list();
		} catch (Exception e) {
			Logger.t("sd").d("不知道的错误 " + e.toString());
		}
		return list;
	}
	
	/**
	 * Chained where calls are ANDed: this user's rows with Is_copy true.
	 */
	public List<Remoter> getStudyRemoterList(String userId) {
		List<Remoter> list = new ArrayList<Remoter>();
		try {
			list = remoterDao.queryBuilder()
					.where(RemoterDao.Properties.User_id.eq(Long.valueOf(userId)))
					.where(RemoterDao.Properties.Is_copy.eq(true)).build().list();
			Logger.t("sander").d("userid = "+userId+",remoter size "+list.size());
		} catch (Exception e) {
			Logger.t("sd").d("不知道的错误 " + e.toString());
		}
		return list;
	}

	public void deleteRemoterByID(long id) {
		remoterDao.deleteByKey(id);

	}

	public Remoter loadRemoter(long id) {
		return remoterDao.load(id);
	}

	
	
	/**
	 * With more than one match the first row is returned after a log entry; the same first-row
	 * rule holds in the single-key lookups below.
	 */
	public Remoter getRemoterByUserRemoterAndRemoterID(String userRemID, String remID) {
		List<Remoter> list = remoterDao.queryBuilder().where(RemoterDao.Properties.User_remoter_id.eq(userRemID),RemoterDao.Properties.Remoter_id.eq(remID))
				.build().list();
		if (list.size() == 0) {
			return null;
		}
		if (list.size() == 1) {
			return list.get(0);
		}
		if (list.size() > 1) {
			Logger.t("sander").d("我判定这是个错误,已经超出了我的控制");
			return list.get(0);
		}
		return null;
	}

	public Remoter getWithUserRemoterId(String userRemID) {
		List<Remoter> list = remoterDao.queryBuilder().where(RemoterDao.Properties.User_remoter_id.eq(userRemID))
				.build().list();
		if (list.size() == 0) {
			return null;
		}
		if (list.size() == 1) {
			return list.get(0);
		}
		if (list.size() > 1) {
			return list.get(0);
		}
		return null;
	}
	
	public Remoter getRemoterWithID(String _ID) {
		List<Remoter> list = remoterDao.queryBuilder().where(RemoterDao.Properties.Id.eq(_ID))
				.build().list();
		if (list.size() == 0) {
			return null;
		}
		if (list.size() == 1) {
			return list.get(0);
		}
		if (list.size() > 1) {
			return list.get(0);
		}
		return null;
	}

	public Remoter getWithStudyUserRemoterId(String userRemID) {
		List<Remoter> list = remoterDao.queryBuilder()
				.where(RemoterDao.Properties.User_remoter_id.eq(userRemID), RemoterDao.Properties.Is_copy.eq(true))
				.build().list();
		if (list.size() == 0) {
			return null;
		}
		if (list.size() == 1) {
			return list.get(0);
		}
		if (list.size() > 1) {
			return list.get(0);
		}
		return null;
	}

	public Remoter getRemoterWithRemoterID(String remoterID) {
		List<Remoter> list = remoterDao.queryBuilder().where(RemoterDao.Properties.Remoter_id.eq(remoterID))
				.build().list();
		if (list.size() == 0) {
			return null;
		}
		if (list.size() == 1) {
			return list.get(0);
		}
		if (list.size() > 1) {
			Logger.t("sd_error").d("md,你运行错了 [getRemoterWithUserRemoterID]");
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * Resolves the remoter by its user remoter key, then maps that remoter's icon to a device id.
	 * The key must exist: a missing remoter makes the getIcon call throw.
	 */
	public long getDeviceIdWithRemoterByRemoterID(String userRemoterKey) {
		Remoter remoter = getWithUserRemoterId(userRemoterKey);
		DeviceDBHelp help = DeviceDBHelp.gethelp(context);
		long deviceIDByIcon  = help.getDeviceIDByIcon(remoter.getIcon());
		
		return deviceIDByIcon;
	}
	
	/**
	 * 空调遥控器的Eco模式按键
	 */
	public List<Code> getEcoModelAirCodeListByRemoterID(String userRemoterKey){
		Remoter remoter = getWithUserRemoterId(userRemoterKey);
		if (remoter == null) {
			return new ArrayList<Code>();
		}
		// Codes are tied to the remoter's primary key, passed as a decimal string.
		String remote_pk = remoter.getId()+"";
		List<Code> list = CodeDBHelp.gethelp(context).getEcoModelCodesWithRemoterPk(remote_pk);
		if (list == null) {
			return new ArrayList<Code>();
			
		}
		return list;
	}
	
	public Code getEcoModelAirCode(String remoterKey,String codeID){
		Remoter remoter = getWithUserRemoterId(remoterKey);
		String remote_pk = remoter.getId()+"";
		return CodeDBHelp.gethelp(context).getEcoModelCode(remote_pk, codeID);
	}
	
	
	
	public List<Code> getCodeListForAirRemoteControllbyRemoterID(String userRemoterKey ){
		Remoter remoter = getWithUserRemoterId(userRemoterKey);
		AirRemoterModel airRemoterModel = new AirRemoterModel(context, remoter);
		List<Code> lst = airRemoterModel.getAllAirCodeList();
		return lst;
	}
	
	
	/**
	 * 空调遥控器的data字段为空时，为其温度按键在本地生成 key_value
	 */
	public void insertSpecialCodeforAirRemoteControll(Remoter remoter,boolean mapKeyEnable) {
		// Only device id 4 continues. Only remoters whose data is empty or the literal text "null"
		// get generated codes.
		RemoterDBHelp help = RemoterDBHelp.getHelp(context);
		String userRemoterKey = remoter.getUser_remoter_id()+"";
		long deviceIDWithRemoter = help.getDeviceIdWithRemoterByRemoterID(userRemoterKey);
		//判断是不是空调遥控器 , 通过icon 对应的设备判断
		//判断Remoter的data 字段是不是空的
		if (deviceIDWithRemoter == 4) {
			
			if (remoter == null) {
				return ;
			}
			if (TextUtils.isEmpty(remoter.getData()) || "null".equals(remoter.getData())) {
				List<Code> airCodeListbyRemoterID = getCodeListForAirRemoteControllbyRemoterID(userRemoterKey);
				if (airCodeListbyRemoterID == null ||(airCodeListbyRemoterID != null && airCodeListbyRemoterID.size() == 0)) {
					return ;
				}
				
				//获取这个遥控器的model 根据egg_code_id
				String ecoModelCodeKeyModel = getEcoModelCodeKeyModel(airCodeListbyRemoterID);
				
				// The remoter is loaded again by its key before the Eco code is written.
				insertEcoCodeForAirRemoteControll(getWithUserRemoterId(userRemoterKey), ecoModelCodeKeyModel);
				
				CodeDBHelp help2 = CodeDBHelp.gethelp(context);
				
				List<Code> resultList = new ArrayList<>();
				for (int i = 0; i < airCodeListbyRemoterID.size(); i++) {
					Code codeNode = airCodeListbyRemoterID.get(i);
					// The clone is edited so the source code object stays unchanged.
					Code airCodeDeep = (Code) DataBaseHelp.deepClone(codeNode);
					
					long airCodeID = airCodeDeep.getCode_id();
					// Positive ids are negated to mark the generated copy, e.g. 12 becomes -12;
					// ids already zero or below are kept as they are.
					if (airCodeDeep.getCode_id()>0) {
						airCodeID = 0-airCodeID;
					}
					
					Code airCode = help2.getByCodeIDAndUserRemoterID(airCodeID, airCodeDeep.getUser_remoter_id());
					
					String code_key_value = getEcoModelCodeKeyForTemperature(codeNode,ecoModelCodeKeyModel);
					
					//新的温度如果没有存在, 添加新的温度编码
					if (airCode == null) {
						airCodeDeep.setCode_id(airCodeID);
						airCodeDeep.setKey_value(code_key_value);
						// A null id lets the database assign a new primary key instead of
						// overwriting the source row.
						airCodeDeep.setId(null);
						
						resultList.add(airCodeDeep);
					}else{
						
						// An existing generated code is saved only if its owner or key value
						// changed, so a rerun with the same data writes nothing.
						boolean checkIsUpdate = false;
						Long user_remoter_id = airCodeDeep.getUser_remoter_id();
						if (!airCode.getUser_remoter_id().equals(user_remoter_id)) {
							airCode.setUser_remoter_id(user_remoter_id);
							checkIsUpdate = true;
						}
						if (!code_key_value.equals(airCode.getKey_value())) {
							airCode.setKey_value(code_key_value);
							checkIsUpdate = true;
						}
						if (checkIsUpdate) {
							resultList.add(airCode);
						}
					}
						
				}
				
				if (resultList.size() > 0 ) {
					// All new and changed codes are written in one batch.
					help2.updateCodes(resultList);
					
					Logger.t("sander").d("现在再保存遥控器 "+remoter.getRemoter_id()+" => "+airCodeListbyRemoterID.size());
					for (int i = 0; i < resultList.size(); i++) {
						Code code = resultList.get(i);
						Logger.t("sander").d("保存封装按键 "+code.getCode_id()+","+code.getKey_value());
					}
					
				}else {
					Logger.t("sander").d("本地存在，不需要更新");
				}
				
				
			}
		}
	}
	
	/**
	 * 添加新的 Eco 编码
	 */
	public void insertEcoCodeForAirRemoteControll(Remoter remoter,String ecoModelCodeKeyModel) {
		RemoterDBHelp help = RemoterDBHelp.getHelp(context);
		String userRemoterKey = remoter.getUser_remoter_id()+"";
		long deviceIDWithRemoter = help.getDeviceIdWithRemoterByRemoterID(userRemoterKey);

		//判断是不是空调遥控器 , 通过icon 对应的设备判断
		if (deviceIDWithRemoter == 4) {
			
				// The Eco key is FE0F followed by the model string.
				String ecoModelCodeKeyForAutoEco = getEcoModelCodeKeyForAutoEco(ecoModelCodeKeyModel);
				//Eco模式 FE0F + modelcode ;

				AirRemoterModel airRemoterModel = new AirRemoterModel(context, remoter);
				
				// The Eco code is built from a clone of the power-off code and renamed "Eco" with
				// icon ak_eco. Its code_id is negated whatever its sign.
				if (airRemoterModel.getPowerOffCode() != null) {
					Code powerOffCode = (Code) DataBaseHelp.deepClone(airRemoterModel.getPowerOffCode());
					
					long airCodeID = powerOffCode.getCode_id();
					airCodeID = 0-airCodeID;
					
					Code airCode = CodeDBHelp.gethelp(context).getByCodeIDAndUserRemoterID(airCodeID, powerOffCode.getUser_remoter_id());
					if (airCode == null) {
						powerOffCode.setCode_id(airCodeID);
						powerOffCode.setId(null);
						powerOffCode.setCn_name("Eco");
						powerOffCode.setEn_name("Eco");
						powerOffCode.setIcon("ak_eco");
						powerOffCode.setKey_value(ecoModelCodeKeyForAutoEco);
						CodeDBHelp.gethelp(context).updateCode(powerOffCode);
					}else{
						if (!ecoModelCodeKeyForAutoEco.equals(airCode.getKey_value())) {
							airCode.setKey_value(ecoModelCodeKeyForAutoEco);
							CodeDBHelp.gethelp(context).updateCode(airCode);
						}
					}
					
				}
			
		}
	}

	/**
	 * Takes the digits from the code's English name and writes them in hex, padded to two
	 * characters, after FD0F. Example: "Cool 26" gives 26, hex "1a", result "FD0F1a" plus the
	 * model. The hex digits are lowercase, and a name with no digits returns "".
	 */
	public String getEcoModelCodeKeyForTemperature(Code code,String ecoModelCodeKeyModel) {
		String error = "";
		String temperature = getTemperatureFromCodeNameWithCode(code);
		String intToHex = temperature.equals("") ? "" : Integer.toHexString(Integer.parseInt(temperature));
		if (intToHex.length() <= 2) {
			int length = intToHex.length();
			switch (length) {
			case 1:
				intToHex = "0" + intToHex;
				break;
			}
		}
		
		if (!temperature.equals("")) {
			error = "FD0F"+intToHex+ecoModelCodeKeyModel;
		}
		
		return error;
	}
	
	public String getEcoModelCodeKeyForAutoEco(String ecoModelCodeKeyModel) {
		String error = "FE0F"+ecoModelCodeKeyModel;
		return error;
	}
	/**
	 * Same format from an int, so the result is never empty. A negative temp gives the eight-digit
	 * two's-complement hex.
	 */
	public String getRuleCodeForTemperature(int temp,String ecoModelCodeKeyModel) {
		String error = "";
		String temperature = temp+"";
		String intToHex = Integer.toHexString(Integer.parseInt(temperature));
		if (intToHex.length() <= 2) {
			int length = intToHex.length();
			switch (length) {
			case 1:
				intToHex = "0" + intToHex;
				break;
			}
		}
		if (!temperature.equals("")) {
			error = "FD0F"+intToHex+ecoModelCodeKeyModel;
		}
		
		return error;
	}

	/**
	 * Keeps only ASCII digits '0'..'9' in order, e.g. "H-30" gives "30".
	 */
	public String getTemperatureFromCodeNameWithCode(Code initByEggCode_id) {
		String code = "";
		String enName = initByEggCode_id.getEn_name();
		enName = enName.trim();
		if (enName != null && !enName.equals("")) {
			StringBuilder sb=new StringBuilder();   
			for(int i=0;i<enName.length();i++)
			{

				if(enName.charAt(i)>= 48 && enName.charAt(i)<= 57)
				{
					sb.append(enName.charAt(i));
				}
			}
			code = sb.toString();
		}

		return code;
	}
	
	/**
	 * Returns the lowercased first character of the English name. Anything other than 'c' or 'h'
	 * is logged but still returned.
	 */
	public String getAirModelFromCodeNameWithCode(Code code){
		String sunString = code.getEn_name().substring(0, 1).toLowerCase();
		if (sunString.equals("c")) {
		}else if (sunString.equals("h")){
		}else{
			Logger.t("sander").d("这里呈现的是一个未知的错误  errorInfo = "+sunString+" is not 'c' or 'h'");
		}
		return sunString;
	}
	
	
	/**
	 * Builds a key such as "c-26" and scans this remoter's Eco codes for a lowercased English name
	 * that contains it. When several match, the last one wins.
	 */
	public Code getAirModel_TeperatureFromCodeNameWithCode(Code code) {
		String airModel = getAirModelFromCodeNameWithCode(code);
		String temperature = getTemperatureFromCodeNameWithCode(code);

		String airModelAndTemperature = airModel+"-"+temperature;
		Code specialCode = null;
		List<Code> airCodeByRemoterID = getEcoModelAirCodeListByRemoterID(code.getUser_remoter_id()+"");
		for (int i = 0; i < airCodeByRemoterID.size(); i++) {
			Code code_node = airCodeByRemoterID.get(i);
			if (code_node.getEn_name().toLowerCase().contains(airModelAndTemperature)) {
				specialCode = code_node;
			}
		}
		if (specialCode != null) {
			Logger.t("sander").d("查询到的code = "+specialCode.getCode_id()+" runid = "+specialCode.getEgg_code_id());
		}
		return specialCode;
	}
	
	/**
	 * The first code's id is written before the loop and again inside it. Ids 1 and 2 give "0100"
	 * + "0100" + "0200". Codes with a null egg_code_id add nothing.
	 */
	public String getEcoModelCodeKeyModel(List<Code> airCodeListbyRemoterID) {
		if (airCodeListbyRemoterID == null || airCodeListbyRemoterID.size() == 0) {
			return "";
		}
		String ecoModelCodeKeyModel = "";
		Integer str_id = airCodeListbyRemoterID.get(0).getEgg_code_id();
		if (str_id!=null) {
			ecoModelCodeKeyModel = ""+getIntToHex(""+str_id);
		}
		for (int i = 0; i < airCodeListbyRemoterID.size(); i++) {
			Code code = airCodeListbyRemoterID.get(i);
			Integer str_id2 = code.getEgg_code_id();
			if (str_id2 != null) {
				ecoModelCodeKeyModel += getIntToHex(""+str_id2);
			}
		}
		return ecoModelCodeKeyModel;
	}
	
	/**
	 * Pads the hex form to four digits and swaps its two bytes: 26 becomes "001a" then "1a00", and
	 * 300 becomes "012c" then "2c01". Five or more hex digits skip the padding and move only the
	 * first two characters to the end. Null or empty input returns "0", and non-numeric input
	 * returns "".
	 */
	public static String getIntToHex(String str) {
		if (str == null || "".equals(str)) {
			return "0";
		}
		try {
			int  i = Integer.parseInt(str);
			Logger.t("ble_ti").d("init num:" + i);
			str = Integer.toHexString(i);
			if (str.length() == 3) {
				str = "0" + str;
			}
			else if (str.length() == 2) {
				str = "00" + str;
			}
			else if (str.length() == 4) {
				
			}
			else if (str.length() == 1) {
				str = "000" + str;
			}
			// swap the two bytes (little endian)
			str = str.substring(2) + str.substring(0, 2);
		} catch (Exception e) {
			str = "";
		}
		
		return str;
	}
	
	/**
	 * Deletes every remoter row for all users.
	 */
	public void clear() {
		remoterDao.deleteAll();

	}

}
