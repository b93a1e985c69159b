// Stand-in for the OpenGL YUV renderer of com.example.video.collection: keeps the last picture's
// size; nothing is drawn.
package com.example.video.collection;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class VideoRendererGui {
    private int width;
    private int height;

    public VideoRendererGui(GLSurfaceView surfaceView, Context context) {
    }

    public void putYuvData(byte[] i420, int width, int height) {
        this.width = width;
        this.height = height;
    }
}
