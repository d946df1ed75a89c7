/*
 * Contract for refreshing one data area of a sheet and choosing the multidimensional data handler
 * for a report context.
 */
package kd.epm.emr.formplugin.report.service;

import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.ReportContext;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;

public interface IReportDataRefreshService {

    void reflesh(ISheetManager sheetManager, IDataAreaSetting area, ReportContext context);

    IMDDataHandlerService getMDDataHandler(ReportContext context);
}
