/*
 * Shows a full-screen, untitled dialog that loads one URL under a title. The static show method
 * packs the title and URL into the fragment's arguments and shows the dialog under the tag
 * "web_dialog". onCreate picks the style, onCreateView reads both arguments back into the title
 * view and the ProgressWebView, and onDestroyView destroys that web view.
 */
package com.fenvabex.dialog;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvabex.R;
import com.fenvabex.view.ProgressWebView;

/**
 * Shows a web page under a title, full screen.
 */
public class WebDialogFragment extends BaseDialogFragment {
    private static final String KEY_TITLE = "web.title";
    private static final String KEY_URL = "web.url";

    private ProgressWebView webView;

    public static void show(FragmentManager fm, String title, String url) {
        WebDialogFragment dialog = new WebDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_URL, url);
        dialog.setArguments(bundle);
        dialog.show(fm, "web_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, and onCreate runs before that
        // happens.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_web, container, false);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(getArguments().getString(KEY_TITLE));
        webView = view.findViewById(R.id.web_view);
        webView.loadUrl(getArguments().getString(KEY_URL));
        return view;
    }

    @Override
    public void onDestroyView() {
        // The web view is destroyed while the view still exists; the field is only assigned in
        // onCreateView, so this relies on that having run.
        webView.destroy();
        super.onDestroyView();
    }
}
