/*
 * Keeps the Application object in a static field, set by its constructor, so static helpers reach
 * a Context without being passed one.
 */
package com.talvator.common.utils;

import android.app.Application;

/**
 * 项目中的App类 继承Application 避免在get静态数据是出现空指针或还未初始化的变量
 */
public class App extends Application {
	
	private static App instance = null;
	
	public  App() {
        instance = this;
    }
	
	public static App getInstance(){
		if(instance==null){
			instance = new App();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
