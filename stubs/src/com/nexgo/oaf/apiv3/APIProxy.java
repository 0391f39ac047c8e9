// Stand-in for com.nexgo.oaf.apiv3.APIProxy from the Nexgo SmartPOS SDK (a device library no registry
// serves). Only getDeviceEngine(Context), as AllSuccessFragment calls it.
package com.nexgo.oaf.apiv3;

import android.content.Context;

public class APIProxy {
    public static DeviceEngine getDeviceEngine(Context context) {
        return new DeviceEngine();
    }
}
