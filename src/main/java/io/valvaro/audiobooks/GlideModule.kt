/*
 * Extends Glide at app level so that image requests can take Firebase Storage references as their
 * source.
 */
package io.valvaro.audiobooks

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.module.AppGlideModule
import com.firebase.ui.storage.images.FirebaseImageLoader
import com.google.firebase.storage.StorageReference
import java.io.InputStream

/**
 * glideName sets GlideUtils as the name of the API class that Glide's annotation processor
 * generates.
 */
@com.bumptech.glide.annotation.GlideModule(glideName = "GlideUtils")
class GlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Lets Glide load StorageReference models as InputStream data through a FirebaseImageLoader.Factory instance.
        registry.append(StorageReference::class.java, InputStream::class.java, FirebaseImageLoader.Factory())
    }
}
