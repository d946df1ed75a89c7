// Replacement for the base module's operation result: success, message and data.
package kd.epm.epbs.common.util;

public class EpbsOperationResult<T> {
    private boolean success = true;
    private String message;
    private T data;

    public EpbsOperationResult() {
    }

    public EpbsOperationResult(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
