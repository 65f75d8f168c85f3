/*
 * Shows one image in a plain ImageView, taken from the img_list Uri arguments at index img_pos and
 * loaded by Glide; tapping the image dismisses the dialog.
 */
package com.pelbelia.dynamic.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 图片预览，参数 img_list 与 img_pos，点击关闭
 */
public class DynamicPubImgPreviewDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(requireContext());
        imageView.setAdjustViewBounds(true);
        List<Uri> list = requireArguments().getParcelableArrayList("img_list");
        int pos = requireArguments().getInt("img_pos");
        // A missing list or an out-of-range position leaves the view empty instead of throwing;
        // for example, position 3 in a list of 3 loads nothing.
        if (list != null && pos >= 0 && pos < list.size()) {
            Glide.with(this).load(list.get(pos)).into(imageView);
        }
        imageView.setOnClickListener(v -> dismiss());
        return imageView;
    }
}
