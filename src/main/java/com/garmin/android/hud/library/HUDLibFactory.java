/*
 * Creates one shared controller over an Android Bluetooth hardware interface on the first call.
 * Later calls reuse it, ignore the context and only swap in the new notification handler.
 */
package com.garmin.android.hud.library;

import android.content.Context;

public class HUDLibFactory {

  private static IHUDLibController m_controller = null;

  public static IHUDLibController GetLibController(
      Context context, IHUDNotificationHandler notificationHandler) {
	  
	  if(null == m_controller) {
		  IHardwareInterface hardwareInterface = HudHardwareFactory.createAndroidBluetoothDevice(context);
		  m_controller = new HUDLibController(hardwareInterface, notificationHandler);
	  }
	  else {
		  m_controller.setNotificationHandler(notificationHandler);
	  }

    return m_controller;
  }
}
