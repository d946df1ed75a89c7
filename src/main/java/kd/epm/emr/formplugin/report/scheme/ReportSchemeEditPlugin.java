/*
 * Concrete report scheme edit plugin that only inherits the base class.
 */
package kd.epm.emr.formplugin.report.scheme;

public class ReportSchemeEditPlugin extends AbstractReportSchemeEditPlugin{
}
