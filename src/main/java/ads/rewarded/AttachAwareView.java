/*
 * Abstract ad view that routes window attach and detach events to onAttached and onDetached
 * through a single listener field. Subclasses call registerAttachListener once they are set up. It
 * installs the listener and calls onReady at once if the view already has a window, since that
 * attach event has already passed.
 */
package ads.rewarded;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class  AttachAwareView extends AdBaseView {
    public AttachAwareView(Context context) {
        super(context);
    }

    public AttachAwareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachAwareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            onAttached();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            onDetached();
        }
    };

    public abstract void onDetached();

    public abstract void onAttached();

    public void registerAttachListener() {
        // Removing first means repeated registration never adds the same listener twice, which
        // would double every callback.
        removeOnAttachStateChangeListener(attachListener);
        addOnAttachStateChangeListener(attachListener);
        // A non-null window token means the view is already attached.
        if(getWindowToken()!=null){
            onReady();
        }
    }

    public abstract void onReady();
}
