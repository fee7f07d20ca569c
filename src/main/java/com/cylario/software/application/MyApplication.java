/*
 * Initializes the JPush push SDK in debug mode and one shared Volley request queue when the
 * process starts, and exposes the queue and the application instance through static getters that
 * return null until onCreate has run.
 */
package com.cylario.software.application;

import android.app.Application;
import android.content.ContextWrapper;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {
	
	public static boolean sAppIsRuning = false;
	
	public static MyApplication sInstance = null;
	
	public static RequestQueue sRequestQueue;
	
	@Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        sInstance = this;
        sRequestQueue = Volley.newRequestQueue(getApplicationContext());
    }
	
	public static RequestQueue getRequestQueue(){
		return sRequestQueue;
	}
	
	public static ContextWrapper getInstance(){
		return sInstance;
	}
	
}
