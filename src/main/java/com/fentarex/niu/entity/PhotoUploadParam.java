/*
 * Carries the single file handed to a photo upload; it holds no other state.
 */
package com.fentarex.niu.entity;

import java.io.File;

public class PhotoUploadParam {

    private File photoFile;

    public File getPhotoFile() {
        return photoFile;
    }

    public void setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
    }

}
