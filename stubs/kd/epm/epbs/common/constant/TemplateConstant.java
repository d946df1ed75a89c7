// Replacement for the base module's template constants (none is read by this module).
package kd.epm.epbs.common.constant;

public interface TemplateConstant {
}
