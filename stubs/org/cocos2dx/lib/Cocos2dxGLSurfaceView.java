// Stand-in for the cocos2d-x engine's GL view: there is no GL thread here, so an event queued for
// the game runs at once, on the caller's thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
    private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

    public Cocos2dxGLSurfaceView(Context context)
    {
        super(context);
        mCocos2dxGLSurfaceView = this;
    }

    public static Cocos2dxGLSurfaceView getInstance()
    {
        return mCocos2dxGLSurfaceView;
    }

    @Override
    public void queueEvent(Runnable event)
    {
        event.run();
    }
}
