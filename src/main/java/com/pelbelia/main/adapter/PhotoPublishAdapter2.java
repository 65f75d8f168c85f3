/*
 * Adapter for a grid of images to publish, holding UploadBeans and a cap that defaults to nine.
 * Image loading and every user action are handed to an OnNineGridViewListener. Each item view
 * holds an image, a delete button and an add button, and binding shows either the image with its
 * delete button or the add button alone.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.adapter.OnNineGridViewListener;
import com.pelbelia.common.upload.UploadBean;
import com.pelbelia.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布图片列表，未达上限时末尾显示添加按钮
 */
public class PhotoPublishAdapter2 extends RecyclerView.Adapter<PhotoPublishAdapter2.Vh> {
    private final Context mContext;
    /**
     * setData keeps the caller's list object itself, so the caller's later changes show once the
     * adapter is notified.
     */
    private List<UploadBean> mList = new ArrayList<>();
    private int mMaxPic = 9;
    private OnNineGridViewListener mListener;

    public PhotoPublishAdapter2(Context context) {
        mContext = context;
    }

    public void setMaxPic(int maxPic) {
        mMaxPic = maxPic;
    }

    public int getMaxPic() {
        return mMaxPic;
    }

    /**
     * Does not notify the adapter; the caller has to trigger the refresh.
     */
    public void setData(List<UploadBean> list) {
        mList = list;
    }

    public void setOnNineGridViewListener(OnNineGridViewListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // While under the cap, one extra slot holds the add button: 3 images with cap 9 give 4
        // items, while 9 images give 9 items and no add slot.
        return mList.size() < mMaxPic ? mList.size() + 1 : mList.size();
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(LayoutInflater.from(mContext).inflate(R.layout.item_photo_publish, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh vh, int position) {
        // Any position past the last image is the add slot, and it can only be the final item.
        boolean add = position >= mList.size();
        vh.mImg.setVisibility(add ? View.GONE : View.VISIBLE);
        vh.mDelete.setVisibility(add ? View.GONE : View.VISIBLE);
        vh.mAdd.setVisibility(add ? View.VISIBLE : View.GONE);
        // With no listener set, images are not loaded.
        if (!add && mListener != null) {
            mListener.onDisplayImg(mContext, mList.get(position), vh.mImg);
        }
    }

    class Vh extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView mImg;
        final View mDelete;
        final View mAdd;

        Vh(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.img);
            mDelete = itemView.findViewById(R.id.btn_delete);
            mAdd = itemView.findViewById(R.id.btn_add);
            mImg.setOnClickListener(this);
            mImg.setOnLongClickListener(this);
            mDelete.setOnClickListener(this);
            mAdd.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time so the index stays correct after items move;
            // NO_POSITION means the holder is in the middle of an update.
            int position = getAdapterPosition();
            if (mListener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            if (v == mAdd) {
                // The add slot reports the current image count, not its own position.
                mListener.onAddPic(mList.size());
            } else if (v == mDelete) {
                mListener.onDeletePic(mList.get(position), position);
            } else {
                mListener.onClickPic(mList.get(position), position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (mListener != null && position != RecyclerView.NO_POSITION) {
                mListener.onLongClickPic(this, mList.get(position), position);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
