/*
 * Runs the OLAP service against a cleared in-memory store and cube. A business model row links
 * model 5 to cube CUBE01, each save writes one money value for an account and period under entity
 * E01, and queries return values keyed by their members.
 */
package kd.epm.emr.business.template.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.olap.OlapServiceHelper;
import kd.bos.olap.common.CellSet;
import kd.bos.olap.dataSources.SaveCommandInfo;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.emr.business.template.ReportContext;
import kd.epm.emr.business.template.service.impl.OlapServiceImpl;
import kd.epm.epbs.business.olap.FacTabFieldDefEnum;

class OlapServiceImplTest {
    private static final String MONEY = FacTabFieldDefEnum.FIELD_MONEY.getField();
    private OlapServiceImpl olap;

    @BeforeEach
    void cube() {
        MemoryStore.get().clear();
        OlapServiceHelper.clear();
        DynamicObject bizModel = BusinessDataServiceHelper.newDynamicObject("emr_bizmodel");
        bizModel.set("model", 5L);
        bizModel.set("number", "BM01");
        bizModel.set("cube", "CUBE01");
        SaveServiceHelper.save(new DynamicObject[]{bizModel});
        olap = new OlapServiceImpl(new ReportContext(5L, (Long) bizModel.getPkValue()));
    }

    /**
     * Writes one cell per call, with Entity fixed to E01 outside the cell set; the two true flags
     * are passed through unchanged.
     */
    private void save(String account, String period, Object value) {
        SaveCommandInfo command = new SaveCommandInfo();
        command.setMeasures(new String[]{MONEY});
        command.setDimensions(Arrays.asList("Account", "Period"));
        command.addFixedDimension("Entity", "E01");
        CellSet cells = new CellSet(new String[]{"Account", "Period"}, new String[]{MONEY});
        cells.set(new String[]{account, period}, MONEY, value);
        olap.saveData(command, cells, true, true);
    }

    @Test
    void cellsAreReadByTheirMembersAndANullValueDeletes() {
        save("A1", "P1", new BigDecimal("10"));
        save("A2", "P1", new BigDecimal("20"));
        save("A1", "P2", new BigDecimal("30"));
        SelectCommandInfo query = new SelectCommandInfo();
        query.addDims("Account", "Period");
        query.addMeasures(MONEY);
        query.addFilter("Entity", "E01");
        // The period filter leaves out A1|P2 with 30, so two values remain; each key joins the
        // members in addDims order with a bar.
        query.addFilter("Period", "P1");

        Map<String, Object> values = olap.queryData(query);
        assertEquals(Map.of("A1|P1", new BigDecimal("10"), "A2|P1", new BigDecimal("20")), values);

        // Saving null for A1|P1 is expected to remove that cell.
        save("A1", "P1", null);
        // All cells were saved under E01, so still getting A2|P1 means a second Entity filter adds
        // a member rather than replacing E01.
        query.addFilter("Entity", "E02");
        assertEquals(Map.of("A2|P1", new BigDecimal("20")), olap.queryData(query));
    }
}
