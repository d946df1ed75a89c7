// Stand-in for the host platform's operation result.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private final ValidateResultCollection validateResult = new ValidateResultCollection();
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success && validateResult.isSuccess();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** The validation failures. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        // Validation errors only; the platform also adds operation errors.
        List<IOperateInfo> infos = new ArrayList<>();
        for (String error : validateResult.getErrors()) {
            infos.add(() -> error);
        }
        return infos;
    }
}
