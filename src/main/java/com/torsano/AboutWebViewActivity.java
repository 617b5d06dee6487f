/*
 * Displays one web page under a title bar. start packs the URL, title string resource, background
 * color, back-button visibility and title text size into intent extras. onCreate reads them from
 * the intent or, after recreation, from saved state, and onSaveInstanceState writes them back.
 */
package com.torsano;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.torsano.android.R;
import com.torsano.base.LifecycleActivity;
import com.torsano.databinding.AboutWebViewActivityBinding;

public class AboutWebViewActivity extends LifecycleActivity {
    private String url;
    private int title;
    private int background;
    private int backButtonVisibility;
    private int textSize;

    public static void start(Context context, int title, String url) {
        // Background -1 has every ARGB bit set, the same value as Color.WHITE; the title size
        // defaults to 24.
        start(context, title, url, -1, View.VISIBLE, 24);
    }

    public static void start(Context context, int title, String url, int textSize) {
        start(context, title, url, -1, View.VISIBLE, textSize);
    }

    public static void start(Context context, int title, String url, int background, int backButtonVisibility, int textSize) {
        Intent intent = new Intent(context, AboutWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("background", background);
        intent.putExtra("backButtonVisibility", backButtonVisibility);
        intent.putExtra("textSize", textSize);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AboutWebViewActivityBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_about_web_view);
        // Restored values use the same defaults as the intent path, including the store page when
        // no URL was saved.
        if (savedInstanceState != null) {
            title = savedInstanceState.getInt("title", R.string.app_name);
            url = savedInstanceState.getString("url", "https://play.google.com/store/apps/details?id=com.torsano.android");
            background = savedInstanceState.getInt("background", Color.WHITE);
            backButtonVisibility = savedInstanceState.getInt("backButtonVisibility", View.VISIBLE);
            textSize = savedInstanceState.getInt("textSize", 24);
        } else {
            title = getIntent().getIntExtra("title", R.string.app_name);
            url = getIntent().getStringExtra("url");
            // A null or empty URL falls back to the app's store page.
            if (TextUtils.isEmpty(url)) {
                url = "https://play.google.com/store/apps/details?id=com.torsano.android";
            }
            background = getIntent().getIntExtra("background", Color.WHITE);
            backButtonVisibility = getIntent().getIntExtra("backButtonVisibility", View.VISIBLE);
            textSize = getIntent().getIntExtra("textSize", 24);
        }
        binding.webView.loadUrl(url);
        binding.titleText.setText(title);
        // The size is in density-independent pixels, so 24 keeps about the same physical size on
        // screens of different density.
        binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        binding.webView.setInitialScale(1);
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.backButton.setVisibility(backButtonVisibility);
        binding.backButton.setOnClickListener(view -> finish());
        binding.webView.setBackgroundColor(background);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("title", title);
        outState.putString("url", url);
        outState.putInt("background", background);
        outState.putInt("backButtonVisibility", backButtonVisibility);
        outState.putInt("textSize", textSize);
    }
}
