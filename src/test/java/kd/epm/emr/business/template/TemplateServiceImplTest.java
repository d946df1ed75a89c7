/*
 * Saves a template built from the fixture model into the in-memory store and loads it back by id.
 * It compares the base info, the model's JSON without the sheet and the sheet manager JSON. It
 * then deletes the template and expects both the template and its member quotes to be gone.
 */
package kd.epm.emr.business.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.emr.business.template.service.impl.TemplateServiceImpl;
import kd.epm.emr.common.spread.util.DataAndJsonTranslator;

class TemplateServiceImplTest {
    private final TemplateServiceImpl service = TemplateServiceImpl.getInstance(null);

    @BeforeEach
    void clearStore() {
        // Clearing the store before each test keeps rows from other tests out of the final check
        // that no quote rows remain.
        MemoryStore.get().clear();
    }

    @Test
    void aSavedTemplateLoadsAsTheModelItWas() {
        TemplateModel<EmrTemplateInfo> model = TemplateModels.templateModel();
        EmrTemplateInfo info = new EmrTemplateInfo();
        info.setNumber("T01");
        info.setName("Balance");
        info.setModelId(5L);
        model.setTemplateBaseInfo(info);
        String spreadJson = DataAndJsonTranslator.getEmptySpreadJson(20, 10, 0, 0);
        info.setSpreadJson(spreadJson);
        // The sheet manager JSON stored as data is what the loaded model's sheet manager must
        // serialize back to.
        info.setData(TemplateModelJSONUtil.toJsonSheetManager(model.getSheetManager()));

        // info.getId() is read only after this call, so the test relies on the save to give info
        // its id.
        service.saveTemplate(info, service.buildMemberQuote(model, model.getSheetManager()));
        ITemplateModel<EmrTemplateInfo> loaded = service.getTemplateModel(EmrTemplateInfo.class, info.getId());

        assertEquals("T01", loaded.getTemplateBaseInfo().getNumber());
        assertEquals(spreadJson, loaded.getTemplateBaseInfo().getSpreadJson());
        assertEquals(TemplateModelJSONUtil.toJsonWithoutSheet(model), TemplateModelJSONUtil.toJsonWithoutSheet(loaded));
        assertEquals(info.getData(), TemplateModelJSONUtil.toJsonSheetManager(loaded.getSheetManager()));
        // E01 is a member of the fixture's page dimension and relation scope, so a quote row for
        // it is expected.
        QFilter[] quotesOfE01 = {new QFilter("template", "=", info.getId()), new QFilter("number", "=", "E01")};
        assertTrue(QueryServiceHelper.exists(TemplateServiceImpl.QUOTE_ENTITY, quotesOfE01));

        service.deleteTemplate(EmrTemplateInfo.class, Collections.singletonList(info.getId()));
        assertNull(service.getSimpleTemplateInfo(EmrTemplateInfo.class, info.getId()));
        assertTrue(QueryServiceHelper.query(TemplateServiceImpl.QUOTE_ENTITY, "id", null).isEmpty());
    }
}
