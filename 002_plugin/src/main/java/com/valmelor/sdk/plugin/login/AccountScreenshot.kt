/*
 * Renders a new account's username and password into an offscreen copy of a layout and saves it as
 * a JPEG in the public Pictures directory. createAccountScreenshot checks write permission, fills
 * the inflated view and colors the bracketed game name in a caption. It then measures and lays out
 * the view at screen width, draws it into a bitmap and passes the bitmap to saveBitmapToLocal.
 * That method writes the file and, only on success, shows a toast and asks the media scanner to
 * index it.
 */
package com.valmelor.sdk.plugin.login

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Environment
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.valmelor.sdk.plugin.ext.hasPermissions
import com.valmelor.sdk.util.KYUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/*
 * 账号截图
 */
object AccountScreenshot {

    private const val TAG = "AccountScreenshot"
    /**
     * The %s is filled with the app name, and the brackets around it are found again by indexOf to
     * place the color span.
     */
    private const val GAME_TEMPLATE = "此图为你在游戏《%s》中创建的临时账号和密码，请妥善保管。"

    @SuppressLint("InflateParams")
    fun createAccountScreenshot(context: Context, username: String, password: String) {
        // Without write permission the method returns before inflating anything, so no image is
        // made.
        if (!context.hasPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            Log.e(TAG, "createAccountScreenshot: 没有储存权限，跳过创建账号截图")
            return
        }

        // The view is inflated with no parent and is never attached, so it has to be measured and
        // laid out by hand below.
        val view = LayoutInflater.from(context).inflate(R.layout.plugin_login_screenshot, null, false)
        view.findViewById<TextView>(R.id.username).text = username
        view.findViewById<TextView>(R.id.password).text = password
        // 处理<<x>> 需要x为#18C780
        val gameName = String.format(GAME_TEMPLATE, KYUtils.getAppName())
        // The caption starts with seven characters before the opening bracket, so that bracket is
        // at index 7; with a two-character app name the closing bracket is at 10 and the span
        // covers 7 until 11.
        val startIndex = gameName.indexOf("《")
        val endIndex = gameName.indexOf("》")
        val spannableStringBuilder = SpannableStringBuilder.valueOf(gameName)
        ForegroundColorSpan(Color.parseColor("#18C780")).apply {
            spannableStringBuilder.setSpan(
                    this,
                    startIndex,
                    endIndex + 1, // +1: 让结束位置也包含”》“
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        view.findViewById<TextView>(R.id.game_name).text = spannableStringBuilder
        // Width is forced to the screen width in pixels, while an unspecified height lets the view
        // take as much height as its content needs.
        val desiredWidth = View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY)
        val desiredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(desiredWidth, desiredHeight)

        // The bitmap matches the measured size at 4 bytes per pixel, so a 1080 by 600 view needs
        // about 2.6 MB.
        val bmp = Bitmap.createBitmap(
                view.measuredWidth,
                view.measuredHeight,
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // layout must come after measure and before draw, or the children have no bounds to draw
        // into.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
        // The file is named after the username, so a later screenshot for the same username goes
        // to the same path.
        saveBitmapToLocal(context, bmp, "$username.jpg")
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and then writes the bytes to the
     * file. saved turns true only after the write and flush succeed, and exceptions are printed
     * and swallowed, so the caller gets no result.
     */
    private fun saveBitmapToLocal(context: Context, bitmap: Bitmap, fileName: String) {
        var saved = false
        var fos: FileOutputStream? = null
        var file: File? = null
        try {
            file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName)
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            fos = FileOutputStream(file)
            fos.write(baos.toByteArray())
            fos.flush()
            saved = true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The stream is closed whether or not the write succeeded, and errors from close are
            // only printed.
            try {
                fos?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (saved && file != null) {
            Toast.makeText(context, "您的账号已经保存，请到您的相册查看", Toast.LENGTH_LONG).show()
            scannerImage(context, file)
        }
    }

    private fun scannerImage(context: Context, file: File) {
        // Asks the media scanner to index the new file so it appears in the gallery, passing no
        // MIME type and no completion callback.
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
    }
}
