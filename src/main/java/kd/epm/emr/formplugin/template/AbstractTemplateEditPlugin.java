/*
 * Base edit dialog for a template's basic info T. On new data it fills the model and catalog from
 * the show parameters, hides one of two panels depending on the weave parameter, refills the
 * fields from the cached base info when not adding new, and shows the custom parameters. The OK
 * button, or Yes in the close confirmation, runs save. save checks permission, validates, builds T
 * from the page, returns it serialized to the parent and closes. Closing with unsaved changes is
 * cancelled and replaced by a Yes/No confirmation whose callback id is BTNCANCEL.
 */
package kd.epm.emr.formplugin.template;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.NumberRuleUtils;

import org.apache.commons.collections4.MapUtils;

public abstract class AbstractTemplateEditPlugin<T extends TemplateInfo> extends AbstractTemplateBasePlugin<T> implements ITemplateParamService, BeforeF7SelectListener {

    protected static final Log log = LogFactory.getLog(AbstractTemplateEditPlugin.class);
    protected static final String BTNOK = "btnok";
    // 常规界面要素
    protected static final String FLEXBASEINFO = "flexbaseinfo";
    protected static final String FLEXDESCRIPTION = "flexdescription";
    // 功能选择区
    protected static final String RICH_TEXTEDITOR_AP = "richtexteditorap";

    protected static final String BTNCANCEL = "btncancel";

    /**
     * 事件信息
     */
    protected Map<String, Object> customParams;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //平台组件配置的事件
        this.addClickListeners(BTNOK);
        // The null check lets forms without a templatecatalog field use this plugin.
        BasedataEdit basedataEdit = getControl("templatecatalog");
        if (null != basedataEdit) {
            basedataEdit.addBeforeF7SelectListener(this);
        }

    }

    /**
     * 初始化Page页面，填充数据
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        initPage();
        // Existing templates are refilled from the cached base info after initPage. Fields set by
        // fillBackPage, such as templatecatalog, overwrite what initPage set.
        if (!isAddNewStatus()) {
            //设置参数的页面信息
            fillBackPage();
        }
        //显示自定义参数到页面
        showParamsPage(setCustomParams());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Button) evt.getSource()).getKey();
        switch (key) {
            // Button keys other than OK are left to the super class.
            case BTNOK:
                //保存数据
                save();
                break;
            default:
                break;
        }
    }

    /**
     * 模板目录-其它目录不能选取
     *
     * @param evt
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String itemKey = ((BasedataEdit) evt.getSource()).getKey();
        if ("templatecatalog".equals(itemKey)) {
            // The catalog picker only offers catalogs of the current model.
            evt.getCustomQFilters().add(new QFilter("model", "=", this.getModelId()));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String key = e.getCallBackId();
        switch (key) {
            case BTNCANCEL:
                // Yes runs save, which keeps the form open if validation fails. No clears the
                // changed flag first, so the close it triggers does not prompt again through
                // beforeClosed.
                if (MessageBoxResult.Yes == e.getResult()) {
                    save();
                } else {
                    getModel().setDataChanged(false);
                    getView().close();
                }
                break;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // The close is cancelled here, and the confirmation callback decides whether to save or to
        // close without saving.
        if (isDataChange()) {
            this.getView().showConfirm(ResManager.loadKDString("界面数据已变更，是否保存？", "AbstractTemplateEditPlugin_0", "epm-emr-formplugin", new Object[0]),
                    MessageBoxOptions.YesNo, new ConfirmCallBackListener(BTNCANCEL, this));
            e.setCancel(true);
        }
    }

    /**
     * 初始化Page页面
     */
    protected void initPage() {
        // getModelSign supplies the name of the model field, so subclasses can bind the model id
        // to a field other than the default.
        this.getModel().setValue(this.getModelSign(), IDUtils.toLong(this.getView().getFormShowParameter().getCustomParam("KEY_MODEL_ID")));
        this.getModel().setValue("templatecatalog", IDUtils.toLong(this.getView().getFormShowParameter().getCustomParam("KEY_TEMPLATE_CATALOG_ID")));
        //控制显示内容
        String type = (String) getFormCustomParam("weave");

        // Without the weave parameter the description panel is hidden. With it, the base info
        // panel is hidden instead.
        if (type == null) {
            this.getView().setVisible(false, FLEXDESCRIPTION);
            // If the template belongs to a group, the number is locked when another record in that
            // group exists. For example, editing record 5 of group 7 while record 2 is also in
            // group 7 makes exists return true, so number is disabled.
            if(IDUtils.isNotEmptyLong(this.getTemplateBaseInfo().getGroup())) {
                QFilter filter = new QFilter("id", "!=", this.getTemplateBaseInfo().getId());
                filter.and("group", "=", this.getTemplateBaseInfo().getGroup());
                boolean existHistoryVersion = QueryServiceHelper.exists(this.getTemplateBaseInfo().getDataEntityNumber(), filter.toArray());
                this.getView().setEnable(!existHistoryVersion, "number");
            }
        } else {
            this.getView().setVisible(false, FLEXBASEINFO);
        }
    }


    /**
     * 设置基本信息的界面
     */
    protected void fillBackPage() {
        // Copies each base-info value into its page field. The rich text control must exist on the
        // form, or setText throws a NullPointerException.
        T templateBaseInfo = getTemplateBaseInfo();
        this.getModel().setValue("number", templateBaseInfo.getNumber());
        this.getModel().setValue("name", templateBaseInfo.getName());
        this.getModel().setValue("templatecatalog", templateBaseInfo.getTemplatecatalogId());
        this.getModel().setValue("templatetype", templateBaseInfo.getTemplatetype());
        this.getModel().setValue("status", templateBaseInfo.getStatus());
        this.getModel().setValue("versionnumber", templateBaseInfo.getVersionNumber());

        RichTextEditor rap = this.getControl(RICH_TEXTEDITOR_AP);
        rap.setText(templateBaseInfo.getDescription());
    }

    /**
     * 从界面上构造对象
     *
     * @return
     */
    protected T getTemplateBaseInfoFromPage() {
        // Fills the same T instance held in the templateBaseInfo field, not a copy, so the cached
        // object changes too.
        T templateBaseInfo = getTemplateBaseInfo();
        templateBaseInfo.getId();
        templateBaseInfo.setModelId(this.getModelId());
        templateBaseInfo.setNumber((String) this.getModel().getValue("number"));
        templateBaseInfo.setName(this.getModel().getValue("name"));
        DynamicObject catalog = (DynamicObject) this.getModel().getValue("templatecatalog");
        // With no catalog selected, the base info keeps its previous catalog.
        if (null != catalog) {
            templateBaseInfo.setTemplatecatalog(IDUtils.toLong(catalog.getPkValue()));
        }
        templateBaseInfo.setTemplatetype((String) this.getModel().getValue("templatetype"));
        templateBaseInfo.setStatus((String) this.getModel().getValue("status"));

        // 获取快速创建界面的描述信息
        RichTextEditor rap = this.getControl(RICH_TEXTEDITOR_AP);
        templateBaseInfo.setDescription(rap.getText());
        if (MapUtils.isNotEmpty(customParams)) {
            templateBaseInfo.setParamsByCustom(customParams);
        }
        // A template without a group gets a new global id, so its first save starts a new group
        // that later versions can share.
        if (IDUtils.isNull(templateBaseInfo.getGroup())) {
            templateBaseInfo.setGroup(DBServiceHelper.genGlobalLongId());
        }
        // The version number field is read as a BigDecimal.
        templateBaseInfo.setVersionNumber((BigDecimal) getModel().getValue("versionnumber"));
        return templateBaseInfo;
    }

    /**
     * Permission hook. By default it always allows the save, and subclasses can return false to
     * stop it silently.
     */
    protected boolean checkPerm() {
        return true;
    }

    /**
     * 校验输入
     */
    protected boolean validateInput() {
        //存储页面参数
        customParams = getCustomParams("btnok");

        // customParams has already been stored by this point, so a failed validation still
        // replaces the previous parameters.
        OrmLocaleValue name = (OrmLocaleValue) this.getModel().getValue("name");

        // The name must be filled before any number checks run. Otherwise only the empty-name
        // message is shown.
        if (name != null && !StringUtils.isEmpty(name.toString())) {
            String number = (String) this.getModel().getValue("number");
            if (!NumberRuleUtils.checkNumber(number)) {
                this.getView().showTipNotification(NumberRuleUtils.getMessage());
                return false;
            }
            // Uniqueness is checked within the model. When the template's id already exists in its
            // entity, the filter also skips that record and every record of the same group, so
            // versions of one template can share a number.
            QFilter filter = new QFilter("number", "=", number).and("model", "=", this.getModelId());
            if (QueryServiceHelper.exists(this.getTemplateBaseInfo().getDataEntityNumber(), this.getTemplateBaseInfo().getId())) {
                filter.and("id", "!=", this.getTemplateBaseInfo().getId());
                filter.and("group", "!=", this.getTemplateBaseInfo().getGroup());
            }
            if (QueryServiceHelper.exists(this.getTemplateBaseInfo().getDataEntityNumber(), filter.toArray())) {
                this.getView().showTipNotification(ResManager.loadKDString("编码已存在。", "AbstractTemplateEditPlugin_1", "epm-emr-formplugin", new Object[0]));
                return false;
            }
            return true;
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("名称不能为空。", "AbstractTemplateEditPlugin_2", "epm-emr-formplugin", new Object[0]));
            return false;
        }

    }

    /**
     * 保存
     */
    protected void save() {
        // Order of steps: permission, validation, building T, returning it serialized to the
        // parent, then clearing the changed flag so that close does not trigger the unsaved-data
        // confirmation.
        if (!checkPerm()) {
            return;
        }
        if (!validateInput()) {
            return;
        }
        T templateBaseInfo = this.getTemplateBaseInfoFromPage();

        this.getView().returnDataToParent(toByteSerialized(templateBaseInfo));
        this.getModel().setDataChanged(false);
        this.getView().close();
    }

    protected boolean isDataChange() {
        // beforeClosed uses this flag to decide whether to ask before closing.
        return this.getModel().getDataChanged();
    }
}
