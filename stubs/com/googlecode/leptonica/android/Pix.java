/*
 * Stand-in for tess-two's com.googlecode.leptonica.android.Pix: a Leptonica image through
 * org.bytedeco:leptonica.
 */
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.pixDestroy;
import static org.bytedeco.leptonica.global.leptonica.pixGetHeight;
import static org.bytedeco.leptonica.global.leptonica.pixGetWidth;

/**
 * Holds one native Leptonica image; size comes from it, recycle frees it.
 */
public class Pix {

    private final PIX pix;

    public Pix(PIX pix) {
        this.pix = pix;
    }

    public PIX getNativePix() {
        return pix;
    }

    public int getWidth() {
        return pixGetWidth(pix);
    }

    public int getHeight() {
        return pixGetHeight(pix);
    }

    public void recycle() {
        pixDestroy(pix);
    }
}
