/*
 * Base for view holders that inflate their own layout and attach it to a parent only on demand.
 * Subclasses supply the layout id and wire up their views in init, which runs at the end of
 * construction.
 */
package com.pelbelia.common.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbsViewHolder {

    protected Context mContext;
    protected ViewGroup mParentView;
    protected View mContentView;

    public AbsViewHolder(Context context, ViewGroup parentView) {
        mContext = context;
        mParentView = parentView;
        // attachToRoot is false, so the parent gets the view only when addToParent runs.
        mContentView = LayoutInflater.from(context).inflate(getLayoutId(), parentView, false);
        // init runs before a subclass constructor body, so fields the subclass assigns in its own
        // constructor are still unset here.
        init();
    }

    protected abstract int getLayoutId();

    public abstract void init();

    protected <T extends View> T findViewById(int res) {
        return mContentView.findViewById(res);
    }

    public void addToParent() {
        // Checking for an existing parent keeps repeated calls from adding the view twice.
        if (mParentView != null && mContentView.getParent() == null) {
            mParentView.addView(mContentView);
        }
    }

    public void removeFromParent() {
        if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
    }

    public void release() {
    }
}
