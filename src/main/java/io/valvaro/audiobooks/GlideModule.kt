package io.valvaro.audiobooks

import android.content.Context
import c.c.a.a.a.a_2.a_3
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.q.a_2
import com.google.firebase.k.g_2
import java.io.InputStream

class GlideModule : a_2() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Lets Glide load g_2 models as InputStream data through an a_3 instance.
        registry.a(g_2::class.java, InputStream::class.java, a_3())
    }
}
