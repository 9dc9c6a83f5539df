/*
 * Shared helpers for the Robolectric OCR tests. They build a recognizer from the application
 * context, copy English data into its language folder, draw text as bitmaps, and reach private
 * fields and methods by reflection. storePages goes through the recognizer's own PageFileStorage,
 * so its pages sit under the same filesDir/pages folder that storedPageCount counts.
 */
package io.gallero.sdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri

import io.gallero.sdk.ocr.OpticalCharacterRecognizer
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage

import java.io.File

import org.robolectric.RuntimeEnvironment

val context: Context get() = RuntimeEnvironment.getApplication()

fun createRecognizer(settings: OcrSettings = OcrSettings.Builder().build()): OpticalCharacterRecognizer =
    GalleroSdk(context).createOpticalCharacterRecognizer(settings)

/** Copies Debian's English data into the folder that the recognizer names, as a user would. */
fun installEnglish(recognizer: OpticalCharacterRecognizer) {
    // copyTo refuses to overwrite, so call this once per recognizer. It also needs the system's
    // English data to exist at that source path.
    File("/usr/share/tesseract-ocr/5/tessdata/eng.traineddata").copyTo(File(recognizer.languageDataPath, "eng.traineddata"))
}

fun printedPage(text: String, textColor: Int = Color.BLACK): Bitmap {
    // The page is a 1000×200 white canvas with the text baseline at y=120 and a size of 56, so the
    // text must fit across 1000 pixels.
    val bitmap = Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    canvas.drawText(text, 40f, 120f, Paint().apply { color = textColor; textSize = 56f; isAntiAlias = true })
    return bitmap
}

fun imageFileUri(text: String): Uri {
    // The PNG goes into cacheDir, outside pages/, so only the recognizer's own storing adds to
    // storedPageCount.
    val file = File.createTempFile("image", ".png", context.cacheDir)
    file.outputStream().use { printedPage(text).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** Stores one page a text through the recognizer's page storage; a null text stands for a page without any image file. */
fun storePages(recognizer: OpticalCharacterRecognizer, texts: List<String?>, textColor: Int = Color.BLACK): List<Page> {
    val storage = recognizer.field<PageFileStorage>("pageFileStorage")
    // A null text gives Page("missing"), whose folder is never created, so every image lookup for
    // it fails.
    return texts.map { Page(if (it == null) "missing" else storage.add(printedPage(it, textColor))) }
}

/**
 * Counts page folders, and gives 0 when pages/ does not exist yet.
 */
fun storedPageCount() = File(context.filesDir, "pages").list()?.size ?: 0

/**
 * Finds only fields declared on the object's own class, not inherited ones; a wrong name throws
 * NoSuchFieldException.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

/** Calls the private method [name], as the class itself does once the licence passes. */
fun Any.callPrivate(name: String, vararg args: Any?): Any? =
    javaClass.declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(this, *args)
