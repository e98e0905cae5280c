/*
 * Stand-in for the Cocos2d-x engine's GL view: a plain GLSurfaceView, as the native renderer is absent.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Plain GLSurfaceView subclass; its constructor only calls the superclass constructor.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        // Unlike the Cocos2d-x class, no GLES 2 context version or touch focus is set here.
        super(context);
    }
}
