/*
 * Shows a web page in a WebView, taking the address and header title from the starting intent's
 * "url" and "title" extras. onCreate wires the two buttons and calls downloadNet only when a
 * network is available. downloadNet swaps the refresh button for a looping animation, starts the
 * load, and installs clients that route link clicks and bring the refresh button back once
 * progress reaches 100. Refresh clears cache and history before loading again, the back key walks
 * WebView history before finishing, and onActivityResult hands a picked file to a pending upload
 * callback. The activity registers with the application object on create and unregisters on
 * destroy.
 */
package com.tornenex.tracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.utils.Utils;

public class WebActivity extends Activity implements View.OnClickListener {

	private WebView mAboutWeb;
	private TextView mAboutTitleTv;
	private ImageButton mBack, mRefresh;
	// 下载的动画
	private AnimationDrawable animationDrawable;
	/** 有下载拖动条的动画 **/
	private ImageView mDownloadAnim;
	private String url, title;
	/**
	 * Request code that onActivityResult checks before it hands a result to mUploadMessage.
	 */
	private int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending upload callback; it is answered once and then cleared, so a second result for the
	 * same code is ignored.
	 */
	private ValueCallback<Uri> mUploadMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TorneNexApplication.getInstance().addActivity(this);
		// getStringExtra gives null for an absent extra; url is passed unchanged to loadUrl and
		// title to the header.
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");

		mBack = (ImageButton) findViewById(R.id.about_back);
		mAboutTitleTv = (TextView) findViewById(R.id.about_title);
		mAboutWeb = (WebView) findViewById(R.id.wv_about);
		mRefresh = (ImageButton) findViewById(R.id.btn_refresh);
		mDownloadAnim = (ImageView) findViewById(R.id.iv_download_anim);
		mBack.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		mAboutTitleTv.setText(title);
		// 将进入页面直接显示刷新的按钮，否则就是动画
		mRefresh.setVisibility(View.VISIBLE);
		mDownloadAnim.setVisibility(View.GONE);
		// The cast requires the layout to give this ImageView an AnimationDrawable;
		// setOneShot(false) keeps it looping until onProgressChanged or onDestroy stops it.
		animationDrawable = (AnimationDrawable) mDownloadAnim.getDrawable();
		animationDrawable.setOneShot(false);
		// Without a network nothing loads and the refresh button stays visible, so the user can
		// retry through onClick.
		if (Utils.isNetworkConnected(this)) {
			downloadNet();
		} else {
			Toast.makeText(WebActivity.this, R.string.error_network_prompt_string, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// A cancelled chooser or missing data still reaches the callback, as null.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 从网络加载数据
	 */
	private void downloadNet() {
		mAboutWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		mDownloadAnim.setVisibility(View.VISIBLE);
		mRefresh.setVisibility(View.GONE);
		// The animation runs until onProgressChanged reports 100; if the page never reaches 100,
		// the refresh button stays hidden.
		animationDrawable.start();
		mAboutWeb.loadUrl(url);
		WebSettings webSettings = mAboutWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Each call installs new client instances, replacing those from an earlier call.
		mAboutWeb.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links whose address ends in "?android" open a fixed external page in another app
				// instead of the clicked one. Every other link loads inside this WebView, and
				// returning true tells the WebView the click was handled here.
				if (url.endsWith("?android")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://3g.club.xywy.com/ask.php?fromurl=txchild");
					intent.setData(content_url);
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		mAboutWeb.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					animationDrawable.stop();
					mRefresh.setVisibility(View.VISIBLE);
					mDownloadAnim.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back walks the WebView history first; only at its start does the activity finish with a
		// slide-out animation, and the event then also goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mAboutWeb.canGoBack()) {
				mAboutWeb.goBack();
				return true;
			} else {
				finish();
				overridePendingTransition(0, R.anim.activity_bottom_out);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
			overridePendingTransition(0, R.anim.activity_bottom_out);
		} else if (v == mRefresh) {
			if (Utils.isNetworkConnected(this)) {
				// Because history is cleared, back after a refresh finishes the activity instead
				// of returning to earlier pages.
				mAboutWeb.clearCache(true);
				mAboutWeb.clearHistory();
				downloadNet();
			} else {
				Toast.makeText(WebActivity.this, R.string.error_network_prompt_string, Toast.LENGTH_SHORT).show();
			}
		} 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TorneNexApplication.getInstance().removeActivity(this);
		// The null checks and nulling let this cleanup run safely even if the drawable was never
		// set.
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}
		if (mAboutWeb != null) {
			mAboutWeb.destroy();
		}
		
	}
}
