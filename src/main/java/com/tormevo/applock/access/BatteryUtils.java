package com.tormevo.applock.access;

import android.content.Context;

public class BatteryUtils {

	
	 /**
	  * Reads capacity through reflection on a hidden platform class; returns 0 whenever the class,
	  * constructor or method is unavailable.
	  */
	 public static double getBatteryCapacity(Context ctx) {
	  
		 Object powerProfile = null;
		 double batteryCapacity = 0;
		 final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
		 try {
		  powerProfile = Class.forName(POWER_PROFILE_CLASS)
		    .getConstructor(Context.class).newInstance(ctx);
		 } catch (Exception e) {
		  // capacity stays 0 when the hidden PowerProfile class is unavailable
		 }
		 if(powerProfile != null) {
		  try {
		   batteryCapacity = (Double) Class
		     .forName(POWER_PROFILE_CLASS)
		     .getMethod("getBatteryCapacity")
		     .invoke(powerProfile);
		  } catch (Exception e) {
		   // capacity stays 0 when the value cannot be read
		  }
		 }
		 return batteryCapacity;
		}

}
