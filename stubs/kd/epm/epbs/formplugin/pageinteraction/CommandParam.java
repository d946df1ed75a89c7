// Replacement for the base module's message between a main page and its sub-pages: sender and target forms and the data.
package kd.epm.epbs.formplugin.pageinteraction;

public class CommandParam {
    private final String fromFormId;
    private final String toFormId;
    private final Object command;
    private final Object[] data;

    public CommandParam(String fromFormId, String toFormId, Object command, Object[] data) {
        this.fromFormId = fromFormId;
        this.toFormId = toFormId;
        this.command = command;
        this.data = data;
    }

    public String getToFormId() {
        return toFormId;
    }
}
