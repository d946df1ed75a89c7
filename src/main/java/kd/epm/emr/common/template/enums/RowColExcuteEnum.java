package kd.epm.emr.common.template.enums;

/** A row or column insert or delete, with the client's method name. */
public enum RowColExcuteEnum {
    /**
     * DELETEROW and DELETECOL carry the same method names that SpreadClientInvoker sends for its
     * row and column deletes.
     */
    INSERTROW("insertRow"), INSERTCOL("insertCol"), DELETEROW("deleteRow"), DELETECOL("deleteCol");

    private final String method;

    RowColExcuteEnum(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
