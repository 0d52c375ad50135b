/*
 * Payment screen. It reads the amount extra and builds a portal URL carrying that amount plus the
 * institute and user ids from shared Data.user. The page is shown in a WebView with a progress
 * bar. The page can close the screen by calling FinishPayment on the JavaScript object registered
 * as "medad".
 */
package com.dalritia.medad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalritia.medad.Modules.Data;

@SuppressLint("SetJavaScriptEnabled")
public class acv_PaymentGate extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lyt_payment_gate);


        // getExtras() and the "amount" extra must both be present. The value may be of any type,
        // because toString() turns it into the query text.
        String Amount = getIntent().getExtras().get("amount").toString();
        String url="https://portal.example/system/financial/ExternalCreditExtend.aspx?amount="+
                Amount+"&iid="+ Data.user.Instituteid+"&userid="+Data.user.id;
        System.out.println(url);
        WebView Viewer = (WebView) findViewById(R.id.wv_paymentgate);



        Viewer.getSettings().setDomStorageEnabled(true);
        Viewer.getSettings().setLoadWithOverviewMode(true);
        Viewer.getSettings().setUseWideViewPort(true);
        Viewer.getSettings().setSupportZoom(true);
        Viewer.setWebViewClient(new WebViewClient());
        Viewer.loadUrl(url);
        Viewer.getSettings().setJavaScriptEnabled(true);
        Viewer.addJavascriptInterface(new WebViewJavaScriptInterface(this), "medad");



        // Progress bar
        ProgressBar progressBar= (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // This client replaces the plain WebViewClient set earlier. It hides the progress bar each
        // time a page finishes loading.
        Viewer.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });

    }

    public class WebViewJavaScriptInterface {

        public WebViewJavaScriptInterface(Context context) {
        }

        /*
         * Called from the page's JavaScript to close the payment screen.
         */
        @JavascriptInterface
        public void FinishPayment() {
            // finish() belongs to the enclosing activity, which is why this is an inner,
            // non-static class. The context argument is not stored.
            finish();
        }
    }
}
