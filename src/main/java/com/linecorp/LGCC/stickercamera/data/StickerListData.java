/*
 * A mutable record of public fields built from the sticker JSON; the dialogs read catIndex, unlock
 * and imagePath from it.
 */
package com.linecorp.LGCC.stickercamera.data;

/**
 * One sticker (or one category, which takes its first sticker's values) from the game's sticker
 * JSON; imagePath names the image in the assets.
 */
public class StickerListData {
    public int catIndex;
    public int unlockLevel;
    /**
     * When false, the dialogs show the entry faded and ignore taps on it.
     */
    public boolean unlock;
    public String imagePath;

    public StickerListData(int catIndex, int unlockLevel, boolean unlock, String imagePath) {
        this.catIndex = catIndex;
        this.unlockLevel = unlockLevel;
        this.unlock = unlock;
        this.imagePath = imagePath;
    }
}
