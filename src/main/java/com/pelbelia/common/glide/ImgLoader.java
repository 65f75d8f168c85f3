/*
 * Thin Glide wrappers. One loads a URL straight into an ImageView, and the other loads a Drawable
 * and hands it to a DrawableCallback instead of a view.
 */
package com.pelbelia.common.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImgLoader {

    public static void displayAvatar(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void displayDrawable(Context context, String url, final DrawableCallback callback) {
        // A CustomTarget receives the result in place of an ImageView, so success and failure
        // reach the callback.
        Glide.with(context).asDrawable().load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                callback.onLoadSuccess(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callback.onLoadFailed();
            }

            // Nothing is stored here, so clearing needs no action. A receiver that kept the
            // drawable should stop using it once Glide clears the request.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public interface DrawableCallback {
        void onLoadSuccess(Drawable drawable);

        void onLoadFailed();
    }
}
