/*
 * Configures Glide for the whole app. Every request by default caches all variants on disk, skips
 * the memory cache, decodes as RGB_565 and keeps the source size. Disk cache files live in an
 * "image" folder under the external cache directory, and an LRU memory cache is still installed.
 */
package com.norretix.seatodriver.glide

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class CustomGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        //默认请求选项
        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .format(DecodeFormat.PREFER_RGB_565)
                .override(Target.SIZE_ORIGINAL)
        builder.setDefaultRequestOptions(options)
        //缓存到磁盘
        val cachePath = context.externalCacheDir!!.path + "/image"
        // 500L * 1024 * 1024 is 524,288,000 bytes (500 MB), and the L suffix makes the product a
        // Long.
        val diskCache = DiskLruCacheFactory(cachePath, 500L * 1024 * 1024)
        builder.setDiskCache(diskCache)
        //内存缓存
        builder.setMemoryCache(LruResourceCache((20 * 1024 * 1024).toLong()))
    }

    /**
     * Returning false stops Glide from also loading modules declared in the manifest, so only this
     * module's settings apply.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
