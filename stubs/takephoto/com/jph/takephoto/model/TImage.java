// Stand-in for com.jph.takephoto.model.TImage (TakePhoto library): own code written from the app's
// callers; one picked image file.
package com.jph.takephoto.model;

public class TImage {
    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
