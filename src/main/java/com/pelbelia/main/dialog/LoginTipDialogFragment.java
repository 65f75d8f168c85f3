/*
 * Shows a non-cancellable alert whose title and message come from the title and content keys of a
 * JSONObject, with one confirm button that runs an optional callback.
 */
package com.pelbelia.main.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;

/**
 * 登录提示弹窗
 */
public class LoginTipDialogFragment extends DialogFragment {
    private JSONObject mJSONObject;
    private Runnable mOnConfirmClick;

    /**
     * Must be set before the dialog is shown, since onCreateDialog reads it directly.
     */
    public void setJSONObject(JSONObject jsonObject) {
        mJSONObject = jsonObject;
    }

    public void setOnConfirmClick(Runnable onConfirmClick) {
        mOnConfirmClick = onConfirmClick;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside taps cannot close it, so the confirm button is the only way
        // out.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setTitle(mJSONObject.getString("title"))
                .setMessage(mJSONObject.getString("content"))
                .setPositiveButton("确定", (dialog, which) -> {
                    if (mOnConfirmClick != null) {
                        mOnConfirmClick.run();
                    }
                })
                .create();
    }
}
