/*
 * Loads an image URL into an ImageView with Glide, skipping the default fade animation. Memory
 * caching stays on, and the disk cache keeps both source and transformed images. The request
 * follows the lifecycle of the view's context.
 */
package com.caldevan.yuexiuhui.utils;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class WKImageLoader {

    public static void load(ImageView target, String imgUrl) {
        Glide.with(target.getContext())
                .load(imgUrl)
                .dontAnimate()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(target);
    }

    /**
     * The same drawable serves as placeholder and error image, so a failed load looks the same as
     * one still in progress.
     */
    public static void load(ImageView target, String imgUrl, @DrawableRes int holder) {
        Glide.with(target.getContext())
                .load(imgUrl)
                .dontAnimate()
                .skipMemoryCache(false)
                .placeholder(holder)
                .error(holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(target);
    }
}
