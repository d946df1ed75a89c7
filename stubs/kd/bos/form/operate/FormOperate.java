// Stand-in for the host platform's form operation: an operation key run on a view.
package kd.bos.form.operate;

public class FormOperate {
    private final String operateKey;

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** The operation the host runs for a key: save and delete have their own classes. */
    public static FormOperate of(String operateKey) {
        switch (operateKey) {
            case "save": return new kd.bos.entity.operate.Save();
            case "delete": return new kd.bos.entity.operate.Delete();
            default: return new FormOperate(operateKey);
        }
    }
}
