/*
 * Decodes a drawable resource at reduced size. A bounds-only pass reads its dimensions, a
 * power-of-two sample size is chosen, and a second pass decodes at that size. loadScaled then
 * stretches the result to exactly the target size.
 */
package com.garvira.vpn.proxy.mask.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.garvira.commonlibrary.AppContext

object BitmapLoader {

    fun loadScaled(id: Int, targetWidth: Int, targetHeight: Int): Bitmap {
        val sampled = decodeSampled(id, targetWidth, targetHeight)
        return Bitmap.createScaledBitmap(sampled, targetWidth, targetHeight, true)
    }

    fun decodeSampled(id: Int, targetWidth: Int, targetHeight: Int): Bitmap {
        val opt = BitmapFactory.Options().apply {
            // 仅读取图片尺寸
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeResource(AppContext.getResource(), id, opt)

        // 根据目标图片尺寸读取图片
        opt.inSampleSize = calculateInSampleSize(opt, targetWidth, targetHeight)
        opt.inJustDecodeBounds = false
        return BitmapFactory.decodeResource(AppContext.getResource(), id, opt)
    }

    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // 源图片的高度，宽度
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // 计算缩放比例
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Doubles while halving again would stay at or above both targets. For example,
            // 2000x1000 to 200x100 gives halves of 1000x500, the loop goes 1, 2, 4, 8 and stops at
            // 8, and the decode is 250x125.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }
}
