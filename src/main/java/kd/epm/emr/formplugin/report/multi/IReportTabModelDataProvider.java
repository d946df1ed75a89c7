/*
 * Supplies a tab's report model from its tab info and the page cache.
 */
package kd.epm.emr.formplugin.report.multi;

import kd.bos.form.IPageCache;

public interface IReportTabModelDataProvider {

    ReportTabModel query4Cache(ReportTabInfo reportTabInfo, IPageCache cache);

}
