/*
 * Abstract ad view that adds nothing to its parent and exposes only the three-argument
 * constructor, so subclasses must pass attributes and a style.
 */
package ads.rewarded;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AdCardView extends AdBaseView {

    public AdCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
