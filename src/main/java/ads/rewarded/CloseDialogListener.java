package ads.rewarded;

import app.ui.dialog.RewardDialog;

/**
 * What RewardDialog's buttons act on: the dialog itself and the rewarded view it was opened from.
 */
public class CloseDialogListener implements RewardDialog.RewardDialogCallback {
    public final RewardedAdView adView;
    public final RewardDialog dialog;

    /**
     * Both references are final and set only here. This class adds no methods of its own.
     */
    public CloseDialogListener(RewardedAdView adView, RewardDialog dialog) {
        this.adView = adView;
        this.dialog = dialog;
    }
}
