package internal.ads.core.ui.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's AppCompat screens; the action bar's up arrow closes the screen.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Returning true marks the up navigation as handled once the screen finishes.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
