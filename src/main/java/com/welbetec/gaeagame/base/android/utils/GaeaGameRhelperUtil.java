/*
 * Looks up Android resource IDs by name, so callers can reach resources without compile-time R
 * references. Most methods ask Resources.getIdentifier for one resource type in the context's own
 * package. The styleable, attr and styleable-array lookups instead read static fields of generated
 * R classes by reflection through getResourceId. They try the context package first and then two
 * fixed library packages, and stop at the first hit; if all three miss they return 0 or null.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 根据名字取R Id
 *
 */
public class GaeaGameRhelperUtil {

    /**
     * 获取layout
     */
    public static int getLayoutResIDByName(Context context, String layoutResIDName) {
       // getIdentifier returns 0 when no layout has this name, so callers must check for 0 before
       // inflating; the same holds for every getIdentifier-based method here.
       return context.getResources().getIdentifier(layoutResIDName, "layout", context.getPackageName());
    }
    
    /**
     * 获取id
     */
    public static int getIdResIDByName(Context context, String idResIDName) {
    	return  context.getResources().getIdentifier(idResIDName, "id", context.getPackageName());
    }
    
    /**
     * 获取字符串id
     */
    public static int getStringResIDByName(Context context, String stringResIDName) {
    	return  context.getResources().getIdentifier(stringResIDName, "string", context.getPackageName());
    }
    
    /**
     * 获取integer的id
     */
    public static int getIntegerResIDByName(Context context, String integerResIDName) {
    	return  context.getResources().getIdentifier(integerResIDName, "integer", context.getPackageName());
    }
    
    /**
     * 获取资源中drawable的id
     */
    public static int getDrawableResIDByName(Context context, String drawableResIDName) {
        return context.getResources().getIdentifier(drawableResIDName, "drawable", context.getPackageName());
    }
    
    /**
     * 获取资源raw
     */
    public static int getRawResIDByName(Context context, String rawResIDName) {
        return context.getResources().getIdentifier(rawResIDName, "raw", context.getPackageName());
    }
    
    /**
     * 获取资源anim
     */
    public static int getAnimResIDByName(Context context, String animResIDName) {
        return context.getResources().getIdentifier(animResIDName, "anim", context.getPackageName());
    }
    
    /**
     * 获取资源array
     */
    public static int getArrayResIDByName(Context context, String arrayResIDName) {
        return context.getResources().getIdentifier(arrayResIDName, "array", context.getPackageName());
    }
    
    /**
     * 获取资源styleable
     */
    public static int getStyleableResIDByName(Context context,String styleableResIDName){
    	// Stays 0 unless a lookup finds the field, so every failure path, including a caught
    	// exception, returns 0.
    	int ResourceId = 0;
    	try
    	{
        	// A null package means the R class of the context's own package; each miss falls
        	// through to the next package, and the first hit wins.
        	Object strId= getResourceId(context, styleableResIDName, "styleable", null);
        	if(strId == null)
        	{
            	strId= getResourceId(context, styleableResIDName, "styleable", "com.welbetec.gaeagame.base");
            	if(strId == null)
            	{
            		strId = getResourceId(context, styleableResIDName, "styleable", "com.welbetec.gaeagame.login");
            	}
        	}
        	
        	if(strId != null)
        	{
        		System.out.println(styleableResIDName + " ResourceId ====> " + strId);
        		// Unboxing cast: it works for the int index fields of an R styleable class, while
        		// a name whose field holds an int[] throws ClassCastException, which the catch
        		// below turns into a 0 result.
        		ResourceId = (Integer)strId;
        	}
        	else{System.out.println(styleableResIDName + " ResourceId is null ");}
        	
		}	
    	catch (Exception e) 
    	{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
    	
    	return ResourceId;
    }
    
    /**
     * 获取资源attr
     */
    public static int getAttrResIDByName(Context context, String attrResIDName){
    	int ResourceId = 0;
    	try
    	{
    		// Same three-package fallback as the styleable lookup; attr fields hold plain ints, so
    		// the cast below yields the attribute ID.
    		Object strId= getResourceId(context, attrResIDName, "attr", null);
        	if(strId == null)
        	{
            	strId= getResourceId(context, attrResIDName, "attr", "com.welbetec.gaeagame.base");
            	if(strId == null)
            	{
            		strId = getResourceId(context, attrResIDName, "attr", "com.welbetec.gaeagame.login");
            	}
        	}
        	
        	if(strId != null)
        	{
        		ResourceId = (Integer)strId;
        	}
		}	
    	catch (Exception e) 
    	{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
    	return  ResourceId;
    }
    
    /**
     * 获取资源color
     */
    public static int getColorResIDByName(Context context, String colorResIDName) {
    	return context.getResources().getIdentifier(colorResIDName, "color", context.getPackageName());
    }
    
    /**
     * 获取资源bool
     */
    public static int getBoolResIDByName(Context context, String boolResIDName)
    {
    	return context.getResources().getIdentifier(boolResIDName, "bool", context.getPackageName());
    }
    
    /**
     * 获取资源dimen
     */
    public static int getDimenResIDByName(Context context, String dimenResIDName){
    	return  context.getResources().getIdentifier(dimenResIDName, "dimen", context.getPackageName());
    }
    
    /**
     * 获取资源style
     */
    public static int getStyleIdByName(Context context, String styResIDName){
    	return context.getResources().getIdentifier(styResIDName, "style", context.getPackageName());
    }
    

  //获取资源，使用例子： getResourceId(GaeaGame.CONTEXT, "gaea_game_customer_service_data_loading", "layout", "com.welbetec.gaeagame.plugin")
	private  static Object getResourceId(Context context, String resourceName, String type, String packgeName) {
        // Builds the fully qualified R class name, for example package com.example.app gives
        // com.example.app.R; a non-null packgeName replaces the context's package.
        String className = context.getPackageName()+".R";
        if (packgeName != null) {
        	className = packgeName + ".R";
		}
        System.out.println(className);
        try {
            // Class.forName throws ClassNotFoundException when that R class is absent; the catch
            // below logs it and the method returns null, so callers move on to the next package.
            Class<?> myClass = Class.forName(className);
            Class<?>[] innerClasses = myClass.getClasses();
            for (Class<?> innerClass : innerClasses) {
                // getClasses lists public nested classes such as layout or styleable; only the one
                // whose simple name equals type is searched for a public field named resourceName.
                if (innerClass.getSimpleName().equals(type)) {
                    Field[] fieldList = innerClass.getFields();
                    for (Field field : fieldList) {                                                      
                        String fieldName = field.getName();
                        if (fieldName.equals(resourceName)) {
                        	System.out.println("fieldName ====> " + fieldName);
                        	// R fields are static, so get(null) reads the value: a boxed Integer
                        	// for most types, or an int[] for a styleable array.
                        	return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace();}
        // null means no match in this package, or a lookup that threw.
        return null;
    }
	
	
	//获取一个styleables的int[]
	public static int[] getStyleableArray(Context context,String styleableResIDName){
		// Stays null unless a lookup finds the field and the cast succeeds.
		int[] ResourceId = null;
		try
		{
			Object strId= getResourceId(context, styleableResIDName, "styleable", null);
	    	if(strId == null)
	    	{
	        	strId= getResourceId(context, styleableResIDName, "styleable", "com.welbetec.gaeagame.base");
	        	if(strId == null)
	        	{
	        		strId = getResourceId(context, styleableResIDName, "styleable", "com.welbetec.gaeagame.login");
	        	}
	    	}
	    	if(strId != null)
	    	{
	    		// A name that resolves to a single int index throws ClassCastException here; it is
	    		// caught below and the method returns null.
	    		ResourceId = (int[])strId;
	    	}

		}	
    	catch (Exception e) 
    	{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return  ResourceId;
	}
	
}
