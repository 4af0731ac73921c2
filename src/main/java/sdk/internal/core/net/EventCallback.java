package sdk.internal.core.net;

import com.torrono.sdk.callback.JsonCallback;
import com.torrono.sdk.response.Result;

import u58f.u58f.u58f.network.AdLogger;

/**
 * Answer of an event posted to the behavior URL; failures are logged by JsonCallback.
 */
public class EventCallback extends JsonCallback {
    /**
     * Only logs; the status is not checked and changes nothing.
     */
    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        AdLogger.log("event sent: status = " + result.status + ", msg = " + result.msg);
    }
}
