// Replacement for the base module's child-to-opener call: a child form asks its opener's plug-ins to read what it wrote.
package kd.epm.epbs.formplugin;

public interface ICommunicateBtwForm {
    boolean communicateMsg();
}
