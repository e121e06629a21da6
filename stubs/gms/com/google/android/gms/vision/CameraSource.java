// Stand-in for Play services' CameraSource (not served here). There is no camera: the frame is the
// image file named by the system property camera.image, read at start() and passed through the
// detector, as a camera passes its preview frames.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraSource {
    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        String path = System.getProperty("camera.image", "");
        BufferedImage frame = path.isEmpty() ? null : ImageIO.read(new File(path));
        if (frame == null) {
            throw new IOException("no camera frame at camera.image=" + path);
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        detector.receiveFrame(frame.getRGB(0, 0, width, height, null, 0, width), width, height);
        return this;
    }

    public void stop() {
        // nothing runs between frames
    }

    /** Stops, and releases the detector with its processor. */
    public void release() {
        stop();
        detector.release();
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
