/*
 * Plain mutable pair of width and height, filled from Fresco's ImageInfo by HallImageLoader.
 */
package com.uc108.ctimageloader.model;

/**
 * Size in pixels of a loaded image.
 */
public class CtImageSize {
    public int width;
    public int height;

    public CtImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
