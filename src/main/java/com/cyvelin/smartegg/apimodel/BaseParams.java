/*
 * One name/value pair; BaseParamsModel.getParams sets both fields directly.
 */
package com.cyvelin.smartegg.apimodel;

public class BaseParams {
     String name;
     String values;
     
	public String getValues()
    {
    	return values;
    }
    
    public String getName(){
    	return name;
    }
}
