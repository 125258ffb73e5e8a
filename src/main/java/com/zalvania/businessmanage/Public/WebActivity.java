/*
 * Shows the page named by the url extra in a WebView, with the title extra in the header.
 */
package com.zalvania.businessmanage.Public;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvania.businessmanage.R;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_web);
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        web_view = (WebView) findViewById(R.id.web_view);

        // A missing extra gives null, which leaves the title blank.
        tv_title.setText(getIntent().getStringExtra("title"));
        // A plain WebViewClient makes link taps load inside this WebView instead of opening an
        // external browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes the screen directly rather than stepping back through the WebView's page
            // history.
            case R.id.layout_back:
                finish();
                break;
        }
    }
}
