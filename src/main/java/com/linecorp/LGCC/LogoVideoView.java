/*
 * A VideoView that loads the bundled logo video itself when it is inflated, so a layout needs to
 * set no source.
 */
package com.linecorp.LGCC;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The logo video: plays res/raw/logo, as LogoActivity sets no source of its own.
 */
public class LogoVideoView extends VideoView {

    public LogoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The android.resource URI is built from the app's package name and the raw resource id.
        setVideoURI(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.logo));
    }
}
