/*
 * Opens the system content picker for images, with multiple selection allowed. It copies each
 * picked image into a "choose" folder under the app's files directory and posts the resulting
 * UploadBean list on the default EventBus. The activity shows no UI of its own and finishes after
 * any result, including a cancel.
 */
package com.pelbelia.dynamic.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbelia.common.upload.UploadBean;
import com.pelbelia.common.utils.DateFormatUtil;
import com.pelbelia.dynamic.event.ImgEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 从系统相册选择图片，复制到应用目录后通过 ImgEvent 发出
 */
public class ChooseImageActivity extends AppCompatActivity {
    private static final int REQUEST_PICK = 1;

    /**
     * @param count 已选图片数量
     */
    public static void forward(Context context, int count) {
        Intent intent = new Intent(context, ChooseImageActivity.class);
        intent.putExtra("count", count);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start launches the picker; after recreation the pending result is still
        // delivered, and launching again would open a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            // With multiple selection the picker returns items in ClipData, but a single pick may
            // arrive only through getData, so both are checked.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            List<UploadBean> list = new ArrayList<>();
            File dir = new File(getFilesDir(), "choose");
            dir.mkdirs();
            for (int i = 0; i < uris.size(); i++) {
                // The index suffix keeps names distinct when several files share one time string;
                // for example, three picks give names ending _0.jpg, _1.jpg and _2.jpg.
                File file = new File(dir, DateFormatUtil.getCurTimeString() + "_" + i + ".jpg");
                try (InputStream in = getContentResolver().openInputStream(uris.get(i));
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    // Copies in 8 KB chunks until read returns no more bytes.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    list.add(new UploadBean(file));
                } catch (Exception e) {
                    file.delete();
                }
            }
            // Posted even when the list is empty, for example when every copy failed.
            EventBus.getDefault().post(new ImgEvent(list));
        }
        finish();
    }
}
