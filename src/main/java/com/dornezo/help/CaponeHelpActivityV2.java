/*
 * Shows one of four help pages in a WebView inside a fragment, choosing the URL from a "position"
 * argument and appending the user's language. onViewCreated configures the WebView, installs a
 * client and then loads the page through changeTabView. The client opens a progress dialog the
 * user cannot dismiss whenever a page starts, and closes it when the page finishes. start, stop
 * and onDestroyView share that one dialog field, and onDestroyView detaches the client before
 * dismissing it.
 */
package com.dornezo.help;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dornezo.utils.Constants;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import java.util.Objects;

public class CaponeHelpActivityV2 extends Fragment {
    private WebView webView;
    private String url;
    private int position=0;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_webview, container,false);
    }
    private void webViewSettings() {
        // Turns on JavaScript and file access, and allows pinch zoom without on-screen zoom
        // buttons; the user agent is replaced by the JVM's http.agent system property.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);  // Important!!! Using Local Storage
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        String ua = System.getProperty("http.agent");
        webSettings.setUserAgentString(ua);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.setPadding(10, 10, 10, 10);

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.webView);
        // The settings and the client must be in place before changeTabView calls loadUrl, or the
        // first page would load without them and without the progress dialog.
        webViewSettings();
        setUpWebView();

// This local shadows the field, which is only written inside changeTabView; a missing or
// non-numeric argument is caught below and leaves 0, the map page.
int position=0;
        try {
            if(getArguments().getString("position")!=null)
                position= Integer.parseInt(Objects.requireNonNull(getArguments().getString("position")));
        }catch (Exception e) {
            e.printStackTrace();
        }

        changeTabView(position);


    }

    void startProgressDialog() {
        // Closing a dialog that is still showing first keeps a second onPageStarted, such as one
        // from a redirect, from stacking dialogs.
        stopProgessDialog();
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.chargement_player));
        mProgressDialog.setIndeterminate(false);
        // The user cannot dismiss it; onPageFinished, the next page start or onDestroyView closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
    void stopProgessDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onDestroyView() {
        webView.stopLoading();
        // A plain client stops the callbacks below from opening a new dialog once the view is
        // gone.
        webView.setWebViewClient(new WebViewClient());
        stopProgessDialog();
        mProgressDialog = null;
        super.onDestroyView();
    }
    private void setUpWebView() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On newer platforms the overload below is also called for failed subresources, so
                // a toast can appear while the main page still loads.
                Toast.makeText(getActivity(),description,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                startProgressDialog();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                stopProgessDialog(); //after my webview has finished loading, the ProgressDialog is closed
            }
        });
    }

    public void changeTabView(int position) {
        Log.v("TAG", "Change position "+position);
        // 0 maps to the map page, 1 to gang, 2 to player and 3 to social; position 1 therefore
        // loads HELP_GANG_URL followed by Utility.getLanguage().
        this.position=position;
        if(position==0)
            url= Constants.HELP_MAP_URL;
        if(position==1)
            url=Constants.HELP_GANG_URL;
        if(position==2)
            url=Constants.HELP_PLAYER_URL;
        if(position==3)
            url=Constants.HELP_SOCAIL_URL;


                url=url+Utility.getLanguage();
        Log.e("URlPrintKro",position+" haii  "+url);
        webView.loadUrl(url);
    }




}
