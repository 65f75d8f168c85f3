/*
 * Home screen with two buttons. One opens CreateFamilyActivity with the family agreement page; the
 * other shows an invite share panel built for the current user's invite link. At most one panel
 * exists at a time, and any of its three actions removes and releases it.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;
import com.pelbelia.main.views.InviteShareViewHolder;

/**
 * 首页
 */
public class MainActivity extends AbsActivity implements View.OnClickListener {
    private InviteShareViewHolder mInviteShareViewHolder;

    public static void forward(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void main() {
        findViewById(R.id.btn_invite).setOnClickListener(this);
        findViewById(R.id.btn_create_family).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_create_family) {
            CreateFamilyActivity.forward(mContext, CommonAppConfig.HOST + "page/family_agreement");
            return;
        }
        // While a panel is on screen, further invite clicks do nothing, so repeated taps cannot
        // stack panels.
        if (mInviteShareViewHolder != null) {
            return;
        }
        // The link is the host plus page/invite and the current uid; for example, uid 42 gives
        // HOST + "page/invite?uid=42".
        String inviteUrl = CommonAppConfig.HOST + "page/invite?uid=" + CommonAppConfig.getInstance().getUid();
        mInviteShareViewHolder = new InviteShareViewHolder(mContext, findViewById(R.id.main_root), 0, this, inviteUrl);
        mInviteShareViewHolder.addToParent();
        mInviteShareViewHolder.setActionListener(new InviteShareViewHolder.ActionListener() {
            @Override
            public void onSaveImageClick() {
                closeInvite();
            }

            @Override
            public void onShareLinkClick() {
                closeInvite();
            }

            @Override
            public void onRootClick() {
                closeInvite();
            }
        });
        // Data loads only after the panel is attached and its listener is set.
        mInviteShareViewHolder.loadData();
    }

    /**
     * Detaches and releases the panel, then clears the field, which lets the next invite click
     * build a new panel.
     */
    private void closeInvite() {
        mInviteShareViewHolder.removeFromParent();
        mInviteShareViewHolder.release();
        mInviteShareViewHolder = null;
    }
}
