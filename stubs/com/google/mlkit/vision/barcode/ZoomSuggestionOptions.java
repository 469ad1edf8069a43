// Stand-in for ML Kit's ZoomSuggestionOptions (com.google.mlkit.vision.barcode): its callback,
// asked to set a suggested zoom ratio and answering whether it was set.
package com.google.mlkit.vision.barcode;

public class ZoomSuggestionOptions {

    public interface ZoomCallback {
        boolean setZoom(float zoomRatio);
    }
}
