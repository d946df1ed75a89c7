/*
 * Lists the three kinds of model a report tab can hold.
 */
package kd.epm.emr.formplugin.report.multi;

public enum ReportModelTypeEnum {
    TEMPLATE,
    REPORT,
    REALTEMPLATE;
 }
