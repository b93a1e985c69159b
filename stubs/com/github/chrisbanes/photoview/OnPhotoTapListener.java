// Stand-in for PhotoView's OnPhotoTapListener (com.github.chrisbanes.photoview), which no served registry provides.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap position as a fraction (0..1) of the shown image. */
    void onPhotoTap(ImageView view, float x, float y);
}
