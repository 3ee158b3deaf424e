package `in`.mirelin.track.ui.livescreen.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View

import androidx.core.content.FileProvider

import `in`.mirelin.track.lib.instacapture.ActivityNotRunningException
import `in`.mirelin.track.lib.instacapture.ViewsBitmapObservable

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.lang.ref.WeakReference

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class LiveScreenActivityShareScreenShot(private val liveScreenActivity: LiveScreenActivity) : Runnable {
    /**
     * Captures the screen, re-encodes it as PNG in the cache directory and opens a share chooser
     * for it.
     */
    override fun run() {
        // An empty view array is passed to the capture observable.
        val views = (listOf<View>().toTypedArray())

        // Only capture while the activity is still alive
        val activity: Activity? = WeakReference<Activity>(liveScreenActivity).get()
            ?.takeIf { !it.isFinishing && !it.isDestroyed }

        val observable: Observable<Bitmap> = if (activity != null) {
            ViewsBitmapObservable.get(activity, views)
                .observeOn(AndroidSchedulers.mainThread())
        } else {
            // If the activity is finishing or destroyed, the stream fails instead of capturing a
            // dead window.
            Observable.error<Bitmap>(ActivityNotRunningException("Is your activity running?"))
        }

        // An error, such as the ActivityNotRunningException above, reaches the error handler and
        // nothing is shared.
        observable.subscribe({ bitmap ->
            val uri: Uri = liveScreenActivity.saveToInternalStorage(bitmap)
            // The image is read back from the saved file, so uri.path must be a plain file path. A
            // FileNotFoundException here is not caught by the try below.
            val stream = FileInputStream(uri.path)
            // decodeStream returns null for data it can't decode, and compress below would then
            // throw.
            val bmp = BitmapFactory.decodeStream(stream)
            stream.close()


            try {
                // A fixed file name, so each share overwrites the previous image.
                val file =
                    File(liveScreenActivity.cacheDir.toString() + "/" + "drawing.png")
                val ostream = FileOutputStream(file)
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, ostream)
                ostream.close()

                // The authority must match a FileProvider declared as packageName + ".provider".
                // It must also expose cacheDir, or getUriForFile throws IllegalArgumentException,
                // which is not caught here.
                val bmpUri = FileProvider.getUriForFile(liveScreenActivity, liveScreenActivity.packageName + ".provider", file)


                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND

                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)
                // The wildcard type lets any app that accepts images appear in the chooser.
                shareIntent.type = "image/*"

                liveScreenActivity.startActivity(Intent.createChooser(shareIntent, "Share Image"))
            } catch (e: FileNotFoundException) {
                // This is raised when the cache file can't be created. The share is then dropped
                // after the stack trace is printed.
                e.printStackTrace()
            }
        }, { e -> e.printStackTrace() })
    }
}
