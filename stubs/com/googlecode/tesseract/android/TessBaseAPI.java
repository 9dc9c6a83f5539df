/*
 * Stand-in for tess-two's com.googlecode.tesseract.android.TessBaseAPI, whose native code loads on
 * Android only: the members this module calls, each handed on to Tesseract through org.bytedeco:tesseract.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.pixRead;
import static org.bytedeco.tesseract.global.tesseract.TessDeleteText;

public class TessBaseAPI {

    /**
     * Only three levels exist in this stub, while tess-two's PageIteratorLevel also defines
     * RIL_BLOCK and RIL_SYMBOL.
     */
    public static final class PageIteratorLevel {
        public static final int RIL_PARA = 1;
        public static final int RIL_TEXTLINE = 2;
        public static final int RIL_WORD = 3;
    }

    final org.bytedeco.tesseract.TessBaseAPI api = new org.bytedeco.tesseract.TessBaseAPI();

    /**
     * @param datapath the folder that holds tessdata/
     * @param language language codes joined with "+"
     */
    public boolean init(String datapath, String language) {
        // A missing datapath or tessdata folder just gives false here, whereas tess-two checks
        // both first and throws IllegalArgumentException.
        return api.Init(new File(datapath, "tessdata").getPath(), language) == 0;
    }

    public void setPageSegMode(int mode) {
        api.SetPageSegMode(mode);
    }

    public void setImage(File file) {
        // An unreadable file is not checked here, unlike tess-two, which throws a
        // RuntimeException.
        setImage(new Pix(pixRead(file.getPath())));
    }

    public void setImage(Bitmap bitmap) {
        setImage(ReadFile.readBitmap(bitmap));
    }

    private void setImage(Pix pix) {
        // Tesseract keeps its own reference to the image.
        api.SetImage(pix.getNativePix());
        pix.recycle();
    }

    public String getUTF8Text() {
        return text(api.GetUTF8Text());
    }

    public Pix getThresholdedImage() {
        PIX pix = api.GetThresholdedImage();
        return pix == null ? null : new Pix(pix);
    }

    public ResultIterator getResultIterator() {
        org.bytedeco.tesseract.ResultIterator iterator = api.GetIterator();
        return iterator == null ? null : new ResultIterator(iterator);
    }

    public boolean beginDocument(TessPdfRenderer renderer) {
        return renderer.renderer.BeginDocument("");
    }

    public boolean addPageToDocument(Pix pix, String imagePath, TessPdfRenderer renderer) {
        return api.ProcessPage(pix.getNativePix(), 0, imagePath, null, 0, renderer.renderer);
    }

    public boolean endDocument(TessPdfRenderer renderer) {
        return renderer.renderer.EndDocument();
    }

    public void end() {
        api.End();
        api.close();
    }

    static String text(BytePointer text) {
        if (text == null) {
            return null;
        }
        String string = text.getString(StandardCharsets.UTF_8);
        TessDeleteText(text);
        return string;
    }
}
