/*
 * Runs a form for creating a family: four text fields, one picked image and an agreement toggle,
 * then an upload of the image followed by a create request. Images come in two ways, from the
 * camera through the ProcessImageUtil callback or from ChooseImageActivity through an EventBus
 * ImgEvent, and both go through addData. mUploadList is the shared state that the adapter shows,
 * that handleBtnCreate checks and that doSubmit reads. On a click the agreement is checked, a
 * loading dialog is shown, an upload strategy is fetched, the image is uploaded, missing access
 * URLs are filled in, and then MainHttpUtil.createNewFamily is called. The screen closes when the
 * server answers with code 0.
 */
package com.pelbelia.main.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.adapter.OnNineGridViewListener;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.interfaces.ImageResultCallback;
import com.pelbelia.common.upload.UploadBean;
import com.pelbelia.common.upload.UploadCallback;
import com.pelbelia.common.upload.UploadStrategy;
import com.pelbelia.common.upload.UploadUtil;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.ProcessImageUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.dynamic.activity.ChooseImageActivity;
import com.pelbelia.dynamic.dialog.DynamicPubImgPreviewDialog;
import com.pelbelia.dynamic.event.ImgEvent;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.PhotoPublishAdapter2;
import com.pelbelia.main.http.MainHttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 创建家族
 */

public class CreateFamilyActivity extends AbsActivity implements View.OnClickListener {


    private EditText editName;
    private EditText editMobile;
    private EditText editFamilyName;
    private EditText editAnchorCount;
    private TextView btnCreate;
    private RecyclerView recyclerView;
    private LinearLayout xieyiView;
    private TextView xieyi;
    private View checkbox;
    /**
     * Toggled by the xieyiView click. The create click is refused with a toast while this is
     * false, even when the button is enabled.
     */
    private boolean agree = false;
    /**
     * Holds the picked images, capped by addData at the adapter's maximum of one. After a
     * successful upload it is replaced by the list the upload strategy returns, so doSubmit reads
     * the uploaded items.
     */
    private List<UploadBean> mUploadList = new ArrayList<>();
    private Dialog mChooseImageDialog;
    private UploadStrategy mUploadStrategy;
    private ProcessImageUtil mImageUtil;
    private PhotoPublishAdapter2 mAdapter;
    private Dialog mLoading;
    private String familyAgreementUrl;

    /**
     * The extra key must match the one read in main(), or familyAgreementUrl arrives null and the
     * agreement link opens with no address.
     */
    public static void forward(Context context, String familyAgreementUrl) {
        Intent intent = new Intent(context, CreateFamilyActivity.class);
        intent.putExtra("familyAgreementUrl", familyAgreementUrl);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_family;
    }


    @Override
    protected void main() {
        familyAgreementUrl = getIntent().getStringExtra("familyAgreementUrl");
        // Paired with the unregister in onDestroy. Without this, onSelectImg never receives images
        // picked in ChooseImageActivity.
        EventBus.getDefault().register(this);
        // One watcher is shared by all four fields, so any edit re-checks whether the create
        // button can be enabled.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handleBtnCreate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        editName = findViewById(R.id.editName);
        editMobile = findViewById(R.id.editMobile);
        editFamilyName = findViewById(R.id.editFamilyName);
        editAnchorCount = findViewById(R.id.editAnchorCount);
        btnCreate = findViewById(R.id.btn_create);
        xieyiView = findViewById(R.id.xieyiView);
        checkbox = findViewById(R.id.checkbox);
        xieyi = findViewById(R.id.xieyi);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        editName.addTextChangedListener(watcher);
        editMobile.addTextChangedListener(watcher);
        editFamilyName.addTextChangedListener(watcher);
        editAnchorCount.addTextChangedListener(watcher);
        btnCreate.setOnClickListener(this);
        xieyiView.setOnClickListener(this);
        xieyi.setOnClickListener(this);
        mImageUtil = new ProcessImageUtil(this);
        mImageUtil.setImageResultCallback(new ImageResultCallback() {

            @Override
            public void beforeCamera() {

            }

            @Override
            public void onSuccess(File file) {
                // A null file is ignored, so a failed or cancelled capture leaves the list and
                // button state unchanged.
                if (file == null) {
                    return;
                }
                // The single file is wrapped in a list so that camera results take the same capped
                // path through addData as album picks.
                List<UploadBean> uploadBeanList = new ArrayList<>();
                UploadBean uploadBean = new UploadBean(file);
                uploadBeanList.add(uploadBean);
                addData(uploadBeanList);
            }

            @Override
            public void onFailure() {

            }
        });
        initRecyclerView();
    }


    /**
     * Enables the button only when all four trimmed fields are non-empty and at least one image is
     * in mUploadList. For example, a field holding only spaces trims to empty and keeps the button
     * disabled.
     */
    private void handleBtnCreate() {
        String nickname = editName.getText().toString().trim();
        String mobile = editMobile.getText().toString().trim();
        String familyName = editFamilyName.getText().toString().trim();
        String anchorCount = editAnchorCount.getText().toString().trim();
        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(mobile)
                || TextUtils.isEmpty(familyName) || TextUtils.isEmpty(anchorCount)
                || mUploadList.isEmpty()) {
            btnCreate.setEnabled(false);
        } else {
            btnCreate.setEnabled(true);
        }
    }


    /**
     * 添加图片
     */
    private void initRecyclerView() {
        mAdapter = new PhotoPublishAdapter2(this);
        // A cap of 1 makes addData accept at most one image, and doSubmit sends only the first
        // item.
        mAdapter.setMaxPic(1);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setData(mUploadList);
        mAdapter.setOnNineGridViewListener(new OnNineGridViewListener() {
            @Override
            public void onDeletePic(UploadBean picInfo, int position) {
                // The item is removed by adapter position, which matches the index in mUploadList
                // because the adapter is given this same list.
                mUploadList.remove(position);
                // Called after the removal so that deleting the only image disables the button
                // again.
                handleBtnCreate();
                mAdapter.setData(mUploadList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClickPic(RecyclerView.ViewHolder itemHolder, UploadBean picInfo, int position) {

            }

            @Override
            public void onClickPic(UploadBean picInfo, int position) {
                DynamicPubImgPreviewDialog dialogFragment = new DynamicPubImgPreviewDialog();
                Bundle bundle = new Bundle();
                ArrayList<Uri> nineGridBeansList = new ArrayList<>();
                // Builds one preview Uri per item: the local image Uri if the bean still has a
                // file, otherwise the parsed remote URL. Clicked positions therefore line up with
                // preview pages.
                for (UploadBean bean : mUploadList) {
                    if (bean.hasFile()) {
                        nineGridBeansList.add(bean.getImageUri());
                    } else {
                        nineGridBeansList.add(Uri.parse(bean.getRemoteAccessUrl()));
                    }
                }
                bundle.putInt("img_pos", position);
                bundle.putParcelableArrayList("img_list", nineGridBeansList);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(
                        getSupportFragmentManager(), "DynamicLookImgDialogFragment");
            }

            @Override
            public void onAddPic(int size) {
                addBut();
            }

            @Override
            public void onDisplayImg(Context context, UploadBean data, ImageView view) {
                // Prefers the remote URL once one is set and falls back to the original file. Disk
                // caching is turned off in both cases.
                if (data.getRemoteAccessUrl() != null) {
                    Glide.with(context)
                            .load(data.getRemoteAccessUrl())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .into(view);
                } else {
                    Glide.with(context)
                            .load(data.getOriginFile())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .into(view);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_create) {
            // Agreement is checked before the loading dialog appears, so a refusal shows only the
            // toast.
            if (!agree) {
                ToastUtil.show("请先同意公会协议书");
                return;
            }
            // The loading dialog is created once and reused across later create attempts.
            if (mLoading == null) {
                mLoading = DialogUitl.loadingDialog(mContext);
            }
            mLoading.show();
            uploadFile();
        } else if (vId == R.id.xieyiView) {
            // Each tap flips the flag, and the checkbox background is swapped to match it.
            agree = !agree;
            checkbox.setBackgroundResource(agree ? R.mipmap.icon_create_family_checked : R.drawable.check_box_unchecked);

        } else if (vId == R.id.xieyi) {
            WebViewActivity.forward(mContext, familyAgreementUrl);
        }
    }


    //上传文件
    private void uploadFile() {
        L.e("CreateFamilyActivity", "上传图片开始--------->");
        UploadUtil.startUpload(new CommonCallback<UploadStrategy>() {
            @Override
            public void callback(UploadStrategy impl) {
                // A null strategy means no upload type could be resolved. The dialog is dismissed
                // here because nothing else will close it.
                if (impl == null) {
                    mLoading.dismiss();
                    ToastUtil.show(WordUtil.getString(R.string.upload_type_error));
                    return;
                }
                mUploadStrategy = impl;
                // The loading dialog stays until the upload fails or the create request answers, so
                // the button can't start a second upload meanwhile.
                mUploadStrategy.upload(mUploadList, false, new UploadCallback() {
                    @Override
                    public void onFinish(List<UploadBean> fileList, boolean success) {
                        if (success) {
                            L.e("CreateFamilyActivity", "上传图片完成--------->" + " " + success);
                            // Items whose access URL is empty get one derived from the remote file
                            // name through getPrefixUrl before submission.
                            if (fileList != null && !fileList.isEmpty()) {
                                for (UploadBean item : fileList) {
                                    String accessUrl = item.getRemoteAccessUrl();
                                    Log.d("CreateFamilyActivity", "上传图片完成---------->" + item.getRemoteAccessUrl());
                                    if (TextUtils.isEmpty(accessUrl)) {
                                        accessUrl = getPrefixUrl(item.getRemoteFileName());
                                        item.setRemoteAccessUrl(accessUrl);
                                    }
                                    Log.d("CreateFamilyActivity", "上传图片完成---------->" + item.getRemoteFileName());
                                }
                                // The submitted list replaces the local one, so doSubmit reads the
                                // uploaded submit path and not a local file.
                                mUploadList = fileList;
                                doSubmit();
                            }
                        } else {
                            // On failure the dialog is dismissed and the form stays as it was, so
                            // the user can tap create again.
                            mLoading.dismiss();
                            ToastUtil.show("上传失败");
                        }
                    }
                });
            }
        });
    }


    private void doSubmit() {
        String nickname = editName.getText().toString().trim();
        String mobile = editMobile.getText().toString().trim();
        String familyName = editFamilyName.getText().toString().trim();
        String anchorCount = editAnchorCount.getText().toString().trim();
        // Reads only the first item. This relies on the upload having produced a non-empty list,
        // which the caller checks before calling here.
        String image = mUploadList.get(0).getSubmitPath();
        MainHttpUtil.createNewFamily(familyName,nickname, mobile, anchorCount, image, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                mLoading.dismiss();
                // Code 0 shows the server message and closes the screen. Any other code shows the
                // message and keeps the form for correction.
                if (code == 0) {
                    ToastUtil.show(msg);
                    finish();
                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void onError() {
                // A network error only dismisses the dialog and shows nothing to the user.
                mLoading.dismiss();
            }
        });
    }

    private String getPrefixUrl(String completeUrl) {
        if (TextUtils.isEmpty(completeUrl)) {
            return "";
        }

        // 处理包含/upload/的URL
        int uploadIndex = completeUrl.indexOf("/upload/");
        // This runs before the scheme checks, so a full URL with "/upload/" never reaches the
        // storage-specific branches below.
        if (uploadIndex >= 0) {
            // 从/upload/开始到文件名结束
            return completeUrl.substring(uploadIndex);
        }

        if (completeUrl.startsWith("oss_")) {
            // 去掉前缀
            return completeUrl.substring(4);
        } else if (completeUrl.contains("http://") || completeUrl.contains("https://")) {
            // 首先检查是否是阿里云/其他存储的完整URL
            if (completeUrl.contains("img.example") || completeUrl.contains("aliyuncs.com")) {
                // 阿里云或其他存储的完整URL，直接提取路径部分
                return extractUrlPath(completeUrl);
            }

            // 处理扩展名后缀
            String segment = completeUrl;
            int lastDotIndex = completeUrl.lastIndexOf(".");
            if (lastDotIndex >= 0) {
                int end = Math.min(completeUrl.length(), lastDotIndex + 4);
                segment = completeUrl.substring(0, end);
            }
            // 截取文件名
            String fileName = segment.substring(segment.lastIndexOf("/") + 1);
            // 亚马逊 前缀 "aws_"
            if (completeUrl.contains("amazonaws.com")) {
                // Continuing the qiniu example above, that URL yields "qiniu_pic.jpg", and an
                // amazonaws.com URL gets "aws_" in the same way.
                fileName = "aws_" + fileName;
            } else if (completeUrl.contains("qiniu")) {
                fileName = "qiniu_" + fileName;
            } else {
                // 如果不是特殊存储，尝试提取路径
                fileName = extractUrlPath(completeUrl);
            }
            completeUrl = fileName;

            L.e("CreateFamilyActivity", "getPrefixUrl--->" + "tempStr-->" + segment + " ---fileName--->" + fileName);

        }
        return completeUrl;
    }

    /**
     * 提取URL中的路径部分
     */
    private String extractUrlPath(String fullUrl) {
        try {
            // Uri.parse does not validate its input, so the catch below is a fallback that returns
            // the input unchanged.
            Uri uri = Uri.parse(fullUrl);
            String path = uri.getPath();

            if (TextUtils.isEmpty(path)) {
                return fullUrl;
            }

            // 去掉开头的"/"
            return path.startsWith("/") ? path.substring(1) : path;

        } catch (Exception e) {
            // 如果URI解析失败，返回原始URL
            return fullUrl;
        }
    }

    /**
     * 选择图片
     */
    public void chooseImage() {
        // The chooser dialog is built on first use and reused. Its callbacks read mUploadList when
        // they run, so they always see the current list.
        if (mChooseImageDialog == null) {
            mChooseImageDialog = DialogUitl.getStringArrayDialog(mContext, new Integer[]{
                    R.string.camera, R.string.alumb
            }, true, new DialogUitl.StringArrayDialogCallback() {
                @Override
                public void onItemClick(String text, int tag) {
                    if (tag == R.string.camera) {
                        // The camera option calls ProcessImageUtil directly, and its result comes
                        // back through the onSuccess callback set in main().
                        mImageUtil.getImageByCamera(true);
                    } else {
                        if (mImageUtil != null) {
                            mImageUtil.requestPermissions(new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    },
                                    new CommonCallback<Boolean>() {
                                        @Override
                                        public void callback(Boolean result) {
                                            if (result) {
                                                // The current count is passed to the picker. Its
                                                // selection returns as an ImgEvent to onSelectImg,
                                                // not as an activity result.
                                                ChooseImageActivity.forward(mContext, mUploadList.size());

                                            }
                                        }
                                    });
                        }
                    }

                }
            });
        }
        mChooseImageDialog.show();
    }

    public List<UploadBean> getPicData() {
        // Returns a fresh empty list instead of null, although the field is initialised at
        // construction.
        if (mUploadList == null) {
            return new ArrayList<>();
        }
        return mUploadList;
    }

    public void addBut() {
        chooseImage();
    }


    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so that no ImgEvent reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectImg(ImgEvent imgEvent) {
        List<UploadBean> uploadBeanList = imgEvent.getImgBeanList();
        if (uploadBeanList == null) {
            return;
        }
        // A null or empty selection is ignored, so the button state is not re-checked for nothing.
        if (uploadBeanList.isEmpty()) {
            return;
        }
        addData(uploadBeanList);
    }


    public void addData(List<UploadBean> uploadBeanList) {
        // Images that arrive before initRecyclerView has built the adapter are dropped.
        if (mAdapter == null) {
            return;
        }
        // 超出上限时只添加剩余可添加的数量
        int count = uploadBeanList.size() + mUploadList.size() > mAdapter.getMaxPic()
                ? mAdapter.getMaxPic() - mUploadList.size() : uploadBeanList.size();
        for (int i = 0; i < count; i++) {
            mUploadList.add(uploadBeanList.get(i));
        }
        handleBtnCreate();

        // The same list is handed back and a full refresh is forced, because the list was changed
        // in place.
        mAdapter.setData(mUploadList);
        mAdapter.notifyDataSetChanged();
    }
}
