/*
 * Each method starts a Glide request bound to the given context and puts the result into the
 * ImageView; the overloads differ only in the source and in whether a listener sees the outcome.
 */
package com.gartetix.lib_base.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener

/**
 * Loads an address or a drawable into an ImageView; addresses are used as given.
 */
object GlideUtil {

    fun load(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    fun load(context: Context, @DrawableRes resId: Int, imageView: ImageView) {
        Glide.with(context).load(resId).into(imageView)
    }

    @Suppress("UNCHECKED_CAST")
    fun load(context: Context, url: String?, imageView: ImageView, listener: RequestListener<Any>) {
        // The cast is unchecked: the listener is attached to a Drawable request, so it receives
        // Drawable resources whatever type it was declared for.
        Glide.with(context).load(url).listener(listener as RequestListener<Drawable>).into(imageView)
    }
}
