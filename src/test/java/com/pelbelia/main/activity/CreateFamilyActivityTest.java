/*
 * Drives the family creation form under Robolectric, opened from the home page's button as user
 * 10001. Tests fill the four text fields, deliver pictures through an ImgEvent on the EventBus,
 * toggle the agreement and submit. Meanwhile the server records the requests, stored files and
 * created families. The create helper holds the createFamily request so the modal dialog can be
 * checked mid-flight, then releases it and waits for the result toast. Other cases cover the
 * picture list, camera and album picking, and getPrefixUrl's rules, which the test calls by
 * reflection.
 */
package com.pelbelia.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.TestSupport;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.upload.UploadBean;
import com.pelbelia.dynamic.activity.ChooseImageActivity;
import com.pelbelia.dynamic.event.ImgEvent;
import com.pelbelia.main.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CreateFamilyActivityTest extends TestSupport {

    /** Opens the form from the home page's entry, as a user does. */
    private CreateFamilyActivity open() throws Exception {
        login("10001");
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btn_create_family).performClick();
        Intent intent = nextActivity();
        assertEquals(CreateFamilyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CreateFamilyActivity.class, intent).setup().get();
    }

    private static void fill(Activity a, String name, String mobile, String family, String count) {
        ((EditText) a.findViewById(R.id.editName)).setText(name);
        ((EditText) a.findViewById(R.id.editMobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.editFamilyName)).setText(family);
        ((EditText) a.findViewById(R.id.editAnchorCount)).setText(count);
    }

    private UploadBean image(String name) throws Exception {
        return new UploadBean(file(RuntimeEnvironment.getApplication().getCacheDir(), name, ("img " + name).getBytes()));
    }

    /**
     * RecyclerView creates no child views until it is laid out. It is therefore measured and given
     * a 600x200 frame before any test calls getChildAt(0).
     */
    private static RecyclerView layOut(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 600, 200);
        return list;
    }

    /**
     * Returns the first family the server stored, or null when the server refused it. The toast
     * wait marks the end of the request.
     */
    private Map<String, String> create(CreateFamilyActivity activity, String mobile) throws Exception {
        fill(activity, "族长", mobile, "星光家族", "12");
        // Delivers the single picture as a picker result would.
        EventBus.getDefault().post(new ImgEvent(Arrays.asList(image("family.png"))));
        // One tap on the agreement row checks the box, which submitting requires.
        activity.findViewById(R.id.xieyiView).performClick();
        // Holding the request keeps it open so the dialog can be seen while the upload and the
        // create call are in flight.
        server.held.add("Family.createFamily");
        activity.findViewById(R.id.btn_create).performClick();
        // The modal loading dialog stays through the upload and the create request.
        waitFor(() -> server.requests.contains("Family.createFamily"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        server.held.clear();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return server.families.isEmpty() ? null : server.families.get(0);
    }

    /**
     * The button enables only when all four fields are non-blank and one picture is present. Of
     * three pictures delivered only one is kept. Tapping the picture opens the preview fragment,
     * and deleting it disables the button again.
     */
    @Test
    public void createButtonNeedsFourFieldsAndOneImage() throws Exception {
        CreateFamilyActivity activity = open();
        fill(activity, "族长", "13800000001", "星光家族", "12");
        assertFalse(activity.findViewById(R.id.btn_create).isEnabled());
        EventBus.getDefault().post(new ImgEvent(Arrays.asList(image("a.png"), image("b.png"), image("c.png"))));
        assertTrue(activity.findViewById(R.id.btn_create).isEnabled());
        assertEquals(1, activity.getPicData().size());
        RecyclerView list = layOut(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.editAnchorCount)).setText("  ");
        assertFalse(activity.findViewById(R.id.btn_create).isEnabled());
        ((EditText) activity.findViewById(R.id.editAnchorCount)).setText("12");
        list.getChildAt(0).findViewById(R.id.img).performClick();
        // Fragment transactions are committed asynchronously, so they are run before the fragment
        // lookup.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DynamicLookImgDialogFragment").isAdded());
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertTrue(activity.getPicData().isEmpty());
        assertFalse(activity.findViewById(R.id.btn_create).isEnabled());
    }

    /**
     * Each tap on the agreement row flips the checkbox drawable between checked and unchecked. The
     * link opens the agreement page in WebViewActivity.
     */
    @Test
    public void agreementTogglesAndLinkOpensPage() throws Exception {
        CreateFamilyActivity activity = open();
        activity.findViewById(R.id.xieyiView).performClick();
        assertEquals(R.mipmap.icon_create_family_checked,
                shadowOf(activity.findViewById(R.id.checkbox).getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.xieyiView).performClick();
        assertEquals(R.drawable.check_box_unchecked,
                shadowOf(activity.findViewById(R.id.checkbox).getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.xieyi).performClick();
        Intent page = nextActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "page/family_agreement", page.getStringExtra("url"));
    }

    /**
     * Without the agreement, submit only shows a toast. The sleep and idle pass give any stray
     * request time to reach the server.
     */
    @Test
    public void uncheckedAgreementSendsNothing() throws Exception {
        CreateFamilyActivity activity = open();
        fill(activity, "族长", "13800000001", "星光家族", "12");
        EventBus.getDefault().post(new ImgEvent(Arrays.asList(image("a.png"))));
        activity.findViewById(R.id.btn_create).performClick();
        assertEquals("请先同意公会协议书", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        waitFor(() -> true);
        assertTrue(server.requests.isEmpty());
    }

    /**
     * With local upload on, the picture lands under /upload/ and that path is sent as the image
     * field. Success shows the toast and finishes the form.
     */
    @Test
    public void createUploadsLocallyAndStoresFamily() throws Exception {
        CreateFamilyActivity activity = open();
        Map<String, String> family = create(activity, "13800000001");
        String image = family.get("image");
        assertTrue(image, image.startsWith("/upload/"));
        // server.files keys omit the leading slash.
        assertArrayEquals("img family.png".getBytes(), server.files.get(image.substring(1)));
        assertEquals("星光家族", family.get("family_name"));
        assertEquals("创建成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * With local upload off, the picture goes to OSS under images/ and is stored by that key
     * unchanged.
     */
    @Test
    public void createUploadsThroughOssWhenLocalIsOff() throws Exception {
        server.localUploadEnabled = 0;
        CreateFamilyActivity activity = open();
        String image = create(activity, "13800000001").get("image");
        assertTrue(image, image.startsWith("images/"));
        assertArrayEquals("img family.png".getBytes(), server.files.get(image));
        assertTrue(activity.isFinishing());
    }

    /**
     * The server receives the request but stores no family for mobile 123. The form stays open and
     * the toast asks for a correct phone number.
     */
    @Test
    public void refusedSubmitKeepsForm() throws Exception {
        CreateFamilyActivity activity = open();
        assertEquals(null, create(activity, "123"));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Grants the camera and storage permissions, then taps the add slot, child 0 of the laid-out
     * list, and picks a dialog item by index: 0 for camera, 1 for album in the tests below.
     */
    private void chooseFromDialog(CreateFamilyActivity activity, int item) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        layOut(activity).getChildAt(0).findViewById(R.id.btn_add).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, item, item);
    }

    /**
     * The camera intent's EXTRA_OUTPUT names a file under filesDir/camera. After RESULT_OK, the
     * form's first picture must be that very file.
     */
    @Test
    public void cameraPictureIsAdded() throws Exception {
        CreateFamilyActivity activity = open();
        chooseFromDialog(activity, 0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the photo bytes itself, playing the camera's part.
        File photo = new File(activity.getFilesDir(), "camera/" + output.getLastPathSegment());
        Files.write(photo.toPath(), "jpeg".getBytes());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo, activity.getPicData().get(0).getOriginFile());
    }

    /**
     * Album picking passes through ChooseImageActivity, which asks the system with
     * ACTION_GET_CONTENT. The form then holds one picture with the picked file's bytes, and the
     * picker finishes.
     */
    @Test
    public void albumPickIsCopiedAndAdded() throws Exception {
        CreateFamilyActivity activity = open();
        chooseFromDialog(activity, 1);
        Intent choose = nextActivity();
        assertEquals(ChooseImageActivity.class.getName(), choose.getComponent().getClassName());
        ActivityController<ChooseImageActivity> picker = Robolectric.buildActivity(ChooseImageActivity.class, choose).setup();
        Intent system = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        File picked = image("picked.png").getOriginFile();
        shadowOf(picker.get()).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        List<UploadBean> pics = activity.getPicData();
        assertEquals(1, pics.size());
        assertArrayEquals("img picked.png".getBytes(), Files.readAllBytes(pics.get(0).getOriginFile().toPath()));
        assertTrue(picker.get().isFinishing());
    }

    /**
     * An /upload/ URL keeps its path from /upload/ on, an oss_ prefix is dropped, and an amazonaws
     * host turns b.jpgx into aws_b.jpg. A qiniu host gives qiniu_ plus the name, other URLs keep
     * their path without the query, and bare names and the empty string pass through.
     */
    @Test
    public void prefixUrlRules() throws Exception {
        CreateFamilyActivity activity = open();
        String[][] cases = {
                {"https://cdn.example/upload/2026/a.jpg", "/upload/2026/a.jpg"},
                {"oss_a.jpg", "a.jpg"},
                {"https://bucket.s3.amazonaws.com/dir/b.jpgx", "aws_b.jpg"},
                {"http://qiniu.example/c.png", "qiniu_c.png"},
                {"https://img.example/p/d.png?x=1", "p/d.png"},
                {"https://other.example/e/f.jpg", "e/f.jpg"},
                {"plain.jpg", "plain.jpg"},
                {"", ""}};
        for (String[] c : cases) {
            // The input doubles as the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], ReflectionHelpers.callInstanceMethod(activity, "getPrefixUrl",
                    ReflectionHelpers.ClassParameter.from(String.class, c[0])));
        }
    }
}
