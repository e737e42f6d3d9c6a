/*
 * Shows a privacy agreement dialog with agree and reject buttons. Each button reports an action
 * code to an IPrivacyAgreementCallback, then dismisses the dialog. The public show() always uses
 * type 0, a compact 342 dp wide window, while type DIALOG_AGREEMENT_DETAIL_PAGE fills the screen;
 * onStart picks the size from the type stored in the arguments. A tappable span in the URL text
 * opens the policy page through WebDialogFragment. The callback lives in a field, so after
 * recreation onCreate takes it back from a host activity that implements the interface, but only
 * for compact dialogs.
 */
package com.fenvabex.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvabex.R;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.view.ProgressWebView;

public class PrivacyDialogFragment extends DialogFragment {

    public static final int ACTION_AGREED_AGREEMENT = 0x01;
    public static final int ACTION_REJECT_AGREEMENT = 0x02;

    /**
     * This type value selects the full-screen layout in onStart and keeps the dialog out of
     * callback recovery in onCreate. Any other value, including the default 0, gets the compact
     * layout.
     */
    private static final int DIALOG_AGREEMENT_DETAIL_PAGE = 1;

    private static final String DIALOG_TYPE = "dialog.type";

    /**
     * Can be null, as the detail-page path passes null, so each use is null-checked.
     */
    private IPrivacyAgreementCallback mPrivacyCallback;
    private ProgressWebView webView;

    private String channel;

    public static void show(FragmentManager fm, IPrivacyAgreementCallback callback) {
        show(fm, 0, callback);
    }

    /**
     * The type goes into the arguments so it survives recreation, unlike the callback.
     */
    private static void show(FragmentManager fm, int type, IPrivacyAgreementCallback callback) {
        PrivacyDialogFragment dialog = new PrivacyDialogFragment();
        dialog.setPrivacyCallback(callback);
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_TYPE, type);
        dialog.setArguments(bundle);
        dialog.show(fm, "privacy_detail");
    }

    private void setPrivacyCallback(IPrivacyAgreementCallback callback) {
        this.mPrivacyCallback = callback;
    }


    /**
     * The channel is read in the constructor, which also runs when the framework recreates the
     * fragment.
     */
    public PrivacyDialogFragment() {
        channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PrivacyDialog_Theme);
        setCancelable(false);
        // A compact dialog that the framework recreates has lost its callback: its host takes it.
        if (savedInstanceState != null && getArguments().getInt(DIALOG_TYPE, 0) != DIALOG_AGREEMENT_DETAIL_PAGE
                && getActivity() instanceof IPrivacyAgreementCallback) {
            mPrivacyCallback = (IPrivacyAgreementCallback) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_privacy, container);
        TextView tvContent = view.findViewById(R.id.tv_content);
        int id = R.string.privacy_text_content1;

        // Html.fromHtml with a flags argument exists from API 24 (N); older versions fall back to
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvContent.setText(Html.fromHtml(getString(id), Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvContent.setText(Html.fromHtml(getString(id)));
        }

        // A scrolling movement method lets text longer than the view scroll inside it.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView tvUrlContent = view.findViewById(R.id.tv_url_content);
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "https://site.example/showPrivacyPolicyZh";
                WebDialogFragment.show(getFragmentManager(), getString(R.string.privacy_detail_text_title), url);
            }
        };
        SpannableString urlSpannableString = new SpannableString(getActivity().getString(R.string.privacy_text_url_content));
        // Characters 6 up to 12 of the URL text become the link and get the #0066cc color. The
        // string resource must be at least 12 characters long, or setSpan throws.
        urlSpannableString.setSpan(clickableSpan, 6, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        urlSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0066cc")), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps. The transparent
        // highlight removes the press color over the link.
        tvUrlContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvUrlContent.setText(urlSpannableString);
        tvUrlContent.setHighlightColor(Color.TRANSPARENT);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(v -> agreedAgreement());
        TextView tvNo = view.findViewById(R.id.tv_no);
        tvNo.setOnClickListener(v -> rejectAgreement());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        // Immersive flags are applied before sizing, and hideNavigation itself handles a null
        // window.
        hideNavigation(window);
        final Bundle bundle = getArguments();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Both show methods set the arguments, so the bundle is present whenever the dialog
            // was opened through them.
            if (bundle.getInt(DIALOG_TYPE, 0) == DIALOG_AGREEMENT_DETAIL_PAGE) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                // The compact layout is 342 dp wide, its height follows the content, and it is
                // centered.
                params.width = ConvertUtils.dip2px(342);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
            }
            window.setAttributes(params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown turns JavaScript off and stops loading before clearing and destroying the view.
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The callback runs before dismiss, so the host sees the action while the dialog is still
     * attached.
     */
    private void agreedAgreement() {
        if (mPrivacyCallback != null) {
            mPrivacyCallback.onAction(ACTION_AGREED_AGREEMENT);
        }
        dismiss();
    }

    private void rejectAgreement() {
        if (mPrivacyCallback != null) {
            mPrivacyCallback.onAction(ACTION_REJECT_AGREEMENT);
        }
        dismiss();
    }

    private void toPrivacyAgreementDetailPage() {
        PrivacyDialogFragment.show(getFragmentManager(), DIALOG_AGREEMENT_DETAIL_PAGE, null);
    }

    private static void hideNavigation(Window window) {
        if (window != null) {
            final View decorView = window.getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Immersive sticky mode hides the navigation bar, lets it reappear briefly on a
                // swipe, and lays content out as if the bars were absent. The flags are applied
                // only on KitKat and later.
                int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION// 隐藏navigation bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(flag);
            }
        }
    }

    /**
     * Receives ACTION_AGREED_AGREEMENT or ACTION_REJECT_AGREEMENT. A host activity that implements
     * it also gets the callback back after recreation.
     */
    public interface IPrivacyAgreementCallback {
        void onAction(int action);
    }

}
