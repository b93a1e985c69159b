// Stand-in for the OpenGL YUV renderer of com.example.video.collection: takes the pictures;
// nothing is drawn.
package com.example.video.collection;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class VideoRendererGui {
    public VideoRendererGui(GLSurfaceView surfaceView, Context context) {
    }

    public void putYuvData(byte[] i420, int width, int height) {
    }
}
