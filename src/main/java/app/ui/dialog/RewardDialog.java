/*
 * Confirmation dialog fragment shown over a rewarded ad, with two buttons. One button closes the
 * ad and reports the close; the other only dismisses the dialog so the ad carries on. Both
 * handlers cast callback to CloseDialogListener to reach the dialog and the ad view, so callback
 * must be that type before a tap. When callback is null, a tap does nothing.
 */
package app.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import com.torrono.sdk.R;

import java.util.Objects;

import ads.rewarded.CloseDialogListener;
import u58f.u58f.u58f.network.AdEventLogger;

public class RewardDialog extends AppCompatDialogFragment {

    public RewardDialog() {
    }

    public RewardDialogCallback callback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flat_layout_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside touches can't dismiss it, so the user has to choose one of the
        // two buttons.
        setCancelable(false);
        //设置透明背景
        Objects.requireNonNull(getDialog()).getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(view.getContext(), R.color.transparent)));
        TextView tvSure = view.findViewById(R.id.flat_sure);
        TextView tvResume = view.findViewById(R.id.flat_resume);
        tvSure.setOnClickListener(this::onSureClick);
        tvResume.setOnClickListener(this::onResumeClick);
    }

    private void onSureClick(View view) {
        if (callback != null) {
            // The dialog is dismissed first, then the ad is closed, then the close is reported
            // using the ad view's content and context under the "reward video" label.
            CloseDialogListener closeDialogListener = (CloseDialogListener) callback;
            closeDialogListener.dialog.dismiss();
            closeDialogListener.adView.closeAd();
            AdEventLogger.reportClose(closeDialogListener.adView.adContent, closeDialogListener.adView.getContext(), "reward video");
        }
    }

    private void onResumeClick(View view) {
        if (callback != null) {
            CloseDialogListener closeDialogListener = (CloseDialogListener) callback;
            closeDialogListener.dialog.dismiss();
        }
    }

    /**
     * Marker interface with no methods; the click handlers depend on the concrete
     * CloseDialogListener instead.
     */
    @SuppressWarnings("EmptyMethod")
    public interface RewardDialogCallback {

    }
}
