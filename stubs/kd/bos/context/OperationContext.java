// Stand-in for the host platform's operation context: what the current client request asks for.
package kd.bos.context;

public final class OperationContext {
    private static final ThreadLocal<OperationContext> CURRENT = ThreadLocal.withInitial(OperationContext::new);
    private String opMethod;

    public static OperationContext get() {
        return CURRENT.get();
    }

    /** The client method of the current request (e.g. an F7 field's getLookupList, click or showMore). */
    public String getOpMethod() {
        return opMethod;
    }

    public void setOpMethod(String opMethod) {
        this.opMethod = opMethod;
    }
}
