/*
 * Callbacks from a grid of UploadBean pictures that let the host handle delete, click, long press
 * and add actions, and decide how each image is loaded into its ImageView.
 */
package com.pelbelia.common.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.upload.UploadBean;

public interface OnNineGridViewListener {
    void onDeletePic(UploadBean picInfo, int position);

    void onLongClickPic(RecyclerView.ViewHolder itemHolder, UploadBean picInfo, int position);

    void onClickPic(UploadBean picInfo, int position);

    void onAddPic(int size);

    void onDisplayImg(Context context, UploadBean data, ImageView view);
}
