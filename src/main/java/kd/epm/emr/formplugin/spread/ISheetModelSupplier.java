/*
 * Supplies an ISheetManager and accepts one to cache for later reads.
 */
package kd.epm.emr.formplugin.spread;

import kd.epm.emr.business.template.ISheetManager;

/**
 * 获得shetmodel
 */
public interface ISheetModelSupplier {
    ISheetManager getSheetManager();

    void cacheSheetManager(ISheetManager sheetManager);
}
