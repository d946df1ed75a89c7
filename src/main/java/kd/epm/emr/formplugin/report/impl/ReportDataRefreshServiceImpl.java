/*
 * Refreshes report cells by querying values through a multidimensional data handler and writing
 * them back into the sheet.
 */
package kd.epm.emr.formplugin.report.impl;

import java.util.Map;

import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.ReportContext;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.formplugin.report.service.IMDDataHandlerService;
import kd.epm.emr.formplugin.report.service.IReportDataRefreshService;
import kd.epm.epbs.common.util.RangeModel;

public class ReportDataRefreshServiceImpl implements IReportDataRefreshService {

    @Override
    public void reflesh(ISheetManager sm, IDataAreaSetting multiAreaSetting, ReportContext context) {
        IMDDataHandlerService handler = getMDDataHandler(context);
        Map<String, Map<String, Object>> result = handler.query(sm,multiAreaSetting);
        // A null area passes a null range to updateCellValues.
        handler.updateCellValues(sm, multiAreaSetting == null ? null : new RangeModel(multiAreaSetting.getAreaRange()), result, false);
    }

    @Override
    public IMDDataHandlerService getMDDataHandler(ReportContext context) {
        // A new handler per call; overriding this changes the handler that reflesh uses.
        return new MDDataHandlerServiceImpl(context);
    }
}
