/*
 * Launches the camera screen as soon as it is created and waits for its result. When a successful
 * result arrives, it loads the saved photo's path into the WebView as a file URL.
 */
package com.zenronix.qnapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.zenronix.app.qn.R;

/**
 * Launcher screen: a WebView that opens the camera screen, Photograph, for a result and then
 * shows the photo that it saved.
 */
public class WebMain extends Activity {
    /**
     * Request code that onActivityResult matches, so results of any other request are ignored.
     */
    private static final int TAKE_PHOTO = 1;
    private WebView mWeb;

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        this.mWeb = findViewById(R.id.web);
        Intent intent = new Intent(this, Photograph.class);
        // Photograph shows this string in its text view, as PhotographTest checks.
        intent.putExtra("take_type", getString(R.string.ce_app));
        startActivityForResult(intent, TAKE_PHOTO);
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && data != null) {
            this.mWeb.loadUrl("file://" + data.getStringExtra("path"));
        }
    }
}
