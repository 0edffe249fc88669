/*
 * Shows Android toasts and checks strings for null, empty or the text "null". The Context
 * overloads show the toast at once on the caller's thread. The String-only overloads post to the
 * UI thread of GaeaGame.CONTEXT, which must be an Activity for the cast to succeed, and do nothing
 * while it is null.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.welbetec.gaeagame.base.android.GaeaGame;

/**
 * toast提示工具类
 */
public class GaeaGameToastUtil {
    
    public static Boolean isNUll(String input){
        // True for null, the empty string and the literal text "null"; the equals calls put the
        // constant first, so they cannot throw on null input.
        if("".equals(input) || input == null || "null".equals(input)){
            return true;
        }else{
            return false;
        }
    }
    
    public static void ShowLongInfo(Context context,String str){
    	Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
    
    public static void ShowShortInfo(Context context,String str){
    	Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
    
	public static void ShowLongInfo(final String str) 
	{
		if(GaeaGame.CONTEXT != null)
		{
			((Activity)GaeaGame.CONTEXT).runOnUiThread(new Runnable() {

	                public void run()
	                {
	                	ShowLongInfo(GaeaGame.CONTEXT.getApplicationContext(), str);
	                }
	            });
			
		}
		
	}
    
	public static void ShowShortInfo(final String str) 
	{
		if(GaeaGame.CONTEXT != null)
		{
			
		        ((Activity)GaeaGame.CONTEXT).runOnUiThread(new Runnable() {

		                public void run()
		                {
		                	ShowShortInfo(GaeaGame.CONTEXT.getApplicationContext(), str);
		                }
		            });
			
		}
		
	}
    
    
}
