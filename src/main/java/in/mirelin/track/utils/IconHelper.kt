/*
 * Builds Google Maps marker icons from app drawables and keeps them as BitmapDescriptors in one
 * LruCache keyed by the caller's string. getBitmapDescriptor decodes and scales a bitmap drawable
 * looked up by resource name, while getBitmapDescriptorFromVector draws a drawable chosen by
 * marker type onto a new bitmap. Both methods share the cache, so a key used by one returns
 * whatever the other stored under it. Sizes come from sdp dimension resources passed through
 * getPixelValue.
 */
package `in`.mirelin.track.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.TypedValue

import androidx.collection.LruCache
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

import `in`.mirelin.track.R

object IconHelper {
    @JvmField
    var cache: LruCache<String, BitmapDescriptor>? = null

    /**
     * The budget is one eighth of the VM's maximum heap in KiB, so a 256 MiB heap gives 32768;
     * with the default sizeOf, each entry counts as one.
     */
    init {
        val maxMemory = Runtime.getRuntime().maxMemory() / 1024
        val cacheSize = (maxMemory / 8).toInt()
        cache = LruCache(cacheSize)
    }

    @JvmStatic
    fun getBitmapDescriptor(context: Context, name:String) : BitmapDescriptor? {

        // A cache hit skips decoding entirely, so the size rules below apply only to the first
        // request for each name.
        var brandMarker = cache?.get(name)
        if (brandMarker == null) {
            // The resource id is resolved at runtime from the drawable name within this app's
            // package.
            val bm = BitmapFactory.decodeResource(context.resources, context.resources.getIdentifier(name, "drawable", context.packageName))

            val width = when(name.contains("pink") || name.contains("green") || name.contains("blue")){
                false->{
                    context.resources.getDimension(R.dimen._5sdp).getPixelValue(context)
                }
                else->{
                    context.resources.getDimension(R.dimen._5sdp).getPixelValue(context)
                }
            }
            // Names containing pink, green or blue get the taller _7sdp height, and every other
            // name gets _5sdp.
            val height = when(name.contains("pink") || name.contains("green") || name.contains("blue")){
                false->{
                    context.resources.getDimension(R.dimen._5sdp).getPixelValue(context)
                }
                else->{
                    context.resources.getDimension(R.dimen._7sdp).getPixelValue(context)
                }
            }
            val smallMarker = Bitmap.createScaledBitmap(
                bm,
                width,
                height,
                false
            )
             brandMarker = BitmapDescriptorFactory.fromBitmap(smallMarker)
            // The descriptor is stored under the raw name, so later calls with the same name reuse
            // it.
            cache?.put(name,brandMarker)

        }

        return brandMarker
    }

    @JvmStatic
    fun getBitmapDescriptorFromVector(context: Context,type:String) : BitmapDescriptor? {

        var brandMarker = cache?.get(type)

        // The drawable is fetched on every call, even on a cache hit, and any type not listed
        // falls back to the filled up-arrow.
        val myDrawable = when(type){
            "Start"->ContextCompat.getDrawable(context, R.drawable.ic_start_trip_marker)!!
            "End"->ContextCompat.getDrawable(context, R.drawable.ic_end_trip_marker)!!
            "Standard Alarm"->ContextCompat.getDrawable(context, R.drawable.ic_standard_alarm_marker)!!
            "Custom Alarm"->ContextCompat.getDrawable(context, R.drawable.ic_custom_alarm_marker)!!
            "Refuel"->ContextCompat.getDrawable(context, R.drawable.ic_refuel_marker)!!
            else->ContextCompat.getDrawable(context, R.drawable.ic_filled_arrow_up)!!
        }

        if(brandMarker == null){

            val myBitmap: Bitmap

            // Start and End get a larger, non-square canvas, while every other type, including
            // unknown ones, is 4sdp square.
            when (type) {
                "Start", "End" -> {
                    myDrawable.setBounds(
                        0,
                        0,
                        context.resources.getDimension(R.dimen._8sdp).getPixelValue(context),
                        context.resources.getDimension(R.dimen._12sdp).getPixelValue(context)
                    )
                    myBitmap = Bitmap.createBitmap(
                        context.resources.getDimension(R.dimen._8sdp).getPixelValue(context),
                        context.resources.getDimension(R.dimen._10sdp).getPixelValue(context),
                        Bitmap.Config.ARGB_8888
                    )
                }
                else->{
                    myDrawable.setBounds(
                        0,
                        0,
                        context.resources.getDimension(R.dimen._4sdp).getPixelValue(context),
                        context.resources.getDimension(R.dimen._4sdp).getPixelValue(context)
                    )
                    myBitmap = Bitmap.createBitmap(
                        context.resources.getDimension(R.dimen._4sdp).getPixelValue(context),
                        context.resources.getDimension(R.dimen._4sdp).getPixelValue(context),
                        Bitmap.Config.ARGB_8888
                    )
                }
            }

            // Drawing onto a Canvas backed by the new bitmap rasterises the drawable within the
            // bounds set above.
            val canvas = Canvas(myBitmap)
            myDrawable.draw(canvas)
            brandMarker = BitmapDescriptorFactory.fromBitmap(myBitmap)
            cache?.put(type,brandMarker)

        }

        return brandMarker

    }

    /**
     * Treats the receiver as dp and converts it to pixels with the application's display metrics;
     * toInt truncates, so 2.7 px becomes 2.
     */
    @JvmStatic
    fun Float.getPixelValue(context: Context): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.applicationContext.resources.displayMetrics).toInt()
    }
}
