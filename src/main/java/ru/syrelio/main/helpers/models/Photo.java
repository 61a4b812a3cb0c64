/*
 * Contract for objects that have a local photo file, a temporary copy, a server URL, a download
 * routine and a flag for whether a photo exists.
 */
package ru.syrelio.main.helpers.models;

import android.content.Context;

public interface Photo {
    boolean isPhotoExist();
    boolean isTempPhotoExist();
    boolean deleteTempFile();
    String getPhoto();
    String getPhotoUri();
    String getTempPhoto();
    String getTempPhotoUri();
    boolean isPhoto();
    String getPhotoDir();
    String getPhotoUrl();
    void downloadPhoto(Context context);
    void setPhoto(boolean status);
}
