/*
 * Serves two roles in one type: a parsed picture that adds a caption to Picture, or a queued local
 * file built in code.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A picture with its caption, as the picture report lists it; also a local file waiting in the
 * upload queue, made with the file's path, a name and its size in KB.
 */
public class Image extends Picture {

    @SerializedName("caption")
    @Expose
    private String caption;
    /**
     * No setters exist, so in Java code these three are set only by the three-argument
     * constructor.
     */
    private String path;
    private String name;
    private long sizeKb;

    public Image() {
    }

    public Image(String path, String name, long sizeKb) {
        this.path = path;
        this.name = name;
        this.sizeKb = sizeKb;
    }

    public String getCaption() {
        return caption;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * The file's extension with its dot, e.g. ".jpg", or "" when the file name has none.
     */
    public String getImageExtension() {
        // Cuts the directory first so a dot in a folder name is not taken for the extension: for
        // "/a.b/photo.jpg" the file is "photo.jpg" and the result ".jpg"; for "/a.b/photo" there
        // is no dot and the result is "". The path must be non-null, so call this on images built
        // with the path constructor.
        String file = path.substring(path.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        return dot < 0 ? "" : file.substring(dot);
    }
}
