/*
 * Stores the application object in a static field at startup, so List and Main can open assets
 * through it.
 */
package com.solvera.kidstory;

import android.app.Application;
import android.content.Context;

public class Public extends Application 
{
 public static Context context;
 

  @Override
  public void onCreate() 
  {
	  context =getApplicationContext();
	  super.onCreate();
	  context = this;
  }

  
}
