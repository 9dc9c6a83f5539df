/*
 * Stand-in for tess-two's com.googlecode.tesseract.android.TessPdfRenderer: Tesseract's PDF renderer
 * through org.bytedeco:tesseract, writing outputPath + ".pdf".
 */
package com.googlecode.tesseract.android;

import org.bytedeco.tesseract.TessPDFRenderer;

public class TessPdfRenderer {

    final TessPDFRenderer renderer;

    public TessPdfRenderer(TessBaseAPI baseApi, String outputPath) {
        renderer = new TessPDFRenderer(outputPath, baseApi.api.GetDatapath().getString(), false);
    }

    public void recycle() {
        renderer.close();
    }
}
