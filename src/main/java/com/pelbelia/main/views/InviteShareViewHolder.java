/*
 * Builds an invite-sharing card showing the user's avatar, nickname and id, a QR code of the
 * invite URL and a download URL taken from app config. Clicks copy the download URL or invite link
 * to the clipboard, snapshot the card to a PNG in the public Pictures folder, or send the invite
 * link as a web page to a WeChat chat or timeline. init wires the views and must run before
 * loadData fills them. Every action except the download-URL copy then notifies the ActionListener,
 * which is called unconditionally, so setActionListener must be called before clicks arrive.
 */
package com.pelbelia.main.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.DateFormatUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.views.AbsViewHolder;
import com.pelbelia.main.R;
import com.pelbelia.main.utils.Util;
import com.pelbelia.main.utils.ViewShotUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InviteShareViewHolder extends AbsViewHolder implements View.OnClickListener {
    private String inviteUrl;
    private ImageView image;
    private ImageView avatar;
    private View root;
    private ConstraintLayout shareView;
    private TextView name, userid;
    private ActionListener mActionListener;
    private AbsActivity mActivity;
    private int page = 0;
    private ImageView qrcode;
    private TextView harmonyApkUrlView;
    /**
     * Holds the trimmed download URL or an empty string; empty makes the copy button show the
     * no-address toast instead of copying.
     */
    private String harmonyApkUrl;

    public InviteShareViewHolder(Context context, ViewGroup parentView, int page, AbsActivity activity, String inviteUrl) {
        super(context, parentView);
        this.page = page;
        this.mActivity = activity;
        this.inviteUrl = inviteUrl;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_invite_share;
    }

    @Override
    public void init() {
        this.image = this.findViewById(R.id.image);
        this.avatar = this.findViewById(R.id.avatar);
        this.qrcode = this.findViewById(R.id.qrcode);
        this.root = this.findViewById(R.id.root);
        this.root.setOnClickListener(this);
        this.shareView = this.findViewById(R.id.shareView);
        this.name = this.findViewById(R.id.name);
        this.userid = this.findViewById(R.id.userid);
        this.findViewById(R.id.btn_link).setOnClickListener(this);
        this.findViewById(R.id.btn_save).setOnClickListener(this);
        this.findViewById(R.id.btn_share_wx).setOnClickListener(this);
        this.findViewById(R.id.btn_share_circle).setOnClickListener(this);
        harmonyApkUrlView = this.findViewById(R.id.harmony_apk_url);
        this.findViewById(R.id.harmony_apk_copy).setOnClickListener(this);
        // The cached config is bound at once so the text appears before the network refresh, whose
        // callback then overwrites it.
        ConfigBean configBean = CommonAppConfig.getInstance().getConfig();
        if (configBean != null && !TextUtils.isEmpty(configBean.getDownloadApkUrl())) {
            bindHarmonyApkUrl(configBean);
        }
        CommonHttpUtil.getConfig(new CommonCallback<ConfigBean>() {
            @Override
            public void callback(ConfigBean bean) {
                bindHarmonyApkUrl(bean);
            }
        });
    }

    private void bindHarmonyApkUrl(ConfigBean bean) {
        String url = bean == null ? "" : bean.getDownloadApkUrl();
        if (url != null) {
            url = url.trim();
        }
        if (TextUtils.isEmpty(url)) {
            harmonyApkUrl = "";
            // The view checks allow binding from the config callback even if the view was never
            // found.
            if (harmonyApkUrlView != null) {
                harmonyApkUrlView.setText("暂无下载地址");
            }
        } else {
            harmonyApkUrl = url;
            if (harmonyApkUrlView != null) {
                harmonyApkUrlView.setText(url);
            }
        }
    }

    public void loadData() {
        image.setImageResource(R.drawable.invite_share_bg);

        // CenterCrop runs before CircleCrop, so the avatar is first cropped to fill the view and
        // then masked to a circle.
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(),
                        new CircleCrop());
        // Requires a logged-in user; the bean is dereferenced directly.
        UserBean u = CommonAppConfig.getInstance().getUserBean();
        Glide.with(mContext)
                .load(u.getAvatar())
                .apply(options)
                .into(avatar);

        name.setText(u.getUserNiceName());
        userid.setText("用户号:" + u.getId());

        // With a null or empty invite URL no QR bitmap is set, and the view keeps whatever image
        // it had.
        if (this.inviteUrl != null && !this.inviteUrl.isEmpty()) {
            // 创建二维码生成器
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            try {
                // 生成二维码的 BitMatrix
                BitMatrix bitMatrix = qrCodeWriter.encode(this.inviteUrl, BarcodeFormat.QR_CODE, 500, 500);

                // 将 BitMatrix 转换为 Bitmap
                Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
                // Each matrix cell becomes one pixel, set cells opaque black and others opaque
                // white; the matrix was requested at the same 500 by 500 size as the bitmap, so
                // every get(x, y) stays in range.
                for (int x = 0; x < 500; x++) {
                    for (int y = 0; y < 500; y++) {
                        bitmap.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                    }
                }
                qrcode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                // An encoding failure is only logged, leaving the QR view unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Copies the download URL only when one is bound; the listener is not told about this
        // action.
        if (id == R.id.harmony_apk_copy) {
            if (TextUtils.isEmpty(harmonyApkUrl)) {
                ToastUtil.show("暂无下载地址");
                return;
            }
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", harmonyApkUrl);
            clipboard.setPrimaryClip(clip);
            ToastUtil.show("复制成功");
        } else if (id == R.id.btn_link) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", inviteUrl);
            clipboard.setPrimaryClip(clip);
            ToastUtil.show(com.pelbelia.im.R.string.copy_success);
            mActionListener.onShareLinkClick();
        } else if (id == R.id.btn_save) {
            // Snapshots the whole card view, so the saved image shows the avatar, name, id and QR
            // code as currently drawn.
            Bitmap bitmap = ViewShotUtil.viewConversionBitmap(shareView);
            saveImage(bitmap);

        } else if (id == R.id.root) {
            mActionListener.onRootClick();

        } else if (id == R.id.btn_share_wx) {

            String WX_APP_ID = "YOUR_WX_APP_ID";
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, false);

            // Requires the config to be loaded, since the share title and description are read
            // from it directly.
            ConfigBean config = CommonAppConfig.getInstance().getConfig();

            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = this.inviteUrl;
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = config.getAgentShareTitle();
            msg.description = config.getAgentShareDes();

            // The app logo is scaled to a 150 by 150 thumbnail and the full-size decode is
            // recycled once the scaled copy exists.
            Bitmap originBmp = BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.applogo);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(originBmp, 150, 150, true);
            originBmp.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  //设置缩略图
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Tags the request with "webpage" followed by the current millisecond count.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Session scene sends to a single chat, while the branch below differs only in using
            // the timeline scene.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);

            // The listener is told right after the request is handed to WeChat, not after the
            // share completes.
            mActionListener.onShareLinkClick();

        } else if (id == R.id.btn_share_circle) {

            String WX_APP_ID = "YOUR_WX_APP_ID";
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, false);

            ConfigBean config = CommonAppConfig.getInstance().getConfig();

            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = this.inviteUrl;
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = config.getAgentShareTitle();
            msg.description = config.getAgentShareDes();

            Bitmap originBmp = BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.applogo);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(originBmp, 150, 150, true);
            originBmp.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  //设置缩略图
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Timeline scene posts to the user's moments feed instead of a chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);

            mActionListener.onShareLinkClick();
        }
    }

    /**
     * A null type yields the bare millisecond count; otherwise the type is prefixed, keeping tags
     * distinct across calls made in different milliseconds.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void saveImage(Bitmap finalBitmap) {
        try {
            // The file name comes from the current time string, so each save lands in a new PNG
            // unless two saves produce the same string.
            String timeString = DateFormatUtil.getCurTimeString();

            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    timeString + ".png");

            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is ignored for lossless PNG, so the snapshot is written at full
            // fidelity.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            ToastUtil.show("保存成功");

            // 通知图库更新
            Uri contentUri = Uri.fromFile(file);
            // The media scanner broadcast makes the new file appear in the gallery.
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));

            mActionListener.onSaveImageClick();

        } catch (IOException e) {
            // On I/O failure the user is told the save failed, and no success toast or listener
            // call follows.
            e.printStackTrace();
            ToastUtil.show("保存失败");
        }
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Lets the hosting screen react to save, share or link-copy actions and to taps on the card
     * background.
     */
    public interface ActionListener {

        void onSaveImageClick();

        void onShareLinkClick();

        void onRootClick();

    }
}
