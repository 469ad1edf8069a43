// Stand-in for ML Kit's BarcodeScanner (com.google.mlkit.vision.barcode): a scanner closed once
// its work is done.
package com.google.mlkit.vision.barcode;

public interface BarcodeScanner {
    void close();
}
