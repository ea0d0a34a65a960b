/*
 * Hosts a single SurfaceView that shows the camera preview, scaled to cover the whole view and
 * centred. Starting the camera needs both a pending start request, set by start, and a live
 * surface, tracked by the surface callback. startIfReady checks both and is called from start,
 * from surfaceCreated and from each layout pass, so the camera starts whichever of these comes
 * last. onLayout sizes the child from the camera's preview size, swapped in portrait, and lets the
 * overflow fall equally outside both edges.
 */
package com.zallerex.iorder.QRCode.Camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup {

    /**
     * Created in the constructor and added as the only child; onLayout positions every child the
     * same way.
     */
    private final SurfaceView surfaceView;

    /**
     * Set by start and cleared only after cameraSource.start returns, so a start that throws is
     * tried again on the next surfaceCreated or layout.
     */
    private boolean startRequested;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    private boolean surfaceAvailable;
    /**
     * The source most recently passed to start; release drops it.
     */
    private CameraSource cameraSource;
    private final Context context;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        startRequested = false;
        surfaceAvailable = false;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * Returns false both for landscape and for an undefined orientation; only an explicit portrait
     * value yields true.
     */
    private boolean isPortrait() {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) return false;

        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            startRequested = false;
        }
    }

    public void release() {
        if (cameraSource != null) {
            // Clearing the field makes onLayout fall back to its default size, and a later start
            // needs a new source.
            cameraSource.release();
            cameraSource = null;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // Marking the surface available first lets startIfReady proceed if start was already
            // called.
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (SecurityException | IOException e) {
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Later startIfReady calls wait until a new surface is created.
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    public void start(CameraSource cameraSource) throws IOException {

        // A null source stops the current one before the field is overwritten, and no start is
        // requested.
        if (cameraSource == null) {
            stop();
        }

        this.cameraSource = cameraSource;

        if (this.cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {

        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fallback 4:3 size used until a camera source with a known preview size exists.
        int width = 320;
        int height = 240;
        if (cameraSource != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
        }

        // In portrait the width and height are swapped so the aspect ratio matches the upright
        // view.
        if (isPortrait()) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        int layoutWidth = right - left;
        int layoutHeight = bottom - top;

        // Example: a 1080x1920 view in portrait with a 640x480 preview gives 480x640 after the
        // swap, widthRatio 2.25 and heightRatio 3.0; the larger ratio wins, so the child becomes
        // 1440 wide with offset 180 and is laid out from -180 to 1260.
        float widthRatio = (float) layoutWidth / (float) width;
        float heightRatio = (float) layoutHeight / (float) height;

        int childWidth = layoutWidth;
        int childHeight = layoutHeight;
        int childXOffset = 0;
        int childYOffset = 0;

        // fill the view and center the overflow
        if (widthRatio > heightRatio) {
            // Scaling by the larger ratio makes the child cover the view on both axes; the extra
            // height is split evenly above and below.
            childHeight = (int) ((float) height * widthRatio);
            childYOffset = (childHeight - layoutHeight) / 2;
        } else {
            // Same rule for width: the extra is split evenly left and right.
            childWidth = (int) ((float) width * heightRatio);
            childXOffset = (childWidth - layoutWidth) / 2;
        }

        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(-childXOffset, -childYOffset, childWidth - childXOffset, childHeight - childYOffset);
        }

        try {
            // A layout pass is another chance to start a pending request once the surface exists.
            startIfReady();
        } catch (SecurityException se) {
        } catch (IOException e) {
        }
    }
}
