/*
 * Returns the fields declared directly on the object's class, or null for a null object.
 */
package com.cyvelin.smartegg.apimodel;

import java.lang.reflect.Field;

public class SDObjectValue {
	public static Field[] getObjectValues(Object object)throws Exception
	{
        Field fields[]= null;
		if (object!=null) {
		 fields =object.getClass().getDeclaredFields();
		 
		}
        return fields;
	}

}
