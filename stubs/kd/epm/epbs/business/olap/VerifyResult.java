// Replacement for the base module's validation result: the messages a check found.
package kd.epm.epbs.business.olap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VerifyResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<String> messages = new ArrayList<>();

    public boolean isEmpty() {
        return messages.isEmpty();
    }

    public void addVerifyMsg(String message) {
        messages.add(message);
    }

    /** Takes over the other's messages; null adds nothing. */
    public void mergeVerifyResult(VerifyResult other) {
        if (other != null) {
            messages.addAll(other.messages);
        }
    }

    @Override
    public String toString() {
        return String.join("\n", messages);
    }
}
