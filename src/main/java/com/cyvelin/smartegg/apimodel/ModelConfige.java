/*
 * Integer result codes kept as public constants: 0 for success and five-digit values for errors.
 * Code in this package can compare a returned code against them by name rather than by raw number.
 */
package com.cyvelin.smartegg.apimodel;

public class ModelConfige {
	// 返回码

	// 正确
	public static final int rescode_ok = 0;
	// 错误
	public static final int rescode_40001 = 40001;
	/**
	 * The error codes run in blocks by their first two digits, from 40 to 47. The code gives them
	 * no meaning beyond the number itself.
	 */
	public static final int rescode_40002 = 40002;
	public static final int rescode_41001 = 41001;
	public static final int rescode_41002 = 41002;
	public static final int rescode_41003 = 41003;
	public static final int rescode_41004 = 41004;
	public static final int rescode_41005 = 41005;
	public static final int rescode_41006 = 41006;
	public static final int rescode_42001 = 42001;
	public static final int rescode_42002 = 42002;
	public static final int rescode_43001 = 43001;
	public static final int rescode_43002 = 43002;
	public static final int rescode_43003 = 43003;
	public static final int rescode_43004 = 43004;
	public static final int rescode_43005 = 43005;
	public static final int rescode_43006 = 43006;
	public static final int rescode_44001 = 44001;
	public static final int rescode_45001 = 45001;
	public static final int rescode_45002 = 45002;
	public static final int rescode_46001 = 46001;
	public static final int rescode_46002 = 46002;
	public static final int rescode_46003 = 46003;
	public static final int rescode_46004 = 46004;
	
	public static final int rescode_47001 = 47001;
	
	
}
