/*
 * Tests the invite share card opened from MainActivity's invite button for logged-in user 10001.
 * Each test first sets up the user and a cached config, builds the activity and opens the card,
 * then clicks one control and checks the result. The checks cover the name and id text and a
 * 500-pixel QR bitmap decoded back to the invite URL. They also cover the download link, shown
 * first from the cached config and then replaced from the server's, and copying to the clipboard.
 * Saving the card as a PNG under Pictures must send a media-scan broadcast, and sharing goes to
 * WeChat chat or Moments. Most actions must close the card, which shows as the shareView view
 * being gone; a failed save must leave it open.
 */
package com.pelbelia.main.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.TestSupport;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteShareViewHolderTest extends TestSupport {
    /**
     * Set by openInvite, so every test has to call that first before using it or text().
     */
    private MainActivity mActivity;

    private void openInvite(String cachedDownloadUrl) {
        login("10001");
        UserBean user = JSON.parseObject("{\"id\":\"10001\",\"user_nicename\":\"小觅\",\"avatar\":\"" + server.url() + "img/a.png\"}", UserBean.class);
        CommonAppConfig.getInstance().setUserBean(user);
        server.config.put("download_apk_url", cachedDownloadUrl == null ? "" : server.url() + "download/app.apk");
        // The cached bean is built by a JSON round trip of the server map, so its download URL
        // must be overwritten after parsing or it would already equal the fresh value.
        ConfigBean cached = JSON.parseObject(JSON.toJSONString(server.config), ConfigBean.class);
        cached.setDownloadApkUrl(cachedDownloadUrl);
        CommonAppConfig.getInstance().setConfig(cached);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mActivity.findViewById(R.id.btn_invite).performClick();
    }

    /**
     * Expected target of both the QR code and the share link: the server's invite page for uid
     * 10001.
     */
    private String inviteUrl() {
        return server.url() + "page/invite?uid=10001";
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * A closed card is one whose shareView is no longer in the activity's view tree.
     */
    private void assertClosed() {
        assertNull(mActivity.findViewById(R.id.shareView));
    }

    @Test
    public void loadDataShowsUserAndQrOfInviteUrl() throws Exception {
        openInvite(null);
        assertEquals("小觅", text(R.id.name));
        assertEquals("用户号:10001", text(R.id.userid));
        Bitmap qr = ((BitmapDrawable) ((ImageView) mActivity.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        // The QR bitmap's pixels are read as ARGB ints and decoded with ZXing. The HybridBinarizer
        // thresholds them to black and white, so the test checks the encoded text and not exact
        // pixels.
        assertEquals(500, qr.getWidth());
        int[] pixels = new int[500 * 500];
        qr.getPixels(pixels, 0, 500, 0, 0, 500, 500);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(500, 500, pixels)));
        assertEquals(inviteUrl(), new QRCodeReader().decode(binary).getText());
        // Tapping the card's root is expected to dismiss it.
        mActivity.findViewById(R.id.root).performClick();
        assertClosed();
    }

    @Test
    public void downloadUrlFromCachedThenFreshConfig() throws Exception {
        // The cached URL must show at once, before any fresh config arrives.
        openInvite("https://cached.example/app.apk");
        assertEquals("https://cached.example/app.apk", text(R.id.harmony_apk_url));
        // The text changes only after the server's config has been fetched, so the test polls for
        // the fresh URL.
        waitFor(() -> text(R.id.harmony_apk_url).equals(server.url() + "download/app.apk"));
        // The copy button must copy the fresh URL, not the cached one shown first.
        mActivity.findViewById(R.id.harmony_apk_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.url() + "download/app.apk", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void freshConfigWithoutDownloadUrlClearsIt() throws Exception {
        openInvite(null);
        // The server config still has an empty download URL from openInvite(null), so only the
        // cached bean gets a URL. Closing and reopening the card then shows the cached value first
        // and the placeholder after the fetch.
        CommonAppConfig.getInstance().getConfig().setDownloadApkUrl("https://cached.example/app.apk");
        mActivity.findViewById(R.id.root).performClick();
        mActivity.findViewById(R.id.btn_invite).performClick();
        assertEquals("https://cached.example/app.apk", text(R.id.harmony_apk_url));
        waitFor(() -> text(R.id.harmony_apk_url).equals("暂无下载地址"));
        // With no URL the copy button is expected only to toast the placeholder.
        mActivity.findViewById(R.id.harmony_apk_copy).performClick();
        assertEquals("暂无下载地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyLinkPutsInviteUrlOnClipboard() throws Exception {
        openInvite(null);
        mActivity.findViewById(R.id.btn_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(inviteUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertClosed();
    }

    @Test
    public void saveWritesCardPngToPictures() throws Exception {
        openInvite(null);
        // The folder is created first so listFiles returns an array and not null, and the count
        // below assumes it starts empty.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        mActivity.findViewById(R.id.btn_save).performClick();
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        byte[] png = java.nio.file.Files.readAllBytes(saved[0].toPath());
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length) != null);
        // get(0) expects the media-scan request to be the first broadcast the application sent in
        // this test, carrying the saved file's path.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getPath(), scan.getData().getPath());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertClosed();
    }

    @Test
    public void saveFailureIsReported() throws Exception {
        openInvite(null);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The folder is removed first because createSymbolicLink fails when the path already
        // exists.
        pictures.delete();
        // A Pictures folder that takes no new files, as without the storage permission.
        java.nio.file.Files.createSymbolicLink(pictures.toPath(), java.nio.file.Paths.get("/proc/self"));
        mActivity.findViewById(R.id.btn_save).performClick();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // A failed save must leave the card open.
        assertTrue(mActivity.findViewById(R.id.shareView) != null);
    }

    /**
     * Rebuilds the WeChat request from the extras of the next started activity with the SDK's
     * fromBundle. The title and description must equal the server config's agent_share_title and
     * agent_share_des, and the thumbnail must decode to 150 by 150.
     */
    private void assertShared(int button, int scene) throws Exception {
        openInvite(null);
        mActivity.findViewById(button).performClick();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(nextActivity().getExtras());
        assertEquals(scene, req.scene);
        assertEquals("来觅乐一起玩", req.message.title);
        assertEquals("邀请你加入觅乐直播", req.message.description);
        assertEquals(inviteUrl(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        // Width and height are compared as one array so a failure shows both numbers.
        assertArrayEquals(new int[]{150, 150}, new int[]{thumb.getWidth(), thumb.getHeight()});
        assertClosed();
    }

    @Test
    public void shareToWeChatChat() throws Exception {
        assertShared(R.id.btn_share_wx, SendMessageToWX.Req.WXSceneSession);
    }

    @Test
    public void shareToMoments() throws Exception {
        assertShared(R.id.btn_share_circle, SendMessageToWX.Req.WXSceneTimeline);
    }
}
