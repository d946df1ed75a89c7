// Replacement for the base module's rule constants: the messages it sends to the designer's client control.
package kd.epm.epbs.business.rules.models;

public final class Constants {
    private Constants() {
    }

    public enum ResponseType {
        DATA_DIM_F7_RESULT
    }
}
