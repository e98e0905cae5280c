/*
 * Static Android helpers with no shared state; each method works on its own arguments. They cover
 * scaling a view tree's fixed layout sizes, fitting text size to a view width by binary search,
 * and environment checks on the active network type, an IP allow-list from resources, and whether
 * a package can be launched.
 */
package com.linecorp.LGCC.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.LGCC.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Common {

	/**
	 * Multiplies only fixed pixel sizes; MATCH_PARENT and WRAP_CONTENT are negative markers that
	 * scaling would turn into bogus sizes. Example: width 100 with factor 1.5 becomes 150, with
	 * 0.333 becomes 33 after truncation. Children are scaled recursively, depth first.
	 */
	public static void scalingView(View _view, float _scaleFactor) {
        ViewGroup.LayoutParams layoutParams = _view.getLayoutParams();
        if(layoutParams != null) {
        	if(layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT && 
        			layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            	layoutParams.width = (int)(layoutParams.width*_scaleFactor);
        	}

        	if(layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT && 
        			layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
        		layoutParams.height = (int)(layoutParams.height*_scaleFactor);
        	}

        	_view.setLayoutParams(layoutParams);
        }

        if(_view instanceof TextView) {
        }

        if(_view instanceof ViewGroup) {
        	ViewGroup viewGroup = (ViewGroup) _view;
        	int childCount = viewGroup.getChildCount();
        	for( int i=0; i < childCount; i++ ) {
        		scalingView(viewGroup.getChildAt(i), _scaleFactor);
        	}
        }
    }

	@SuppressWarnings("unused")
	private static int searchAutoFitSize(TextView _textView) {
    	int aStart = 2;
        int aEnd = 99;
        int aAutoFitSize = 2;
        // A copy of the view's paint is measured, so changing its size leaves the TextView itself
        // unchanged.
        Paint aPaint = new Paint(_textView.getPaint());
        // binary search over text sizes 2..99 against the view width
        while(aStart <= aEnd) {
            int aMid = (aStart + aEnd) >>> 1;
            aPaint.setTextSize(aMid);
            String strForWidth = _textView.getText().toString();
            if(aPaint.measureText(strForWidth) >= _textView.getWidth()) {
                aEnd = aMid-1;
                aAutoFitSize = aEnd;
            } else {
                aAutoFitSize = aStart;
                aStart = aMid+1;
            }
        }
        
        return aAutoFitSize;
    }

	// 인터넷 접속 상태인지 여부확인..
    public static boolean isNetworkState(Context _context, int _networkState) {
        ConnectivityManager aManagerConnectivity = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aNetworkInfo = aManagerConnectivity.getActiveNetworkInfo();
        return (aNetworkInfo != null && aNetworkInfo.getType() == _networkState);
    }

    public static boolean isAllowedWifi(Context _context, String _ipAddress) {
    	// Matching is exact string equality against the allowed_wifi_ip array; _ipAddress must be
    	// non-null, since equals is called on it.
    	String[] allowedIpList = _context.getResources().getStringArray(R.array.allowed_wifi_ip);
    	List<String> allowedIpArrayList = new ArrayList<String>(Arrays.asList(allowedIpList));
    	for(int i = 0; i < allowedIpArrayList.size(); i++) {
    		if(_ipAddress.equals(allowedIpArrayList.get(i))) {
    			return true;
    		}
    	}
    	
    	return false;
    }

    /**
     * A null launch intent means the package is absent or has no launcher entry; otherwise the
     * result is true only if an activity resolves under MATCH_DEFAULT_ONLY.
     */
    public static boolean isPackageInstalled(Context _context, String _packageName) {
	    PackageManager aPackageManager = _context.getPackageManager();
	   	Intent aInitent = aPackageManager.getLaunchIntentForPackage(_packageName);
	    if (aInitent == null) {
	        return false;
	    }

	    List aList = aPackageManager.queryIntentActivities(aInitent,PackageManager.MATCH_DEFAULT_ONLY);
	    return aList.size() > 0;
	}
    
}
