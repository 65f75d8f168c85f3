/*
 * Opens the chat settings screen for a peer under Robolectric while logged in as 10001. It checks
 * the profile card, home-page availability, the pin switch, clearing chat, the follow/block menu,
 * the report, home and back actions, and the screen's behavior before user info arrives. The
 * loaded ImUserBean is read by reflection from mUserBean, and a non-null value marks that the info
 * reply has landed. Menu tests read the dialog's items as strings and click them by index, while
 * server.follows and server.blacks record relations as "from>to".
 */
package com.pelbelia.im.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belbenor.livea.AppContext;
import com.pelbelia.common.TestSupport;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.im.R;
import com.pelbelia.im.bean.ImUserBean;
import com.pelbelia.im.event.ImRemoveAllMsgEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChatSettingActivityTest extends TestSupport {
    /**
     * Collects the peer uid of each clear-all event posted while this test is registered on the
     * EventBus.
     */
    private final List<String> mCleared = new ArrayList<>();

    /**
     * Passes the peer both as the userId extra and as a UserBean holding only its id. With
     * waitForInfo false, a test can act before the info reply arrives.
     */
    private ChatSettingActivity open(String peer, boolean waitForInfo) throws Exception {
        login("10001");
        UserBean bean = new UserBean();
        bean.setId(peer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSettingActivity.class)
                .putExtra("userId", peer).putExtra("userBean", bean);
        ChatSettingActivity activity = Robolectric.buildActivity(ChatSettingActivity.class, intent).setup().get();
        if (waitForInfo) {
            waitFor(() -> userBean(activity) != null);
        }
        return activity;
    }

    /**
     * Reads the private field by name, so renaming the field breaks these tests.
     */
    private static ImUserBean userBean(ChatSettingActivity activity) {
        return ReflectionHelpers.getField(activity, "mUserBean");
    }

    private static String text(ChatSettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Resetting ShadowDialog first makes getLatestDialog return the menu just opened rather than
     * an earlier one.
     */
    private List<String> moreMenu(ChatSettingActivity activity) throws Exception {
        ShadowDialog.reset();
        activity.findViewById(R.id.rl_chat_pull_black).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    private void pick(int index) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Passes no view and uses the index as both position and id.
        list.performItemClick(null, index, index);
    }

    /**
     * Peer 10002's server profile fills the name, the number label, the age and the female icon.
     * The third photo slot loads asynchronously, so the test waits for its drawable.
     */
    @Test
    public void cardIsFilledFromServer() throws Exception {
        ChatSettingActivity activity = open("10002", true);
        assertEquals("阿乐", text(activity, R.id.personal_main_page_name));
        assertEquals("觅乐号:10002", text(activity, R.id.personal_caicai_number));
        assertEquals("18", text(activity, R.id.age));
        assertEquals(R.mipmap.icon_sex_woman, shadowOf(activity.findViewById(R.id.sex).getBackground()).getCreatedFromResId());
        ImageView third = activity.findViewById(R.id.personal_main_page_dynamic_photo_3);
        waitFor(() -> third.getDrawable() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_page_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.personal_main_page_dynamic_photo_layout).getVisibility());
    }

    /**
     * For 10003 the photo row hides while age 30 and the male icon still show. With
     * userHomeEnabled off, the home label, its arrow and the photo row all hide for 10002.
     */
    @Test
    public void photoRowAndHomeLabelFollowTheHomeReply() throws Exception {
        ChatSettingActivity activity = open("10003", true);
        View row = activity.findViewById(R.id.personal_main_page_dynamic_photo_layout);
        waitFor(() -> row.getVisibility() == View.GONE);
        assertEquals("30", text(activity, R.id.age));
        assertEquals(R.mipmap.icon_sex_man, shadowOf(activity.findViewById(R.id.sex).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.system_setting_account_next).getVisibility());

        server.userHomeEnabled = false;
        ChatSettingActivity refused = open("10002", true);
        waitFor(() -> refused.findViewById(R.id.main_page_text).getVisibility() == View.GONE);
        assertEquals(View.GONE, refused.findViewById(R.id.system_setting_account_next).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.personal_main_page_dynamic_photo_layout).getVisibility());
    }

    /**
     * After AppContext.initSdk, pinning through the switch must survive reopening the screen,
     * shown as a checked switch. Unpinning must persist the same way.
     */
    @Test
    public void pinSwitchPinsThenUnpinsAcrossReopens() throws Exception {
        AppContext.initSdk();
        ChatSettingActivity activity = open("10002", true);
        activity.findViewById(R.id.rl_top_switch).performClick();
        waitFor(() -> userBean(activity).isTop());
        ChatSettingActivity reopened = open("10002", true);
        assertTrue(userBean(reopened).isTop());
        assertTrue(((Switch) reopened.findViewById(R.id.rl_top_switch)).isChecked());
        reopened.findViewById(R.id.rl_top_switch).performClick();
        waitFor(() -> !userBean(reopened).isTop());
        ChatSettingActivity again = open("10002", true);
        assertFalse(((Switch) again.findViewById(R.id.rl_top_switch)).isChecked());
    }

    @Subscribe
    public void onCleared(ImRemoveAllMsgEvent event) {
        mCleared.add(event.getToUid());
    }

    /**
     * The click posts the event on the calling thread to a default-mode subscriber. Registering
     * just around the click is therefore enough to catch it.
     */
    @Test
    public void clearChatPostsEvent() throws Exception {
        ChatSettingActivity activity = open("10002", true);
        EventBus.getDefault().register(this);
        activity.findViewById(R.id.rl_clear_chat).performClick();
        EventBus.getDefault().unregister(this);
        assertEquals("[10002]", mCleared.toString());
    }

    /**
     * The labels follow the current state: a follow flips item 0 to unfollow, and a block flips
     * item 1 to unblock. Picking item 0 again removes the follow.
     */
    @Test
    public void moreMenuTogglesFollowAndBlock() throws Exception {
        ChatSettingActivity activity = open("10002", true);
        assertEquals("[关注, 拉黑]", moreMenu(activity).toString());
        pick(0);
        waitFor(() -> server.follows.contains("10001>10002"));
        assertEquals("[取消关注, 拉黑]", moreMenu(activity).toString());
        pick(1);
        waitFor(() -> server.blacks.contains("10001>10002"));
        assertEquals("[取消关注, 解除拉黑]", moreMenu(activity).toString());
        pick(0);
        waitFor(() -> server.follows.isEmpty());
    }

    /**
     * Report and home open WebViewActivity with the peer as touid, and back finishes the screen.
     */
    @Test
    public void reportHomeAndBackOpenTheirPages() throws Exception {
        ChatSettingActivity activity = open("10002", true);
        activity.findViewById(R.id.rl_complain).performClick();
        Intent report = nextActivity();
        assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(server.url() + "page/report?touid=10002", report.getStringExtra("url"));
        activity.findViewById(R.id.ll_to_main_page).performClick();
        assertEquals(server.url() + "page/home?touid=10002", nextActivity().getStringExtra("url"));
        activity.findViewById(R.id.exchange_title_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * With User.getUserInfo failing, mUserBean stays null. Report then starts nothing, and only
     * back still finishes the activity.
     */
    @Test
    public void onlyBackActsBeforeTheInfoHasLoaded() throws Exception {
        server.failing.add("User.getUserInfo");
        ChatSettingActivity activity = open("10002", false);
        waitFor(() -> server.requests.contains("User.getUserInfo"));
        activity.findViewById(R.id.rl_complain).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.exchange_title_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
