/*
 * Stand-in for tess-two's com.googlecode.tesseract.android.ResultIterator: the members this module
 * calls, handed on to Tesseract's result iterator through org.bytedeco:tesseract.
 */
package com.googlecode.tesseract.android;

import static org.bytedeco.tesseract.global.tesseract.TessResultIteratorDelete;

public class ResultIterator {

    private final org.bytedeco.tesseract.ResultIterator iterator;

    ResultIterator(org.bytedeco.tesseract.ResultIterator iterator) {
        this.iterator = iterator;
    }

    public void begin() {
        iterator.Begin();
    }

    public boolean next(int level) {
        return iterator.Next(level);
    }

    public String getUTF8Text(int level) {
        return TessBaseAPI.text(iterator.GetUTF8Text(level));
    }

    public float confidence(int level) {
        return iterator.Confidence(level);
    }

    /**
     * @return left, top, right and bottom, or no values where the level has no box
     */
    public int[] getBoundingBox(int level) {
        int[] left = new int[1], top = new int[1], right = new int[1], bottom = new int[1];
        if (!iterator.BoundingBox(level, left, top, right, bottom)) {
            return new int[0];
        }
        return new int[] {left[0], top[0], right[0], bottom[0]};
    }

    public void delete() {
        TessResultIteratorDelete(iterator);
    }
}
