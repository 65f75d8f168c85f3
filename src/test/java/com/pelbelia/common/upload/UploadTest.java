/*
 * Runs UploadUtil's upload strategy against the test server. Images go to local upload and other
 * files to OSS, and everything goes through OSS when local upload is off or its route query fails.
 * It also covers rejection of empty and oversized files and what cancel does. Each test logs in,
 * writes real files into the app cache and collects completion flags in mResults, where one entry
 * is the result for the whole list.
 */
package com.pelbelia.common.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.TestSupport;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends TestSupport {
    /**
     * Each completion callback appends one flag here, so a second entry would reveal a duplicate
     * report.
     */
    private final List<Boolean> mResults = new ArrayList<>();

    /**
     * startUpload hands the strategy to the lambda. waitFor then pumps the looper until the
     * callback has fired at least once.
     */
    private void upload(List<UploadBean> list) throws Exception {
        UploadUtil.startUpload(strategy -> strategy.upload(list, false, (l, success) -> mResults.add(success)));
        waitFor(() -> !mResults.isEmpty());
    }

    private File dir() {
        return CommonAppContext.getInstance().getCacheDir();
    }

    /**
     * Local names start with a slash and OSS names do not. The slash is stripped before looking up
     * the stored bytes in server.files.
     */
    private void assertStored(UploadBean bean, String prefix) throws Exception {
        assertTrue(bean.isSuccess());
        assertTrue(bean.getRemoteFileName(), bean.getRemoteFileName().startsWith(prefix));
        String path = bean.getRemoteFileName().replaceFirst("^/", "");
        assertArrayEquals(java.nio.file.Files.readAllBytes(bean.getOriginFile().toPath()), server.files.get(path));
        assertNotNull(bean.getRemoteAccessUrl());
    }

    /**
     * The extension decides the route, and a.JPG still counts as an image. The jpg access URL is
     * the host plus the remote name without its slash, while the OSS name itself serves as the
     * access URL.
     */
    @Test
    public void localUploadTakesImagesAndOssTheRest() throws Exception {
        login("10001");
        UploadBean jpg = new UploadBean(file(dir(), "a.JPG", "jpeg bytes".getBytes()));
        UploadBean mp4 = new UploadBean(file(dir(), "clip.mp4", "video bytes".getBytes()));
        UploadBean png = new UploadBean(file(dir(), "b.png", "png bytes".getBytes()));
        upload(Arrays.asList(jpg, mp4, png));
        assertEquals(Arrays.asList(true), mResults);
        assertStored(jpg, "/upload/");
        assertStored(png, "/upload/");
        assertStored(mp4, "images/");
        assertTrue(mp4.getRemoteFileName().endsWith(".mp4"));
        assertEquals(server.url() + jpg.getRemoteFileName().substring(1), jpg.getRemoteAccessUrl());
        assertEquals(mp4.getRemoteFileName(), mp4.getRemoteAccessUrl());
    }

    @Test
    public void localUploadOffSendsAllThroughOss() throws Exception {
        login("10001");
        // The OSS post is answered with status 204. The null list entry must be skipped, and
        // Upload.uploadV3 must never be called.
        server.localUploadEnabled = 0;
        server.ossSuccessStatus = "204";
        UploadBean jpg = new UploadBean(file(dir(), "a.jpg", "jpeg bytes".getBytes()));
        upload(Arrays.asList(null, jpg));
        assertEquals(Arrays.asList(true), mResults);
        assertStored(jpg, "images/");
        assertFalse(server.requests.contains("Upload.uploadV3"));
    }

    @Test
    public void failedRouteQueryFallsBackToOss() throws Exception {
        login("10001");
        // When the route query fails, the image goes to OSS instead of the upload failing.
        server.failing.add("Upload.getLocalInfoV3");
        UploadBean jpg = new UploadBean(file(dir(), "a.jpg", "jpeg bytes".getBytes()));
        upload(Arrays.asList(jpg));
        assertEquals(Arrays.asList(true), mResults);
        assertStored(jpg, "images/");
    }

    /**
     * The empty files and a gif one byte over 10 MB (10485761 bytes) fail with toasts, while
     * ok.png still uploads locally. The overall result is false, and OSS info is never requested.
     */
    @Test
    public void emptyAndOversizedFilesAreRejected() throws Exception {
        login("10001");
        File gif = new File(dir(), "big.gif");
        try (RandomAccessFile raf = new RandomAccessFile(gif, "rw")) {
            raf.setLength(10L * 1024 * 1024 + 1);
        }
        UploadBean empty = new UploadBean(file(dir(), "empty.jpg", new byte[0]));
        UploadBean big = new UploadBean(gif);
        UploadBean emptyVideo = new UploadBean(file(dir(), "empty.mp4", new byte[0]));
        UploadBean ok = new UploadBean(file(dir(), "ok.png", "png".getBytes()));
        upload(Arrays.asList(empty, big, emptyVideo, ok));
        assertEquals(Arrays.asList(false), mResults);
        assertFalse(empty.isSuccess() || big.isSuccess() || emptyVideo.isSuccess());
        assertStored(ok, "/upload/");
        assertTrue(ShadowToast.showedToast("图片不能为空") && ShadowToast.showedToast("图片不能超过10MB"));
        assertFalse(server.requests.contains("Upload.getOssInfoV2"));
    }

    /**
     * A 24 MB video is posted to OSS while the server holds the post. Cancel happens mid-post, and
     * no file may be stored after the post is released.
     */
    @Test
    public void cancelStopsOssPostInFlight() throws Exception {
        login("10001");
        server.localUploadEnabled = 0;
        server.held.add("/oss");
        File big = new File(dir(), "big.mp4");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(24L * 1024 * 1024);
        }
        UploadUtil.startUpload(strategy -> strategy.upload(Arrays.asList(new UploadBean(big)), false, (l, success) -> mResults.add(success)));
        waitFor(() -> server.requests.contains("/oss"));
        UploadUtil.cancelUpload();
        server.held.clear();
        // The stand-in handles one request at a time, so this answers after the held POST is done.
        new java.net.URL(server.url() + "page/after").openStream().close();
        assertTrue(server.files.isEmpty());
    }

    /**
     * Cancel right after start must report false once, synchronously. The sleep and the extra
     * looper pass give any late callback a chance to add a second entry.
     */
    @Test
    public void cancelReportsFailureOnce() throws Exception {
        login("10001");
        UploadBean jpg = new UploadBean(file(dir(), "a.jpg", "jpeg bytes".getBytes()));
        UploadUtil.startUpload(strategy -> strategy.upload(Arrays.asList(jpg), false, (l, success) -> mResults.add(success)));
        UploadUtil.cancelUpload();
        assertEquals(Arrays.asList(false), mResults);
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(Arrays.asList(false), mResults);
    }
}
