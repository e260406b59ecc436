/*
 * Section fragment that shows a bundled HTML page in a WebView. Section 3 shows the about page and
 * every other section shows the credits page, each in the app's locale, and each display is
 * reported as a screen view.
 */
package com.dalnoren.player.app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalnoren.polarsea.R;

/**
 * A fragment containing a webview.
 */
public class InfoFragment extends SectionFragment {
    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_text, container, false);


        WebView webView = (WebView)view.findViewById(R.id.text_container);

        String page = "credits";

        if (getSectionNumber() == 3) {
            page = "about";
        }

        // For example, section 3 with the locale resource set to "en" loads about-en.html from the
        // assets. The locale comes from a string resource, not from the device settings.
        String fileName = page +"-"+ getString(R.string.locale) +".html";

        DalnorenApp.trackScreen(getActivity(), "/"+ page);

        webView.loadUrl("file:///android_asset/"+ fileName);
        // Transparent, so the layout behind shows through.
        webView.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }
}
