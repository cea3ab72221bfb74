/*
 * Builds request parameters from an object's own String fields using reflection. Fields are sorted
 * by name, each value is read through its public get-prefixed getter, and null values are left
 * out. getParams returns the pairs as BaseParams. GetParamsString joins them URL-encoded as a
 * query string. getSigin joins the raw values, leaving out sign and data, and passes the result
 * through HttpApiCustom.
 */
package com.cyvelin.smartegg.apimodel;

import com.cyvelin.smartegg.apicustom.HttpApiCustom;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BaseParamsModel {

	
	/**
	 * Returns a new empty list on each call and reads no fields.
	 */
	public List<BaseParams> GetParamsList(){
		
		List<BaseParams> params = new ArrayList<BaseParams>();
		
		return params;
	}
	/**
	 * Sorts the caller's array in place by field name. Only fields declared exactly as String
	 * count. A field without a public getter is logged under the sd_error tag and skipped.
	 * Example: a="1", b="2", c=null, sign="x" gives "a=1&b=2".
	 */
	public String getSigin(Field[] fields,Object object)
	{
		Arrays.sort(fields, new Comparator<Field>() {

			@Override
			public int compare(Field o1, Field o2)
			{

				return o1.getName().compareTo(o2.getName());

			}
		});

		String string="";
		for (int i = 0; i < fields.length; i++) {

			String key=fields[i].getName();
			
			if (key.equals("sign")) {
				continue;
			}
			if (key.equals("data")) {
				continue;
			}
			if (fields[i].getGenericType().toString().equals( "class java.lang.String")) {
				try {
				        
					  String methodNameString =key.substring(0, 1).toUpperCase(Locale.US) + key.substring(1);
					  String nodeIndexValueString=(String)object.getClass().getMethod("get"+methodNameString).invoke(object);
					  if (nodeIndexValueString!=null) {
						  if (string.equals("")) {
							  string=key+"="+nodeIndexValueString;
						  }
						  else {
							  string=string+"&"+key+"="+nodeIndexValueString;
						  }
					  }
					
				    } catch (Exception e) {
						Logger.t("sd_error").d("="+e.toString());
				    }
				
				
			}

				
		}
		// The joined string goes to HttpApiCustom.encryptToSHA, and that result goes to
		// HttpApiCustom.getMD5, whose output is returned.
		string=HttpApiCustom.encryptToSHA(string);
		
		string=HttpApiCustom.getMD5(string);
		return string;
		
		
	}
	
	/**
	 * URL-encodes values as UTF-8 but leaves names as they are, so name="a b" gives "name=a+b".
	 * Unlike getSigin, sign and data are included. If encoding throws, the string built so far is
	 * returned.
	 */
	public String GetParamsString(Object object){

	List<BaseParams> params=getParams(object);
	String string="";
	try {
		for (int i = 0; i < params.size(); i++) {
			
			BaseParams tempParams=params.get(i);
			String tempValue = URLEncoder.encode(tempParams.getValues(), "utf-8");
			if (i==0) {
				string=string+tempParams.getName()+"="+tempValue;
				
			}
			else
			{
				string=string+"&"+tempParams.getName()+"="+tempValue;
			}
		}
	} catch (Exception e) {
	}
	
	
	return string;
}

	
	/**
	 * Uses SDObjectValue, so only fields declared on the object's own class are read, not
	 * inherited ones. It applies the same String-type and getter rules as getSigin but keeps sign
	 * and data, and the list comes out in field-name order.
	 */
	public List<BaseParams> getParams(Object object)
	{
		Field[] allfields = new Field[] {};

		try {
			allfields = SDObjectValue.getObjectValues(object);
		} catch (Exception e) {
		}
		
		Arrays.sort(allfields, new Comparator<Field>() {

			@Override
			public int compare(Field o1, Field o2)
			{
				return o1.getName().compareTo(o2.getName());
			}
		});
		List<BaseParams> params=new ArrayList<BaseParams>();
		for (int i = 0; i < allfields.length; i++) {
			
			String key=allfields[i].getName();
			
			if (allfields[i].getGenericType().toString().equals( "class java.lang.String")) {
				try {
				        
					  String methodNameString =key.substring(0, 1).toUpperCase(Locale.US) + key.substring(1);
					  String nodeIndexValueString=(String)object.getClass().getMethod("get"+methodNameString).invoke(object);
					  if (nodeIndexValueString!=null) {
						  
						
						  BaseParams tempParams=new BaseParams();
						  tempParams.name=key;
						  tempParams.values=nodeIndexValueString;
						   params.add(tempParams);
	
					  }
					
				    } catch (Exception e) {
						Logger.t("sd_error").d("="+e.toString());
				    }
				
				
			}
			
		}
		
		
		return params;
	}
	

}
