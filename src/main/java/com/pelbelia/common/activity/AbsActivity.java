/*
 * Base activity that sets mContext, inflates the layout id its subclass supplies and then calls
 * the main hook. Subclasses can therefore set up views in main after setContentView has run.
 */
package com.pelbelia.common.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AbsActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        main();
    }

    protected abstract int getLayoutId();

    protected void main() {
    }
}
