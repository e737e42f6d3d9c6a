/*
 * Shows a gift-code entry dialog that posts the entered code to a redeem endpoint and reports
 * progress through a status listener. The input view's completion callback stores the code in
 * content, and the confirm button then calls verifyGiftCode. A tap before the input completes
 * therefore shows an error toast instead of sending. verifyGiftCode reports STATUS_VERIFY_START
 * before posting, and the response callback parses a JSON status field, reports success or
 * failure, and shows the outcome through showResultDialog. Only a successful result's OK button
 * closes this dialog; a failure leaves it open for another try.
 */
package com.fenvabex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenvabex.R;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.view.GiftCodeInputView;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCodeDialogFragment extends BaseDialogFragment {

    private static final String TAG = GiftCodeDialogFragment.class.getSimpleName();

    /**
     * Status codes go to OnStatusChangeListener in a fixed order: START, then one of SUCCESS or
     * FAILURE for each verify attempt that gets a response.
     */
    public static final int STATUS_VERIFY_START = 0x01;
    public static final int STATUS_VERIFY_SUCCESS = 0x02;
    public static final int STATUS_VERIFY_FAILURE = 0x03;

    /**
     * Last code the input view reported as complete; it is null until then and is overwritten on
     * each completion.
     */
    private String content;
    /**
     * Set only through show(), so a fragment the framework recreates has no listener; each use
     * null-checks it.
     */
    private OnStatusChangeListener onStatusChangeListener;

    /**
     * The listener is held in a field, not in the arguments bundle, so it does not survive
     * recreation.
     */
    public static void show(FragmentManager fm, OnStatusChangeListener onStatusChangeListener) {
        GiftCodeDialogFragment giftCodeDialog = new GiftCodeDialogFragment();
        giftCodeDialog.setOnStatusChangeListener(onStatusChangeListener);
        giftCodeDialog.show(fm, "gift_code");
    }

    private void setOnStatusChangeListener(OnStatusChangeListener onStatusChangeListener) {
        this.onStatusChangeListener = onStatusChangeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches don't close the dialog; only the close button, or OK on
        // a successful result, dismisses it.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_FRAME, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_api_dialog_gift_code, container, false);
        ImageButton closeButton = view.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(v -> dismiss());
        ImageButton confirmBtn = view.findViewById(R.id.bt_confirm);
        confirmBtn.setOnClickListener(v -> verifyGiftCode());
        GiftCodeInputView giftCodeInput = view.findViewById(R.id.cus_input);
        giftCodeInput.setOnCompleteListener(content -> {
            this.content = content;
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The window gets a fixed size of 306 by 200 dp, converted to pixels. It is
            // null-checked because getWindow can return null.
            params.width = ConvertUtils.dip2px(306);
            params.height = ConvertUtils.dip2px(200);
            window.setAttributes(params);
        }
    }

    private void verifyGiftCode() {
        // Empty or null content means the input never completed. A toast is shown, and no request
        // or status is sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getActivity().getApplicationContext(),
                    getActivity().getString(R.string.game_api_redeem_code_illegal),
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            Log.d(TAG, "gift code is " + content);
        }
        // The query carries version 1.0 and the entered code.
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addUrlParams("version", "1.0")
                .addUrlParams("code", content)
                .build();
        if (onStatusChangeListener != null) {
            onStatusChangeListener.onStatusChange(STATUS_VERIFY_START);
        }
        // The response may arrive after the fragment has left its activity; showResultDialog
        // checks for that before building a dialog.
        HttpUtils.getInstance().post("", "https://redeem.example/api/codes", request, new StringCallback() {
            @Override
            public void onFailure(Throwable e) {
                Log.e(TAG, "gift code verify failure.");
                if (onStatusChangeListener != null) {
                    onStatusChangeListener.onStatusChange(STATUS_VERIFY_FAILURE);
                }
                showResultDialog(R.string.game_api_gift_code_verify_failure, R.string.game_api_gift_code_request_error);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // getInt throws JSONException for a missing or non-numeric status, which is
                    // handled below as a failure with no result dialog.
                    int status = object.getInt("status");
                    // Status 1 means success and 2 means the code was already used; any other
                    // number means an invalid code, so 0 shows the invalid-code message.
                    if (status == 1) {
                        showResultDialog(R.string.game_api_gift_code_verify_success, R.string.game_api_unlock_game_content);
                        if (onStatusChangeListener != null) {
                            onStatusChangeListener.onStatusChange(STATUS_VERIFY_SUCCESS);
                        }
                        // Returning here keeps the shared FAILURE report below from firing after a
                        // success.
                        return;
                    } else if (status == 2) {
                        showResultDialog(R.string.game_api_gift_code_verify_failure, R.string.game_api_gift_code_already_used);
                    } else {
                        showResultDialog(R.string.game_api_gift_code_verify_failure, R.string.game_api_gift_code_invalid);
                    }
                } catch (JSONException e) {
                    // An unparseable reply shows no dialog; only the listener learns of the
                    // failure.
                    Log.e(TAG, "gift code verify failure. result error (" + result + ")");
                }
                if (onStatusChangeListener != null) {
                    onStatusChangeListener.onStatusChange(STATUS_VERIFY_FAILURE);
                }
            }
        });
    }

    private void showResultDialog(int title, int msg) {
        if (getActivity() == null) {
            // Closed while the request was in flight: only the listener hears the answer.
            return;
        }
        // Success is decided by the title resource. Only then does OK also close this fragment;
        // failure dialogs leave the entry screen open.
        boolean isSuccess = (title == R.string.game_api_gift_code_verify_success);
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.game_api_ok, (dialogInterface, which) -> {
                    if (isSuccess) {
                        dismiss();
                    }
                }).show();
        // The navigation bar is hidden on the result dialog's window, which exists only once
        // show() has created it.
        GameUtils.hideWindowNavigationBar(dialog.getWindow());
    }

    public interface OnStatusChangeListener {
        void onStatusChange(int status);
    }
}
