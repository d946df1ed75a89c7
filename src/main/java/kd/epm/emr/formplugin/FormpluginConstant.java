/*
 * Holds one shared string constant naming this form plugin module's system type.
 */
package kd.epm.emr.formplugin;

public class FormpluginConstant {
    public static final String SYSTEM_TYPE = "epm-emr-formplugin";
}
