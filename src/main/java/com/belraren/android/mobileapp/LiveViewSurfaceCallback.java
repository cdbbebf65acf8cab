package com.belraren.android.mobileapp;

import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

class LiveViewSurfaceCallback implements SurfaceHolder.Callback {
    final LiveViewActivity activity;

    LiveViewSurfaceCallback(LiveViewActivity liveviewactivity) {
        this.activity = liveviewactivity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        AppLog.log("surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        AppLog.log("surfaceCreated");
        // Rendering starts only when not paused and a decoder exists.
        if (activity.isPaused || activity.decoder == null)
            return;
        LiveViewActivity liveviewactivity = activity;
        // Fixed 640x360 size; the wrapped buffers share memory with the activity's arrays.
        liveviewactivity.initRenderer(640, 360, ByteBuffer.wrap(activity.inputBuffer), ByteBuffer.wrap(activity.outputBuffer));
        activity.startRendering();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        AppLog.log("surfaceDestroyed");
        // Rendering is stopped whenever the surface goes away, even if it never started.
        activity.stopRendering();
    }
}
