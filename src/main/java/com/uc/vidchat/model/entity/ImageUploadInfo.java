/*
 * Holds source and thumbnail image strings with their height and width.
 */
package com.uc.vidchat.model.entity;

import com.uc.base.annotation.KeepNotProguard;

@KeepNotProguard
public class ImageUploadInfo {

    public String source_img;
    public String thumb_img;
    public int height;
    public int width;

}
