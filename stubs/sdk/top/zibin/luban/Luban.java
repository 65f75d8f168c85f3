/*
 * Stand-in for the Luban image compressor (not served by the registries): decodes the image,
 * scales it down and re-encodes it as JPEG off the main thread; files of at most ignoreBy KB are
 * copied unchanged. Listener calls arrive on the main thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Luban {
    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        private File mFile;
        private int mIgnoreKb = 100;
        private String mTargetDir;
        private OnRenameListener mRenameListener;
        private OnCompressListener mCompressListener;
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        public Builder load(File file) {
            mFile = file;
            return this;
        }

        public Builder ignoreBy(int kb) {
            mIgnoreKb = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            mTargetDir = targetDir;
            return this;
        }

        public Builder setRenameListener(OnRenameListener listener) {
            mRenameListener = listener;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            mCompressListener = listener;
            return this;
        }

        public void launch() {
            final File source = mFile;
            mHandler.post(() -> mCompressListener.onStart());
            new Thread(() -> {
                try {
                    final File out = compress(source);
                    mHandler.post(() -> mCompressListener.onSuccess(out));
                } catch (final Exception e) {
                    mHandler.post(() -> mCompressListener.onError(e));
                }
            }).start();
        }

        private File compress(File source) throws Exception {
            // With no target dir the output goes beside the source; Luban itself writes into a
            // folder of the app's cache.
            File dir = new File(mTargetDir == null ? source.getParent() : mTargetDir);
            dir.mkdirs();
            String name = mRenameListener == null ? System.currentTimeMillis() + ".jpg"
                    : mRenameListener.rename(source.getAbsolutePath());
            File out = new File(dir, name);
            // A small file is copied to the output name here, whereas Luban returns the source
            // file itself.
            if (source.length() <= mIgnoreKb * 1024L) {
                try (InputStream in = new FileInputStream(source); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
                return out;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            options.inSampleSize = 1;
            // This halving to MAX_SIDE is the stub's own rule, and no EXIF rotation is applied,
            // which Luban does for JPEGs.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image: " + source);
            }
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            }
            bitmap.recycle();
            return out;
        }
    }
}
