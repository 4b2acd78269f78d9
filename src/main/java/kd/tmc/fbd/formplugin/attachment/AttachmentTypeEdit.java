/*
 * Edits attachment type records, which link a chosen bill entity to a header condition, per-row
 * entry conditions and a multi-select of required-check operation nodes. Picking a bill entity
 * clears both condition fields and the entry rows, fills the atoperatenode options from that
 * entity's operations, and shows the notify panel when an enabled attachment type already uses
 * that entity. Clicking condition or atcondition opens the fbd_apply_condition modal with the
 * stored JSON and a field tree. On close, the callback id sends the returned JSON to the matching
 * _tag field and a short description to the visible field. A changed number is checked against
 * existing records.
 */
package kd.tmc.fbd.formplugin.attachment;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.ExpressionFromHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ExpressionType;

public class AttachmentTypeEdit extends AbstractFormPlugin {

    /**
     * Resource module name passed to every ResManager.loadKDString call in this plugin.
     */
    private static final String FORM_PLUGIN_MODULE = "tmc-fbd-formplugin";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These keys must match the cases in click; without the registration, the condition
        // editors and the hide button do nothing.
        this.addClickListeners("condition", "atcondition", "hide");

    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        showNotifyIfExistBillEntity();
        initAttachOperateNodeMulCombo();

        // The copy starts without the source's header condition JSON and its tag; atsavecondition
        // values on the entry rows are left as copied.
        this.getModel().setValue("savecondition", null);
        this.getModel().setValue("savecondition_tag", null);
    }

    // 新增是显示 提示通知属性
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        showNotifyIfExistBillEntity();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        //编辑状态下，隐藏通知
        if(this.getModel().getDataEntity().getDataEntityState().getFromDatabase()) {
            // Records loaded from the database always hide the panel, even if
            // showNotifyIfExistBillEntity showed it earlier.
            this.getView().setVisible(Boolean.FALSE, "notifyflexpanel");
        }
        // 按单据实体初始化必传校验节点
        initAttachOperateNodeMulCombo();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Only the first change in the set is read; rowIndex matters only for the entry field
        // atoperatenode.
        ChangeData changedata = e.getChangeSet()[0];
        Object newValue = changedata.getNewValue();
        int rowIndex = changedata.getRowIndex();
        IDataModel model = this.getModel();
        switch (propName) {
            case "billentity": // 单据实体
                // Clearing the entity to null keeps the existing conditions, entries and combo
                // options.
                if (newValue == null) {
                    return;
                }
                //清空 条件，重新配置
                model.setValue("condition", null);
                model.setValue("savecondition", null);
                model.setValue("savecondition_tag", null);

                //清空分录
                model.deleteEntryData("entryentity");

                // 按单据实体初始化必传校验节点
                initAttachOperateNodeMulCombo();

                showNotifyIfExistBillEntity();

                break;
            case "number":
                if (EmptyUtil.isEmpty(newValue)) {
                    return;
                }
                // The check skips the record's own id, so re-entering its saved number raises no
                // tip; the tip only warns and leaves the duplicate value in place.
                boolean existNumber = numberExists();
                if (existNumber) {
                    getView().showTipNotification(
                            ResManager.loadKDString("“编码” 值 “%s” 已存在，请输入其他值。", "AttachmentTypeEdit_1", FORM_PLUGIN_MODULE,
                                    newValue), 2000);
                    return;
                }
                break;
            case "condition":
                if (EmptyUtil.isEmpty(newValue)) {
                    model.setValue("savecondition", null);
                    model.setValue("savecondition_tag", null);
                    return;
                }
                break;
            case "atcondition":
                if (EmptyUtil.isEmpty(newValue)) {
                    model.setValue("atsavecondition", null);
                    model.setValue("atsavecondition_tag", null);
                    return;
                }
                break;
            case "atoperatenode": // 必传校验节点
                if (newValue == null) {
                    return;
                }
                // The multi-select value is one joined string; past 500 characters the whole
                // selection is cleared, not trimmed. The message shows rowIndex + 1, so index 2
                // appears as row 3.
                if (((String) newValue).length() > 500) {
                    getView().showTipNotification(ResManager.loadKDString("“附件分类信息”分录第%1$s行：“必传校验节点”后台数据库字段超长，请减少节点。",
                            "AttachmentTypeEdit_2", FORM_PLUGIN_MODULE ,(rowIndex + 1)));
                    model.setValue("atoperatenode", null);
                    return;
                }
                break;
            default:
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctr = (Control) evt.getSource();
        String key = ctr.getKey();
        switch (key) {
            case "condition":
                // The callback id equals the stored field name, which is how closedCallBack tells
                // the two editors apart.
                openExpressionForm(key, "savecondition_tag", "savecondition_tag");// 条件
                break;
            case "atcondition":
                openExpressionForm(key, "atsavecondition_tag", "atsavecondition_tag");// 条件
                break;
            case "hide":
                this.getView().setVisible(Boolean.FALSE, "notifyflexpanel");
                break;
            default:
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        // Any other action id is ignored.
        switch(actionId) {
            case "savecondition_tag" :
                dealCallbackOfCloseForm(evt, "condition", "savecondition_tag", this);
                break;
            case "atsavecondition_tag" :
                dealCallbackOfCloseForm(evt, "atcondition", "atsavecondition_tag", this);
                break;
            default:

        }
    }

    private void dealCallbackOfCloseForm(ClosedCallBackEvent evt, String signCondiDesc, String signCondiSave, AbstractFormPlugin plugin) {
        IDataModel model = plugin.getView().getModel();
        // Null return data and blank text are both treated as no result.
        String condition = Optional.ofNullable(evt.getReturnData()).map(Objects::toString).orElseGet(() -> null);
        if(StringUtils.isBlank(condition)) {
            // With no result, the description is set to its own current value and the stored JSON
            // is left unchanged.
            model.setValue(signCondiDesc, model.getValue(signCondiDesc));
        }
        else{
            // The JSON is parsed only to read its readable expression; the raw string itself is
            // what gets stored.
            CRCondition filterObj = SerializationUtils.fromJsonString(condition, CRCondition.class);
            model.setValue(signCondiSave, condition);// 条件内容
            String desp = "";
            if (StringUtils.isNotEmpty(filterObj.getExprTran().trim())) {
                desp = filterObj.getExprTran();
            }
            //显示名称长度限制100
            if (desp.length() > 100){
                desp = desp.substring(0,100);
            }
            model.setValue(signCondiDesc, desp);// 显示列表
        }
    }

    private void initAttachOperateNodeMulCombo() {
        // With no entity chosen, the combo keeps whatever items it already had.
        DynamicObject sourceEntityType = (DynamicObject) this.getModel().getValue("billentity");
        if (EmptyUtil.isEmpty(sourceEntityType)) {
            return;
        }
        List<ComboItem> comboItems = new ArrayList<ComboItem>(10);
        MulComboEdit comboEdit = getControl("atoperatenode");
        // Operations are looked up by the entity's number. Each map is read as a "name" map from
        // language code to text plus a "key" used as the item value.
        List<Map<String, Object>> opList = EntityMetadataCache
                .getDataEntityOperate(sourceEntityType.getString("number"));
        opList.forEach(op -> {
            ComboItem comboItem = new ComboItem();
            Map<String, String> name = (Map<String, String>) op.get("name");
            // The caption uses the current language's text; if that language is missing from the
            // map, the caption text is null.
            comboItem.setCaption(new LocaleString(name.get(Lang.get().toString())));
            comboItem.setValue(op.get("key"));
            comboItems.add(comboItem);
        });
        comboEdit.setComboItems(comboItems);
    }

    private void showNotifyIfExistBillEntity(){
        DynamicObject sourceEntityType = (DynamicObject) this.getModel().getValue("billentity");
        boolean exist = false;
        if(EmptyUtil.isNoEmpty(sourceEntityType)){
            // Matches enabled attachment types with the same entity primary key; the current
            // record is not excluded.
            exist = TmcDataServiceHelper.exists("fbd_attachmenttype", new QFilter[]{new QFilter("billentity", "=", sourceEntityType.getPkValue()),
                    new QFilter("enable", "=", "1")});
        }
        // Visibility is set in both directions, so the panel also hides when nothing matches.
        this.getView().setVisible(exist,"notifyflexpanel");
    }

    private boolean numberExists() {
        String number = (String) this.getModel().getValue("number");
        // True if another record, excluded by primary key, already has this number.
        return TmcDataServiceHelper.exists("fbd_attachmenttype",
                new QFilter[] { new QFilter("number", "=", number),
                        new QFilter("id", "!=", this.getModel().getDataEntity().getPkValue()) });
    }


    //打开条件
    public void openExpressionForm(String clickKey, String fieldSign, String callbackId) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The entity's number, not its key, identifies the source bill for the field tree and the
        // modal.
        String sourceBillId = Optional.ofNullable(dataEntity.getDynamicObject("billentity"))
                .map(o -> o.getString("number")).orElse(null);
        if (EmptyUtil.isEmpty(sourceBillId)) {
            getView().showErrorNotification(ResManager.loadKDString("请选择单据名称。", "AttachmentTypeEdit_0", FORM_PLUGIN_MODULE));
            return;
        }

        String conditionJson;
        if (StringUtils.equals(clickKey, "atcondition")) {
            // Entry conditions are read from the row that currently has focus, so each row keeps
            // its own condition.
            int index = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject rowEntity = this.getModel().getEntryRowEntity("entryentity", index);
            conditionJson = rowEntity.getString(fieldSign);
        } else if(StringUtils.equals(clickKey, "condition")) {
            conditionJson = dataEntity.getString(fieldSign);
        }
        else{
            return;
        }



        // Builds the source bill's field tree for condition expressions, keyed by the same field
        // sign.
        String fieldNode = ExpressionFromHelper.getSourceBillFieldNode(sourceBillId, fieldSign,
                ExpressionType.Condition, false, null, this);// 获取字段树

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fbd_apply_condition");
        showParameter.getCustomParams().put("formula", conditionJson);// 条件描述
        showParameter.getCustomParams().put("entitynumber", sourceBillId);// 实体标识
        showParameter.getCustomParams().put("treenodes", fieldNode);// 字段树
        // Passed as the string "true" to limit the selectable fields to the bill header.
        showParameter.getCustomParams().put("onlyheadfield", Boolean.TRUE.toString());// 取值范围：仅单据头
        // The callback id comes back as the action id in closedCallBack when the modal closes.
        showParameter.setCloseCallBack(new CloseCallBack(this, callbackId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(showParameter);
    }

}
