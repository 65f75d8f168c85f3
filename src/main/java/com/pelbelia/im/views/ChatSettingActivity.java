/*
 * Shows a chat settings screen for one conversation partner. It loads their IM profile to fill the
 * avatar, nickname, number, age and sex. It then fetches their home page to show up to three photo
 * thumbnails. Clicks open the partner's home or report page, clear the chat through an EventBus
 * post, pin the conversation through the IM SDK, or show a follow/block dialog after fetching the
 * profile again. mUserBean is the shared state: the first request sets it, the refetch replaces
 * it, and onClick ignores every view but back until it is set.
 */
package com.pelbelia.im.views;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.im.R;
import com.pelbelia.im.bean.ImUserBean;
import com.pelbelia.im.bean.WallBean;
import com.pelbelia.im.event.ImRemoveAllMsgEvent;
import com.pelbelia.im.http.ImHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatSettingActivity extends AbsActivity implements View.OnClickListener {
    private String mUid;
    private ImUserBean mUserBean;
    private View mBack;
    private View mPullBlack;
    private int mIs_follow;
    private int mIs_black;
    private RoundedImageView mSetting_my_photo;
    private TextView mPersonal_main_page_name;
    private TextView mPersonal_caicai_number;
    private LinearLayout mLl_to_main_page;
    /**
     * The three slots match the three thumbnail views in the layout. The photo loop caps its count
     * at 3, so indices 0 to 2 are the only ones used.
     */
    private RoundedImageView[] mDynamicImages = new RoundedImageView[3];
    private RelativeLayout mDynamic_photo_layout;
    private RelativeLayout mRl_complain;
    private RelativeLayout mRl_clear_chat;
    private Switch mTopSwitch;
    private RelativeLayout mSexLayout;
    private TextView mAgeTextView;
    private TextView mMainPageTextView;
    private ImageView mArrowImageView;


    @Override
    protected void main() {
        super.main();
        mUid = getIntent().getStringExtra("userId");
        // initView binds the views, then starts the profile request before any click listener is
        // attached.
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_setting;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void initView() {
        mSetting_my_photo = findViewById(R.id.setting_my_photo);
        mPersonal_main_page_name = findViewById(R.id.personal_main_page_name);
        mPersonal_caicai_number = findViewById(R.id.personal_caicai_number);
        mLl_to_main_page = findViewById(R.id.ll_to_main_page);
        mDynamic_photo_layout = findViewById(R.id.personal_main_page_dynamic_photo_layout);
        mDynamicImages[0] = findViewById(R.id.personal_main_page_dynamic_photo_1);
        mDynamicImages[1] = findViewById(R.id.personal_main_page_dynamic_photo_2);
        mDynamicImages[2] = findViewById(R.id.personal_main_page_dynamic_photo_3);
        mRl_complain = findViewById(R.id.rl_complain);
        mRl_clear_chat = findViewById(R.id.rl_clear_chat);
        mTopSwitch = findViewById(R.id.rl_top_switch);
        mSexLayout = findViewById(R.id.sex);
        mAgeTextView = findViewById(R.id.age);
        mMainPageTextView = findViewById(R.id.main_page_text);
        mArrowImageView = findViewById(R.id.system_setting_account_next);
        // The request is asynchronous, so a click can arrive before it completes. onClick filters
        // those clicks by checking mUserBean for null.
        setUserObj();
        mLl_to_main_page.setOnClickListener(this);
        mDynamic_photo_layout.setOnClickListener(this);
        mRl_complain.setOnClickListener(this);
        mRl_clear_chat.setOnClickListener(this);
        mTopSwitch.setOnClickListener(this);
        initTitle();
    }

    private void setUserObj() {
        // The profile id comes from the "userBean" parcelable extra. The intent must carry it, or
        // the cast followed by getId fails with a NullPointerException.
        String userId = ((UserBean) getIntent().getParcelableExtra("userBean")).getId();
        ImHttpUtil.getImUserInfo(userId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Only code 0 with at least one entry fills the screen. Any other result leaves
                // the views as inflated and mUserBean null, and no error is shown.
                if (code == 0 && info.length > 0) {
                    mUserBean = JSON.parseObject(info[0], ImUserBean.class);

                    // 头像
                    ImgLoader.displayAvatar(mContext, mUserBean.getAvatar(), mSetting_my_photo);
                    // 昵称
                    mPersonal_main_page_name.setText(mUserBean.getUserNiceName());

                    // The switch starts at the server's pin state. The pin toggle in onClick
                    // requests the opposite of the cached flag.
                    mTopSwitch.setChecked(mUserBean.isTop());
                    // 编号
                    mPersonal_caicai_number.setText("觅乐号:" + mUserBean.getId());
                    // 年龄和性别
                    updateSexAndAge(mUserBean);


                    // This request is nested, so it runs only after the profile succeeded, using
                    // the id parsed from it.
                    CommonHttpUtil.getUserHome(mUserBean.getId(), new HttpCallback() {
                        @Override
                        public void onSuccess(int code, String msg, String[] info) {

                            if (code == 0) {
                                if (info.length > 0) {
                                    JSONObject obj = JSON.parseObject(info[0]);
                                    // parseArray can yield null when "photos_list" is missing. The
                                    // next check treats null and empty the same way.
                                    List<WallBean> list = JSON.parseArray(obj.getString("photos_list"), WallBean.class);

                                    // 动态图片
                                    if (list != null && list.size() != 0) {
                                        mDynamic_photo_layout.setVisibility(View.VISIBLE);
                                        // With 5 photos showCount is 3. With 2 photos only the
                                        // first two image views are loaded, and the third keeps
                                        // whatever it showed before.
                                        int showCount = Math.min(list.size(), 3);
                                        for (int i = 0; i < showCount; i++) {
                                            String photoPath = list.get(i).getThumb();
                                            ImgLoader.displayAvatar(mContext, photoPath, mDynamicImages[i]);
                                        }
                                    } else {
                                        mDynamic_photo_layout.setVisibility(View.GONE);
                                    }
                                }
                                // findViewById returns null when the layout lacks an id, so each
                                // optional view is checked before use.
                                if (mMainPageTextView != null) {
                                    mMainPageTextView.setVisibility(View.VISIBLE);
                                }
                                if (mArrowImageView != null) {
                                    mArrowImageView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                // On a non-zero code the photo strip, the main-page text and the
                                // arrow are all hidden. With code 0 but no entries, the text and
                                // arrow are still shown and the photo strip keeps its current
                                // visibility.
                                mDynamic_photo_layout.setVisibility(View.GONE);
                                if (mMainPageTextView != null) {
                                    mMainPageTextView.setVisibility(View.GONE);
                                }
                                if (mArrowImageView != null) {
                                    mArrowImageView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        });

    }


    private void showMoreOptionDialog() {
        List<Integer> list = new ArrayList<>();
        // The labels follow the cached state, e.g. isFollowing true shows follow_cancel.
        // onItemClick compares its tag against these same string ids.
        list.add(mUserBean.isFollowing() ? R.string.follow_cancel : R.string.follow);
        list.add(mUserBean.isBlacking() ? R.string.black_ing : R.string.black);
        DialogUitl.showStringArrayDialog(mContext, list.toArray(new Integer[list.size()]), true, new DialogUitl.StringArrayDialogCallback() {
            @Override
            public void onItemClick(String text, int tag) {
                // Both follow labels lead to the same setAttention call with no callback, and both
                // block labels lead to setBlack. mUserBean is not updated here, so the next dialog
                // depends on the refetch in onClick.
                if (tag == R.string.following || tag == R.string.follow_cancel || tag == R.string.follow) {
                    CommonHttpUtil.setAttention(mUserBean.getId(), null);
                } else if (tag == R.string.black_ing || tag == R.string.black) {
                    CommonHttpUtil.setBlack(mUserBean.getId());
                }


            }
        });
    }


    private void initTitle() {
        // The title bar's back view and the pull-black entry share this activity's click handler.
        mBack = findViewById(R.id.exchange_title_back);
        mPullBlack = findViewById(R.id.rl_chat_pull_black);
        mBack.setOnClickListener(this);
        mPullBlack.setOnClickListener(this);
    }

    /**
     * 显示性别和年龄
     */
    private void updateSexAndAge(ImUserBean bean) {
        if (bean == null) {
            return;
        }
        int age;
        int ageValue = bean.getAge();
        // A missing or non-positive age is shown as 18. For example, age 0 shows "18" and age 25
        // shows "25".
        if (ageValue <= 0) {
            age = 18;
        } else {
            age = ageValue;
        }
        mAgeTextView.setText(String.valueOf(age));
        // Only sex 1 gets the man icon. Any other value, including 0, gets the woman icon.
        if (bean.getSex() == 1) {
            mSexLayout.setBackgroundResource(R.mipmap.icon_sex_man);
        } else {
            mSexLayout.setBackgroundResource(R.mipmap.icon_sex_woman);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click except back is ignored until the first user-info request has filled
        // mUserBean. If that request fails or returns nothing, only back responds.
        if (mUserBean == null && v != mBack) return;
        if (v == mBack) {
            finish();
        } else if (v == mPullBlack) {


            // The profile is fetched again before the dialog is shown, so the follow and block
            // labels reflect the server state. If the request fails, no dialog appears.
            String userId = mUserBean.getId();
            ImHttpUtil.getImUserInfo(userId, new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    if (code == 0 && info.length > 0) {
                        mUserBean = JSON.parseObject(info[0], ImUserBean.class);

                        showMoreOptionDialog();

                    }
                }

            });
        } else if (v == mLl_to_main_page) {
            // The user home and report pages are both opened with the id from the cached profile.
            RouteUtil.forwardUserHome(mUserBean.getId());
        } else if (v == mDynamic_photo_layout) {
        } else if (v == mRl_complain) {
            RouteUtil.forwardUserReport(mUserBean.getId());
        } else if (v == mRl_clear_chat) {
            // 通知清空与对方的聊天记录
            EventBus.getDefault().post(new ImRemoveAllMsgEvent(mUserBean.getId()));
        } else if (v == mTopSwitch) {
            // 置顶
            V2TIMManager.getConversationManager().pinConversation("c2c_" + mUserBean.getId(), !mUserBean.isTop(), new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    // On success the cached flag is flipped to the requested state, so the next
                    // tap requests the opposite.
                    mUserBean.setTop(!mUserBean.isTop());
                }

                @Override
                public void onError(int code, String desc) {
                    Log.i("imsdk", "failure, code:" + code + ", desc:" + desc);
                    // The switch already changed its checked state when tapped. On failure it is
                    // reset to the cached flag, which was left unchanged.
                    mTopSwitch.setChecked(mUserBean.isTop());
                }
            });
        }
    }


}
