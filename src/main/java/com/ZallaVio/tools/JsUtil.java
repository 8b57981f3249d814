/*
 * Builds JSON text by plain string concatenation for the Unity messages. It produces pairs,
 * objects, arrays and comma-joined lists, and the caller decides where commas go through the
 * bFirst and bEnd flags.
 */
package com.ZallaVio.tools;

public class JsUtil {
	
	/**
	 * Prepends a comma unless bFirst is true, so callers pass true only for a list's first
	 * element.
	 */
	public static String Js_Append(Object o, Boolean bFirst)
	{
		String sz = "";
		if(bFirst == false)
			sz+=",";
		return sz + o.toString();
	}
	public static String Js_AppendString(String o, Boolean bFirst)
	{
		String sz = "";
		if(bFirst == false)
			sz+=",";
		return sz + "\"" + o.toString() + "\"";
	}
	public static String Js_Array(String sz) {
		return "[" + sz + "]";
	}
	public static String Js_Object(String sz)
	{
		return "{" + sz + "}";
	}
	/**
	 * Integers and Booleans are written bare, and any other value is quoted via toString with no
	 * escaping; ("ret", false) gives "ret":false, but ("code", "3") gives "code":"3".
	 */
	public static String Js_Pair(String name, Object value)
	{
		String sz = "\"" + name + "\":";
		
		if(value instanceof Integer)
			sz += value.toString();
		else if(value instanceof Boolean)
			sz += value.toString();
		else 
			sz += "\"" + value.toString() + "\"";
		return sz;
	}
	public static String Js_Pair(String name, Object value, Boolean bEnd)
	{		
		String sz = Js_Pair(name, value);

		if(!bEnd)
			sz+=",";
		return sz;
	}
	/**
	 * jsobj is inserted verbatim, so it must already be JSON text from Js_Object or Js_Array.
	 */
	public static String Js_PairObj(String name, String jsobj, Boolean bEnd)
	{
		String sz = "\"" + name + "\":";
		sz+=jsobj;
		if(!bEnd)
			sz+=",";
		return sz;		
	}

}
