/*
 * Keeps a default currency and an organisation's number and name in step with other fields on the
 * form, and narrows two lookup pickers. When the multi-value excurrency field changes, its first
 * entry becomes defcurrency. When org changes, its number and name are copied onto the form.
 * Before the defcurrency picker opens, it is limited to the currencies already listed in
 * excurrency. Before the org picker opens, it is limited to the organisation ids that
 * TmcOrgDataHelper returns for the current user, app and entity. registerListener must attach this
 * plugin to both pickers, or beforeF7Select never runs for them.
 */
package kd.tmc.fbd.formplugin.excurrency;

import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class ExCurrencyEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit fieldEdit = getView().getControl("defcurrency");
        // Both pickers share this one listener, so beforeF7Select tells them apart by the property
        // name of the event.
        fieldEdit.addBeforeF7SelectListener(this);
        BasedataEdit org = getView().getControl("org");
        org.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key){
            case "excurrency":{
                DynamicObjectCollection exCurrencyCol = (DynamicObjectCollection)this.getModel().getValue("excurrency");
                if(EmptyUtil.isEmpty(exCurrencyCol)){
                    // An emptied excurrency list also clears the default, so defcurrency never
                    // points at a currency that is no longer listed.
                    this.getModel().setValue("defcurrency", null);
                }else {
                    // Every change resets the default to the first row's fbasedataid and
                    // overwrites any default picked by hand; e.g. with rows USD then EUR, the
                    // default becomes USD.
                    this.getModel().setValue("defcurrency", exCurrencyCol.get(0).get("fbasedataid"));
                }
                break;
            }

            case "org":{
                DynamicObject org = (DynamicObject)this.getModel().getValue("org");
                if(EmptyUtil.isEmpty(org)){
                    this.getModel().setValue("number", null);
                    this.getModel().setValue("name", null);
                }else {
                    this.getModel().setValue("number", org.get("number"));
                    this.getModel().setValue("name", org.get("name"));
                }
                break;
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldKey = event.getProperty().getName();

        if (StringUtils.equals(fieldKey, "defcurrency")) {
            DynamicObjectCollection exCurrencyCol = (DynamicObjectCollection)this.getModel().getValue("excurrency");
            if(EmptyUtil.isNoEmpty(exCurrencyCol)){
                // Each row holds the referenced currency under fbasedataid, and its id goes into a
                // set, so duplicate rows collapse into one id.
                Set<Object> idSet = exCurrencyCol.stream().map(e-> ((DynamicObject)e.get("fbasedataid")).getLong("id")).collect(Collectors.toSet());
                QFilter filter = new QFilter("id", "in", idSet);
                ListShowParameter listShowPara = (ListShowParameter)event.getFormShowParameter();
                // setFilter replaces any list filter already on the picker, whereas the org branch
                // below appends to the existing filters.
                listShowPara.getListFilterParameter().setFilter(filter);
            }
        }else if ("org".equals(fieldKey)) {
            //根据组织权限 再次过滤
            List<Long> orgids = TmcOrgDataHelper.getNewAuthorizedBankOrgId(
                    RequestContext.get().getCurrUserId(),
                    this.getView().getFormShowParameter().getAppId(),
                    this.getModel().getDataEntityType().getName(),
                    "47156aff000000ac");
            // The id filter is added only when the helper returns a list; a null result leaves the
            // picker with its other filters.
            if (orgids != null) {
                ListShowParameter showParameter = (ListShowParameter)event.getFormShowParameter();
                showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", orgids));
            }
        }
    }
}
