package com.garmin.autooem.service;

import android.os.Binder;

// Binder returned to clients of NaviService
//
public final class NaviBinder extends Binder
{
}
