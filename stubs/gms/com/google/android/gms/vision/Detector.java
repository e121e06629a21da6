// Stand-in for Play services' vision Detector (not served here): hands what a frame holds to the
// processor the app set.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Lets go of the processor; the detector finds nothing for it after this. */
    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /** Finds the items in one ARGB frame; keyed by their position in the frame. */
    protected abstract SparseArray<T> detect(int[] pixels, int width, int height);

    void receiveFrame(int[] pixels, int width, int height) {
        SparseArray<T> items = detect(pixels, width, height);
        if (processor != null && items.size() != 0) {
            processor.receiveDetections(new Detections<T>(items));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
