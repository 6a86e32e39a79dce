// Stand-in for the photo picker library's com.photoselector.model.PhotoModel (one picked photo).
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {
    private final String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
