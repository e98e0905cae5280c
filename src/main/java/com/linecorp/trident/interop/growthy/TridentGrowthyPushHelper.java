package com.linecorp.trident.interop.growthy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TridentGrowthyPushHelper {
    public static final String TAG = TridentGrowthyPushHelper.class.getSimpleName();

    /**
     * get push id. send to growthy
     * 
     * @param intent event activated intent
     * @param scheme api-header(ex. growthy api header 'com.linecorp.growthy' need 'growty')
     * @return push uri built from the scheme and the push track id
     */
    public static String getPushUri(Intent intent, String scheme) {
		String pushId = "";
		
		// pushId stays "" when there are no extras. If neither the top-level extras nor
		// "fcm_bundle" carry "trackId", pushId becomes null and the query ends with an empty trid.
		if(intent != null && intent.getExtras() != null && intent.getExtras().toString().length() > 0){
			pushId = intent.getExtras().getString("trackId");
			if(pushId == null) {
				Bundle bundle = intent.getExtras().getBundle("fcm_bundle");
				if(bundle != null) {
					pushId = bundle.getString("trackId");
				}
			}
		}
        String query = "://?trtype=push&trid=" + (pushId != null ? pushId : "");
        
        String header = scheme;
        if(!TextUtils.isEmpty(header)) {
        	header = header.toLowerCase(Locale.ENGLISH) + query;
        } else {
	        // dot separated package name. {'com', 'linecorp', *'growthy', ...}
	        String packageName = intent != null ? intent.getPackage() : null;
	        List<String> headerList = packageName != null ? Arrays.asList(packageName.split("\\."))
	                : Collections.<String>emptyList();
	        if(headerList.size() >= 3) {
	            header = headerList.get(2).toLowerCase(Locale.ENGLISH) + query;
	        } else {
	            header = query;
	        }
        }
        
        return header;
    }
}
