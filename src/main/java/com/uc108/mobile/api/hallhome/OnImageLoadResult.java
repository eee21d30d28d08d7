/*
 * Callback run when an image load finishes, telling whether there was no image.
 */
package com.uc108.mobile.api.hallhome;

public interface OnImageLoadResult {
    /**
     * @param isNull 没有图片
     */
    void onFinish(boolean isNull);
}
