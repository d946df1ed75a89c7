/*
 * Report scheme list plugin that opens the "emr_rptscheme" form for editing.
 */
package kd.epm.emr.formplugin.report.scheme;

public class ReportSchemeListPlugin extends AbstractReportSchemeListPlugin {


    @Override
    protected String getRptSchemeFormId() {
        return "emr_rptscheme";
    }
}
