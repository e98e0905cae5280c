/*
 * Passes the sticker JSON string and its count from the game to the sticker camera through static
 * fields, which live for the whole process.
 */
package com.linecorp.LGCC.stickercamera.extra;

/**
 * Holds the sticker JSON and its count that the game hands over before it starts CameraActivity;
 * the screen pulls them once in init and clears them.
 */
public class StickerExtraDataHolder {
    private static String stickerData = null;
    private static int stickerDataSize = 0;

    /**
     * Called by the game before it starts the sticker camera screen.
     */
    public static void PushStickerData(String data, int size) {
        // A second push before the screen pulls overwrites the first.
        stickerData = data;
        stickerDataSize = size;
    }

    public static String PullStickerData() {
        return stickerData;
    }

    public static int GetStickerDataSize() {
        return stickerDataSize;
    }

    public static void ClearStickerData() {
        // Resets the fields to the same null and 0 they start with.
        stickerData = null;
        stickerDataSize = 0;
    }
}
