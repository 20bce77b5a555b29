/*
 * ProgressDialog that swaps in its own layout in onCreate, sizes the panel to three quarters of
 * the screen width, and shows the message passed to the three-argument constructor.
 */
package com.tornenex.tracker.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornenex.c01tracker.R;

/**
 * 进度对话框
 */
public class MyProgressDialog extends ProgressDialog {
    private RelativeLayout mLl;
    private TextView mMessageTv;
    private Context mContext;
    /**
     * Null when the dialog is built with the one-argument constructor, in which case the layout's
     * own message text stays.
     */
    private String mMessage;
    public MyProgressDialog(Context context) {
        super(context);
        mContext = context;
    }
    /**
     * Both constructors set mContext, which onCreate needs.
     */
    public MyProgressDialog(Context context, int theme, String message) {
        super(context, theme);
        mContext = context;
        mMessage = message;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progressdialog_layout);
        mLl = (RelativeLayout) findViewById(R.id.ll_progress_dialog);
        // The cast assumes the panel's parent is a FrameLayout. A 1080 px wide screen gives an 810
        // px panel; the multiply runs before the integer divide, so 1081 px also gives 810.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLl.getLayoutParams();
        params.width = mContext.getResources().getDisplayMetrics().widthPixels*3/4;
        mLl.setLayoutParams(params);
        mMessageTv = (TextView) findViewById(R.id.message);
        if(mMessage != null){
            mMessageTv.setText(mMessage);
        }
    }
}
