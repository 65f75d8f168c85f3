/*
 * Builds dialogs in code: a loading dialog with a spinner and text that cannot be dismissed by the
 * user, a tip with one confirm button, and a list built from string resource ids. The loading and
 * list builders return the dialog unshown, and the show methods display theirs at once.
 */
package com.pelbelia.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class DialogUitl {

    public static Dialog loadingDialog(Context context) {
        return loadingDialog(context, "加载中…");
    }

    public static Dialog loadingDialog(Context context, String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 20dp in pixels, for example 60px at density 3, used for the outer padding and the gap
        // between the spinner and the text.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        // Neither the back key nor an outside tap dismisses it, so the caller must dismiss it.
        Dialog dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void showSimpleTipDialog(Context context, String title, String content) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定", null)
                .show();
    }

    public static void showStringArrayDialog(Context context, Integer[] array, boolean cancelable, StringArrayDialogCallback callback) {
        getStringArrayDialog(context, array, cancelable, callback).show();
    }

    /**
     * 列表弹窗，点击回调的 tag 为该项的字符串资源 id
     */
    public static Dialog getStringArrayDialog(Context context, final Integer[] array, boolean cancelable, final StringArrayDialogCallback callback) {
        // Resolves each resource id once up front; an id that is not a string resource throws
        // here.
        final String[] texts = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            texts[i] = context.getString(array[i]);
        }
        // which is the tapped index, so the callback receives both the text and its original
        // resource id; tapping the second item passes texts[1] and array[1].
        return new AlertDialog.Builder(context)
                .setItems(texts, (dialog, which) -> callback.onItemClick(texts[which], array[which]))
                .setCancelable(cancelable)
                .create();
    }

    public interface StringArrayDialogCallback {
        void onItemClick(String text, int tag);
    }
}
