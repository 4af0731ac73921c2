/*
 * An immutable pair of an error code and its message, read through the two getters.
 */
package sdk.internal.core.http.error;

public class AdError {
    private final int code;
    private final String msg;

    public AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
