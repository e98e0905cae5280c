/*
 * Holds app and device details in a singleton whose fields stay empty strings until init fills
 * them from the Context and Build.
 */
package com.linecorp.billing.google.data.internal

import android.content.Context
import android.os.Build

object ClientInfo {
    var info: String = ""
    var userHash: String = ""
    var appPackage: String = ""
    var appVersion: String = ""
    var sdkVersion: String = ""
    var device: String = ""
    var osVersion: String = ""

    fun init(context: Context) {
        appPackage = context.packageName
        appVersion = context.packageManager.getPackageInfo(appPackage, 0).versionName
        sdkVersion = "1.0.0"
        device = Build.MODEL
        osVersion = Build.VERSION.RELEASE
        // Built after every part it joins is set, giving
        // Billing:release/<package>:<version>/sdk:1.0.0/android:<os>/<model>.
        info = "Billing:release/${context.packageName}:${appVersion}/sdk:${sdkVersion}/android:${osVersion}/${device}"
    }
}
