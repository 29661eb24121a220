/*
 * Shows an external web page inside the app. newInstance packs the URL, page title and source
 * screen name into the arguments, and onCreate reads them back. onViewCreated configures a WebView
 * and loads the URL, with a progress bar showing until a page finishes. The toolbar title is set
 * on the host activity when the view is made and again on each resume, when an analytics screen
 * view is also logged.
 */
package com.pelnovel.winecard.common.utils.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

public class WebViewFragment extends Fragment {

    private final static String EXTERNAL_LINK_URL_KEY = "EXTERNAL_LINK_URL";
    private final static String PAGE_TITLE_KEY = "PAGE_TITLE";
    private final static String FROM_SCREEN_NAME_KEY = "FROM_SCREEN_NAME";

    private String newsLink;
    private String pageTitle;
    private String fromScreenName;

    /**
     * Use this factory rather than the constructor; onCreate reads the arguments and would fail on
     * a fragment created without them.
     */
    public static WebViewFragment newInstance(String externalLinkUrl, String pageTitle, String fromScreenName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTERNAL_LINK_URL_KEY, externalLinkUrl);
        bundle.putString(PAGE_TITLE_KEY, pageTitle);
        bundle.putString(FROM_SCREEN_NAME_KEY, fromScreenName);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsLink = getArguments().getString(EXTERNAL_LINK_URL_KEY);
        pageTitle = getArguments().getString(PAGE_TITLE_KEY);
        fromScreenName = getArguments().getString(FROM_SCREEN_NAME_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateTitle();
        return inflater.inflate(R.layout.web_view, container, false);
    }

    /**
     * The host must be a BottomNavigationActivity, or this cast throws.
     */
    public void updateTitle() {
        ((BottomNavigationActivity) getActivity()).setToolbarTitle(pageTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();

        if (getContext() != null) {
            // For example, a fromScreenName of "News" gives the screen name "News - external web
            // page".
            String screenName = fromScreenName + " - external web page";
            Bundle params = new Bundle();
            params.putString("screen_name", screenName);
            params.putString("external_web_page_title", pageTitle);
            AppController.getInstance().onRestoreAppState(params);
            AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bottom navigation is hidden so the page gets the full height.
        AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        WebView webView = (WebView) view.findViewById(R.id.webview);

        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setDatabaseEnabled(true);

        // Setting a client keeps link navigation inside this WebView instead of handing it to a
        // browser; the bar is hidden once a page has finished loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // The URL loads only after the client is set, so the first load already hides the progress
        // bar when it finishes.
        webView.loadUrl(newsLink);
    }
}
