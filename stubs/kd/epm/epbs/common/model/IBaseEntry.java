// Replacement for the base module's entry with an id, a name and a number.
package kd.epm.epbs.common.model;

public interface IBaseEntry {
    Long getId();

    String getName();

    String getNumber();
}
