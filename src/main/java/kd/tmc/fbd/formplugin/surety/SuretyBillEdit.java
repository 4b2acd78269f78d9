/*
 * Edit-form plugin for the surety deposit bill. It filters the F7 pickers, opens selection lists
 * for the payee bank account, the bank name and the debt bills, and writes the chosen data back
 * into header fields and the "entry" debt rows. Each selection list is opened with a CloseCallBack
 * whose id is one of the string constants, and closedCallBack routes the returned rows by that id.
 * Field changes drive chains of recalculation: interest date and term give the expiry date, the
 * expiry date gives the term, and the must-input rules for rate fields follow. Many writes use
 * TmcViewInputHelper variants that skip change events, so these chains do not loop. Debt rows are
 * filled from per-type value maps built by the handle* methods and written while the model is in
 * init mode.
 */
package kd.tmc.fbd.formplugin.surety;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.ConfirmStatusEnum;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbd.common.enums.LoanContractStatusEnum;
import kd.tmc.fbd.common.enums.PartyTypeEnum;
import kd.tmc.fbd.common.enums.RateAdjustStyleEnum;
import kd.tmc.fbd.common.enums.RevenueWayEnum;
import kd.tmc.fbd.common.helper.SuretyBillHelper;
import kd.tmc.fbd.common.helper.SuretyHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillSourceEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.OppUnitTypeEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.helper.ListConstructorHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcQueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 保证金存入单编辑插件
 */
public class SuretyBillEdit extends AbstractBillPlugIn implements BeforeF7SelectListener, HyperLinkClickListener {
    /**
     * Used to log the filters built for the credit-limit picker and the debt-bill list.
     */
    private static Log logger = LogFactory.getLog(SuretyBillEdit.class);

    /**
     * Action ids passed to CloseCallBack when a list is opened; closedCallBack switches on the
     * same strings, so each pair must stay identical.
     */
    private static final String SELECT_PAYEEACCTNO_CLOSECALLBACK = "select_payeeacctno_closecallback";
    private static final String SELECTBILLNO_CLOSECALLBACK = "selectBillNo_closeCallBack";
    private static final String SELECT_PAYEEBANKNAME_CLOSECALLBACK = "select_payeebankname_closecallback";
    /**
     * Property list for loading a supplier or customer together with its bank entry rows;
     * setDefaultAcctBankVal reads bankaccount and bank from it.
     */
    private static final String BANK_INFO_PROP = "id,entry_bank,entry_bank.bankaccount,entry_bank.bank";
    /**
     * Debt bill types with a special lock for hand-sourced rows: the row's suretyamount cell is
     * locked, and while any such row exists the row toolbar buttons and currency are disabled (see
     * setEntrySuretyAmtEnable).
     */
    private static List<String> UNEDIT_DEBIT_AMT_BILL_LIST = new ArrayList<>(2);

    static {
        UNEDIT_DEBIT_AMT_BILL_LIST.add("cdm_payablebill_ap_manual");
        UNEDIT_DEBIT_AMT_BILL_LIST.add("cdm_payablebill");
        UNEDIT_DEBIT_AMT_BILL_LIST.add("lc_lettercredit");

    }

    /**
     * Attaches this plugin as listener: click for the debt bill number field, F7 hooks for the
     * pickers handled in beforeF7Select, button clicks for the payee account and bank name fields,
     * and hyperlinks on both entry grids. Only the two grids are null-checked; the other controls
     * are cast and used directly, so each of those keys must exist on the form.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entry;
        EntryGrid entryCredit;
        TextEdit srcBillNo = this.getControl("debtbillno");
        srcBillNo.addClickListener(this);
        BasedataEdit settAccount = this.getControl("settleaccount");
        settAccount.addBeforeF7SelectListener(this);
        BasedataEdit currency = this.getControl("currency");
        currency.addBeforeF7SelectListener(this);
        BasedataEdit finAccount = this.getControl("finaccount");
        finAccount.addBeforeF7SelectListener(this);
        BasedataEdit prdFactory = this.getControl("productfactory");
        prdFactory.addBeforeF7SelectListener(this);
        BasedataEdit referRate = this.getControl("referencerate");
        referRate.addBeforeF7SelectListener(this);
        TextEdit payeeBankNo = this.getView().getControl("payeeacctno");
        payeeBankNo.addButtonClickListener(this);
        TextEdit payeeBankName = this.getView().getControl("payeebankname");
        payeeBankName.addButtonClickListener(this);

        entry = this.getControl("entry");
        if (entry != null) {
            entry.addHyperClickListener(this);
        }
        entryCredit = this.getControl("entry_credit");
        if (entryCredit != null) {
            entryCredit.addHyperClickListener(this);
        }
        //动态过滤投资品种
        BasedataEdit investVarieties = this.getControl("investvarieties");
        investVarieties.addBeforeF7SelectListener(this);
        //动态过滤授信额度单
        BasedataEdit creditBillId = this.getControl("creditbillid");
        creditBillId.addBeforeF7SelectListener(this);
    }

    /**
     * Routes clicks by control key: debtbillno opens the debt bill list, payeeacctno the bank
     * account list for the chosen institution, and payeebankname the bank list. Other keys get
     * only the base handling.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "debtbillno":
                this.showBillF7();
                break;
            case "payeeacctno":
                this.dealAndShowBankInfo();
                break;
            case "payeebankname":
                this.payeeBankBaseData();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a single-select list of bd_bebank records. The chosen row's name is written into
     * payeebankname by payeeBankNameCloseCallBack.
     */
    private void payeeBankBaseData() {
        ListShowParameter showParameter = ShowFormHelper.createShowListForm("bd_bebank", false);
        // 过滤条件：启用 && C 状态
        QFilter qFilter = new QFilter("enable", "=", "1")
                .and("status", "=", "C");
        showParameter.getListFilterParameter().getQFilters().add(qFilter);
        showParameter.setCloseCallBack(new CloseCallBack(this, SELECT_PAYEEBANKNAME_CLOSECALLBACK));
        this.getView().showForm(showParameter);
    }


    /**
     * 设置默认账号和银行:机构是供应商或客户则取默认数据
     * 缺省下会取银行账号默认值
     */
    private void setDefaultAcctBankVal() {
        // Only supplier and customer institutions get defaults. The unit is reloaded with a filter
        // requiring a default bank row; if a record comes back, the first row of its entry_bank
        // collection supplies the account number and the bank name (null when no bank is set). Any
        // other institution type, or no match, leaves the payee fields as they are.
        DynamicObject oppUnit = (DynamicObject) this.getModel().getValue("finorginfo");
        if (EmptyUtil.isNoEmpty(oppUnit)) {
            String oppUnitEntityType = oppUnit.getDataEntityType().getName();
            if (OppUnitTypeEnum.SUPPLIER.getValue().equals(oppUnitEntityType) ||
                    OppUnitTypeEnum.CUSTOMER.getValue().equals(oppUnitEntityType)) {
                QFilter qFilter = new QFilter("id", "=", oppUnit.getPkValue());
                qFilter.and("entry_bank.isdefault_bank", "=", "1");
                DynamicObject entryBankDO = TmcDataServiceHelper.loadSingle(oppUnitEntityType, BANK_INFO_PROP, qFilter.toArray());
                if (EmptyUtil.isNoEmpty(entryBankDO)) {
                    DynamicObjectCollection entries = entryBankDO.getDynamicObjectCollection("entry_bank");
                    DynamicObject entry = entries.get(0);
                    this.getModel().setValue("payeeacctno", entry.getString("bankaccount"));
                    this.getModel().setValue("payeebankname", EmptyUtil.isEmpty(entry.getDynamicObject("bank")) ? null : entry.getDynamicObject("bank").get("name"));
                }
            }
        }
    }

    /**
     * 清空收款单位信息
     */
    private void clearOppInfo(String... fields) {
        // Each field is set to null without raising property-change events, so clearing finorginfo
        // or currency here does not run their propertyChanged branches.
        for (String field : fields) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), field, null);
        }
    }

    private void dealAndShowBankInfo() {
        // Picks which bank account list to open for payeeacctno from the institution type and the
        // institution in finorginfo. For financial-institution and other types the account is
        // typed directly, so no list opens.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String investOrgType = dataEntity.getString("investorgtype");
        // 机构类型是金融机构或其他,则直接在输入框内录入
        if (OppUnitTypeEnum.FINORGINFO.getValue().equals(investOrgType) || OppUnitTypeEnum.OTHER.getValue().equals(investOrgType)) {
            return;
        } else {
            // Nothing opens when finorginfo is empty. A supplier or customer linked to an internal
            // organisation lists that organisation's bd_accountbanks accounts. Without such a
            // link, the unit's own bank entries are listed, and a tip stops the flow when it has
            // none. A bos_org unit always lists its bd_accountbanks accounts.
            DynamicObject oppUnit = dataEntity.getDynamicObject("finorginfo");
            if (EmptyUtil.isNoEmpty(oppUnit)) {
                String oppUnitEntityType = oppUnit.getDataEntityType().getName();
                Object oppUnitId = oppUnit.getPkValue();
                Object innerOrgId = null;
                if (StringUtils.equals(oppUnitEntityType, "bd_supplier") || StringUtils.equals(oppUnitEntityType, "bd_customer")) {
                    DynamicObject innerOrg = TmcBusinessBaseHelper.getInternalOrg(oppUnit);
                    if (EmptyUtil.isEmpty(innerOrg)) {
                        QFilter qFilter = new QFilter("id", "=", oppUnitId);
                        DynamicObject entryBankDO = TmcDataServiceHelper.loadSingle(oppUnitEntityType, "entry_bank", qFilter.toArray());
                        if (EmptyUtil.isEmpty(entryBankDO.getDynamicObjectCollection("entry_bank"))) {
                            this.getView().showTipNotification(ResManager.loadKDString("请维护对应客商的银行信息。", "SuretyBillEdit_14", "tmc-fbd-formplugin"));
                            return;
                        }
                    } else {
                        innerOrgId = innerOrg.getPkValue();
                    }
                }

                // The list parameter starts bare and is replaced by the ListConstructorHelper
                // parameter matching the unit type. The callback id set below makes
                // payeeAcctNoCloseCallBack handle the selection.
                ListShowParameter lsp = new ListShowParameter();
                switch (oppUnitEntityType) {
                    case "bd_supplier":
                        if (EmptyUtil.isNoEmpty(innerOrgId)) {
                            lsp = ListConstructorHelper.getAccountbanksInfoShowParameter(innerOrgId);
                        } else {
                            lsp = ListConstructorHelper.getSupplierBankInfoShowParameter(oppUnitId);
                        }
                        break;
                    case "bd_customer":
                        if (EmptyUtil.isNoEmpty(innerOrgId)) {
                            lsp = ListConstructorHelper.getAccountbanksInfoShowParameter(innerOrgId);
                        } else {
                            lsp = ListConstructorHelper.getCustomerBankInfoShowParameter(oppUnitId);
                        }
                        break;
                    case "bos_org":
                        lsp = ListConstructorHelper.getAccountbanksInfoShowParameter(oppUnitId);
                        break;
                    default:
                        break;
                }
                CloseCallBack closeCallBack = new CloseCallBack(this, SELECT_PAYEEACCTNO_CLOSECALLBACK);
                lsp.setCloseCallBack(closeCallBack);
                this.getView().showForm(lsp);
            }
        }
    }

    /**
     * The selected row is read the way the list opened by dealAndShowBankInfo requires. For a
     * supplier or customer without an internal organisation, the row's entry key identifies one of
     * that unit's bank entries. Otherwise the row's primary key is a bd_accountbanks id. The
     * internal-organisation lookup is repeated here because it decides which kind of list was
     * shown.
     */
    private void payeeAcctNoCloseCallBack(ListSelectedRow row) {
        Object entryKey = row.getEntryPrimaryKeyValue();
        DynamicObject oppUnit = this.getModel().getDataEntity().getDynamicObject("finorginfo");
        // 当前机构实体类型
        String entityName = oppUnit.getDataEntityType().getName();
        DynamicObject innerOrg = null;
        if ("bd_supplier".equals(entityName)||"bd_customer".equals(entityName)) {
            innerOrg = TmcBusinessBaseHelper.getInternalOrg(oppUnit);
        }
        if ((StringUtils.equals(entityName, "bd_supplier") || StringUtils.equals(entityName, "bd_customer")) && innerOrg==null) {
            // 基础资料获取银行信息
            DynamicObject oppUnitDetail = TmcDataServiceHelper.loadSingle(oppUnit.getDataEntityType().getName(),
                    "id,bankaccount,bank", new QFilter[]{new QFilter("entry_bank.id", "=", entryKey)});
            // The unit is reloaded by a filter on the selected entry id; when no record comes
            // back, nothing is written.
            if (EmptyUtil.isEmpty(oppUnitDetail)) {
                return;
            }
            DynamicObjectCollection entryBank = oppUnitDetail.getDynamicObjectCollection("entry_bank");
            // Walks the bank entries until one carries the selected entry key. If none matches,
            // the method returns without touching the payee fields.
            Iterator<DynamicObject> iterator = entryBank.iterator();
            DynamicObject entry;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                entry = iterator.next();
            } while (!entry.getPkValue().equals(entryKey));
            this.getModel().setValue("payeeacctno", entry.getString("bankaccount"));
            this.getModel().setValue("payeebankname", EmptyUtil.isEmpty(entry.getDynamicObject("bank")) ? null : entry.getDynamicObject("bank").get("name"));
        } else if ("bos_org".equals(entityName)||EmptyUtil.isNoEmpty(innerOrg)) {
            // Loads the selected bank account record. The account number comes from
            // bankaccountnumber, and the bank name is written only when a bank is set, so an
            // earlier payeebankname otherwise stays.
            DynamicObject accountBanksDO = TmcDataServiceHelper.loadSingle("bd_accountbanks", "id,bank,bankaccountnumber",
                    new QFilter("id", "=", row.getPrimaryKeyValue()).toArray());
            if (EmptyUtil.isEmpty(accountBanksDO)) {
                return;
            }
            this.getModel().setValue("payeeacctno", accountBanksDO.getString("bankaccountnumber"));
            DynamicObject bankDO = accountBanksDO.getDynamicObject("bank");
            if (!EmptyUtil.isEmpty(bankDO)) {
                this.getModel().setValue("payeebankname", bankDO.get("name"));
            }
        }
    }

    /**
     * The bd_bebank row's display name becomes the payee bank name as typed text.
     */
    private void payeeBankNameCloseCallBack(ListSelectedRow row) {
        this.getModel().setValue("payeebankname", row.getName());
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        // Empty values skip the checks, so clearing expiredate or term always posts. A term that
        // fails TermHelper.isRightFormat is rejected, and the view is refreshed to show the
        // previous value.
        Control source = (Control) e.getSource();
        String fieldName = source.getKey();
        Object value = e.getValue();
        if (EmptyUtil.isEmpty(value)) {
            return;
        }
        switch (fieldName) {
            case "expiredate":
                this.validateExpireDate(e, value, fieldName);
                break;
            case "term":
                boolean rightFormat = TermHelper.isRightFormat(this.getModel(), this.getView(), value.toString());
                if (!rightFormat) {
                    e.setCancel(true);
                    this.getView().updateView(fieldName);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        // Closing a list without a selection changes nothing.
        if (EmptyUtil.isEmpty(returnData)) {
            return;
        }
        // The payee account and bank name lists use only the first selected row; the debt bill
        // list can return several rows, and all are passed on.
        ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
        switch (actionId) {
            case SELECTBILLNO_CLOSECALLBACK:
                this.selectBillNoCloseCallBack(selectedRows);
                break;
            case SELECT_PAYEEACCTNO_CLOSECALLBACK:
                this.payeeAcctNoCloseCallBack(selectedRows.get(0));
                break;
            case SELECT_PAYEEBANKNAME_CLOSECALLBACK:
                this.payeeBankNameCloseCallBack(selectedRows.get(0));
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Sends each F7 picker to its filter method by property name. Each method may cancel the
        // picker with a tip when a field it depends on is empty.
        String fieldName = evt.getProperty().getName();
        switch (fieldName) {
            case "finaccount":
                this.finAccountF7Filter(evt);
                break;
            case "settleaccount":
                this.setSettAccountF7Filter(evt);
                break;
            case "productfactory":
                this.setPrdFactoryF7Filter(evt);
                break;
            case "currency":
                this.currencyF7Filter(evt);
                break;
            case "referencerate":
                this.rateF7Filter(evt);
                break;
            case "investvarieties":
                this.investVarietiesF7Filter(evt);
                break;
            case "creditbillid":
                this.creditBillIdF7Filter(evt);
                break;
            default:
                break;
        }
    }


    /**
     * The reference rate picker needs a currency and shows only rates of that currency. When the
     * interest date is set, it is passed to the list as the custom parameter PARAM_BIZDATEVAL in
     * yyyy-MM-dd form. This method sets the list's filter object instead of appending to its
     * QFilters list as the other picker filters do.
     */
    private void rateF7Filter(BeforeF7SelectEvent evt) {
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        if (EmptyUtil.isEmpty(currency)) {
            evt.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请先选择币种。", "SuretyBillEdit_01", "tmc-fbd-formplugin"));
            return;
        }
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        QFilter currQFilter = new QFilter("currency", "=", currency.getPkValue());
        Date bizDate = (Date) this.getModel().getValue("intdate");

        if (EmptyUtil.isNoEmpty(bizDate)) {
            sp.setCustomParam("PARAM_BIZDATEVAL", DateUtils.formatString(bizDate, "yyyy-MM-dd"));
        }
        sp.getListFilterParameter().setFilter(currQFilter);
    }

    private void investVarietiesF7Filter(BeforeF7SelectEvent evt) {
        //根据授信分录和债务分录是否有数据过滤保证金品种
        DynamicObjectCollection creditEntry = this.getModel().getEntryEntity("entry_credit");
        DynamicObjectCollection debitEntry = this.getModel().getEntryEntity("entry");
        // The filter depends on which entry has rows: credit rows allow only limit-surety
        // varieties, and debt rows only non-limit ones. When both have rows, the debt check runs
        // last and wins. With neither, the picker is left unfiltered.
        QFilter filter = null;
        if (EmptyUtil.isNoEmpty(creditEntry)) {
            filter = new QFilter("islimitsurety", "=", true);
        }
        if (EmptyUtil.isNoEmpty(debitEntry)) {
            filter = new QFilter("islimitsurety", "=", false);
        }

        if (EmptyUtil.isNoEmpty(filter)) {
            ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(filter);
        }
    }

    private void creditBillIdF7Filter(BeforeF7SelectEvent evt) {
        // The credit limit picker requires org, and a surety variety flagged islimitsurety;
        // otherwise it is cancelled with a tip. The existing filters are logged before the org
        // filter is added, and the custom parameter selectF7=surety is passed to the list.
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (EmptyUtil.isEmpty(org)) {
            this.getView().showTipNotification(ResManager.loadKDString("存款组织不能为空。", "SuretyBillEdit_2", "tmc-fbd-formplugin"));
            evt.setCancel(true);
            return;
        }
        DynamicObject investVar = (DynamicObject) this.getModel().getValue("investvarieties");
        if (EmptyUtil.isEmpty(investVar)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择“保证金品种”。", "SuretyBillEdit_4", "tmc-fbd-formplugin"));
            evt.setCancel(true);
            return;
        }
        Boolean islimitsurety = investVar.getBoolean("islimitsurety");
        if (!islimitsurety) {
            this.getView().showTipNotification(ResManager.loadKDString("非额度保证金不能选择授信单。", "SuretyBillEdit_15", "tmc-fbd-formplugin"));
            evt.setCancel(true);
            return;
        }
        QFilter creditFilter = new QFilter("org", "=", org.getPkValue());
        logger.info("授信额度单的过滤条件是:" + ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().toString());
        evt.getFormShowParameter().setCustomParam("selectF7", "surety");
        ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(creditFilter);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Reads the new value and row index from the first change in the set, then applies the
        // rule for that field. Some branches call setValue on other fields, which raises their own
        // change events and runs further branches. For example, productfactory sets interesttype,
        // which then runs setMustInputByInterestType.
        String fieldName = e.getProperty().getName();
        Object newVal = e.getChangeSet()[0].getNewValue();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        switch (fieldName) {
            case "intdate":
            case "term":
                // Expiry date is derived from intdate plus term. calExpireDate writes it without a
                // change event, so the expiredate branch and calTerm do not run back.
                this.calExpireDate();
                break;
            case "expiredate":
                // When the expiry date is edited directly, the term is derived back and the rate
                // must-input rules are refreshed, because they depend on whether expiredate is
                // set.
                this.calTerm();
                String intType = (String) this.getModel().getValue("interesttype");
                String revenueWay = (String) this.getModel().getValue("revenueway");
                this.setInterestRateMustInput(intType, revenueWay);
                break;
            case "investvarieties":
                //切换投资品种的时候，前面选择的理财产品就不对了，所以清掉
                this.getModel().setValue("productfactory", null);
                SuretyHelper.showEntry(this.getView(), this.getModel());
                break;
            case "productfactory":
                // Copies the product's basis and ratetype into the header. Nothing happens when
                // the product was cleared, as it is when investvarieties changes.
                Optional.ofNullable((DynamicObject) this.getModel().getValue("productfactory")).ifPresent(factory -> {
                    this.getModel().setValue("basis", factory.getString("basis"));
                    this.getModel().setValue("interesttype", factory.getString("ratetype"));
                });
                break;
            case "interesttype":
                this.setMustInputByInterestType();
                break;
            case "revenueway":
                this.setMustInputByRevenueWay();
                break;
            case "amount":
                // The surplus amount follows the deposit amount on every change of amount.
                this.getModel().setValue("surplusamount", newVal);
                break;
            case "settleaccount":
                // A chosen settlement account forces its default currency, and currency stays
                // editable only for a multi-currency account. Clearing the account clears the
                // currency and unlocks it.
                Object settleAccount = this.getModel().getValue("settleaccount");
                if (EmptyUtil.isNoEmpty(settleAccount)) {
                    DynamicObject account = (DynamicObject) settleAccount;
                    this.getModel().setValue("currency", account.getDynamicObject("defaultcurrency").getPkValue());
                    this.getView().setEnable(account.getBoolean("ismulcurrency"), "currency");
                } else {
                    this.getModel().setValue("currency", null);
                    this.getView().setEnable(true, "currency");
                }
                break;
            case "finorginfo":
                // 清空收款单位银行信息和金融机构其他
                this.clearOppInfo("payeeacctno", "payeebankname", "settleaccount", "currency");
                this.getView().setEnable(true, "currency");
                this.setDefaultAcctBankVal();
                // 设置完成同时，金融机构其他=机构具体信息
                this.setFinOther();
                break;
            case "investorgtype":
                // 切换金融机构之后。刷新金融机构其他和收款单位银行信息。
                this.clearOppInfo("payeeacctno", "payeebankname", "settleaccount", "finorginfo", "finorgother");
                // 根据机构类型设置机构具体信息是否必填
                this.setInvestOrgMustInput();
                break;
            case "debttype":
                // A new debt type makes the row's bill and its copied values meaningless, so they
                // are cleared without events. suretyamount stays editable except on letter of
                // credit rows.
                TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(), rowIndex,
                        "debtbillno", "debtbillid", "counterparty",
                        "debtcurrency", "debtamt", "suretyamount",
                        "bizno", "debtstartdate", "debtenddate",
                        "credit", "creditcurrency", "creditamount",
                        "suretystatus");
                this.getView().setEnable(!"lc_lettercredit".equals(newVal), rowIndex, "suretyamount");
                break;
            case "debtbillno":
                if (EmptyUtil.isEmpty(newVal)) {
                    // An emptied bill number clears the same derived fields as a type change, but
                    // keeps debttype.
                    TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(), rowIndex,
                            "debtbillid", "counterparty",
                            "debtcurrency", "debtamt", "suretyamount",
                            "bizno", "debtstartdate", "debtenddate",
                            "credit", "creditcurrency", "creditamount",
                            "suretystatus");
                }
                break;
            // 币种变化时，清空所有信用证类型分录的债务单据号
            case "currency":
                // showBillF7 filters letter of credit bills by surety currency, so a currency
                // change invalidates them. Clearing debtbillno through setValue, not a helper that
                // skips events, runs the debtbillno branch, which clears the rest of each such
                // row.
                int rowCount = this.getModel().getEntryRowCount("entry");
                for (int i = 0; i < rowCount; i++) {
                    if ("lc_lettercredit".equals(this.getModel().getValue("debttype", i))) {
                        this.getModel().setValue("debtbillno", null, i);
                        continue;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void setInvestOrgMustInput() {
        // finorginfo is required for every institution type except fbd_other. With no type chosen,
        // the existing rule is left unchanged.
        Object investOrg = this.getModel().getValue("investorgtype");
        if (EmptyUtil.isEmpty(investOrg)) {
            return;
        }
        if (StringUtils.equals((String) investOrg, PartyTypeEnum.fbd_other.getValue())) {
            // 机构类型是其他时，机构具体信息非必填
            TmcViewInputHelper.registerMustInput(this.getView(), false, "finorginfo");
        } else {
            TmcViewInputHelper.registerMustInput(this.getView(), true, "finorginfo");
        }
    }

    private void setFinOther() {
        // Copies the institution's name into finorgother, or null when none is chosen, without
        // marking the model as changed.
        DynamicObject finOrgInfo = (DynamicObject) this.getModel().getValue("finorginfo");
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "finorgother", EmptyUtil.isNoEmpty(finOrgInfo) ? finOrgInfo.getString("name") : null);
    }

    private void selectBillNoCloseCallBack(ListSelectedRowCollection selectedRows) {
        // The debt list returns bill primary keys as Long. They are loaded through the entity that
        // ProductTypeEnum gives for the current row's debttype, so every selected bill is treated
        // as that type.
        Object[] selectIds = selectedRows.stream().map(row -> (Long) row.getPrimaryKeyValue()).toArray();
        if (EmptyUtil.isEmpty(selectIds)) {
            return;
        }
        //当前分录行的债务单据类型
        int currRowIdx = this.getModel().getEntryCurrentRowIndex("entry");
        DynamicObject entry = this.getModel().getEntryRowEntity("entry", currRowIdx);
        String entityName = entry.getString("debttype");
        ProductTypeEnum enumByFormId = ProductTypeEnum.getEnumByFormId(entityName);
        DynamicObject[] bizBills = TmcDataServiceHelper.load(selectIds, EntityMetadataCache.getDataEntityType(enumByFormId.getEntity()));
        // 分录信息来自两部分，第一部分是债务业务单，第二部分是授信使用单
        List<Map<String, Object>> paraLists = new ArrayList<>(bizBills.length);
        // Each bill becomes one value map holding the type-specific values plus its number, id and
        // surety status. These are the keys batchFillEntry and setCurrRowEntry read.
        for (DynamicObject bizBill : bizBills) {
            Map<String, Object> entryValParas = getEntryValParas(bizBill, entityName);
            entryValParas.put("billno", bizBill.getString("billno"));
            entryValParas.put("id", bizBill.getLong("id"));
            entryValParas.put("suretystatus", SuretyBillHelper.getActDebtBizStatus(bizBill, entityName));
            paraLists.add(entryValParas);
        }
        // Credit uses are fetched in one query for the bills whose map carries a credit limit:
        // only audited, unreleased uses whose source bill is one of those bills.
        Set<Long> creditBizIds = paraLists.stream().filter(para -> EmptyUtil.isNoEmpty(para.get("credit"))).map(para -> (Long) para.get("id")).collect(Collectors.toSet());
        QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()).and("sourcebillid", "in", creditBizIds).and("isrelease", "=", "0");
        DynamicObjectCollection creditUses = TmcQueryServiceHelper.query("cfm_credituse", "sourcebillid,currency,realamt", new QFilter[]{qFilter});
        // The map is keyed by source bill id. When one bill has several credit uses, the later one
        // in the query result replaces the earlier.
        Map<Long, DynamicObject> creditMap = creditUses.stream().collect(Collectors.toMap(use -> use.getLong("sourcebillid"), Function.identity(), (k1, k2) -> k2));
        // The first map goes into the row the user picked from, and the remaining maps become new
        // rows after it.
        batchFillEntry(paraLists, creditMap, entityName, currRowIdx);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs event) {
        super.beforeDoOperation(event);
        AbstractOperate operate = (AbstractOperate) event.getSource();
        // The newcreditentry operation is cancelled with a tip when entry_credit already holds
        // rows, so the bill keeps at most one credit row.
        if (StringUtils.equals("newcreditentry", operate.getOperateKey())) {
            if (EmptyUtil.isNoEmpty(this.getModel().getEntryEntity("entry_credit").size())) {
                this.getView().showTipNotification(ResManager.loadKDString("一笔保证金存入单只能关联一笔未关闭的授信额度单。", "SuretyBillEdit_16", "tmc-fbd-formplugin"));
                event.setCancel(true);
            }
        }
    }

    private void fillDebtEntryInfo(DynamicObject bizBill, String entityName, int currRow) {
        // Fills one existing row from one bill, as used after import. The row index given here is
        // the row that setCurrRowEntry writes.
        Map<String, Object> paras = this.getEntryValParas(bizBill, entityName);
        this.fillInfo(bizBill, paras, currRow, entityName);
    }

    /**
     * 各个版本业务单之间结构不相同，不适合创建映射关系。
     */
    private Map<String, Object> getEntryValParas(DynamicObject bizBill, String entityName) {
        // Every map starts with the same keys, so the row writers get placeholders for anything a
        // handler leaves unset: a blank business number, 0 for counterparty and currency, zero
        // debt amount and no dates. suretyamount has no default; only the letter of credit and
        // payable bill handlers set it. Types not matched below keep only these defaults.
        Map<String, Object> paras = new HashMap<>(16);
        // 预设默认值
        paras.put("bizInfoNo", " ");
        paras.put("counterParty", 0);
        paras.put("debtCurrency", 0);
        paras.put("debtAmt", BigDecimal.ZERO);
        paras.put("startdate", null);
        paras.put("enddate", null);
        if (DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(entityName)) {
            //信用证
            this.handleLcLetterCredit(bizBill, paras);
        } else if (DebtBillTypeEnum.CDM_PAYABLEBILL.getValue().equals(entityName)) {
            //应付票据
            this.handleCdmPayableBill(bizBill, paras);
        } else if (DebtBillTypeEnum.CDM_PAYABLEBILL_AP_MANUAL.getValue().equals(entityName)) {
            //手工应付票据
            this.handleCdmPayableBillApManual(bizBill, paras);
        } else if (DebtBillTypeEnum.GM_LETTEROFGUARANTEE.getValue().equals(entityName)) {
            //保函
            this.handleGmLetterOfGuarantee(bizBill, paras);
        } else if (DebtBillTypeEnum.CFM_LOANCONTRACT_BL_L.getValue().equals(entityName) || DebtBillTypeEnum.FL_LEASECONTRACTBILL.getValue().equals(entityName)) {
            //融资租赁、融资合同
            this.handleCfmFlContract(bizBill, paras);
        }
        return paras;
    }

    public void fillInfo(DynamicObject bizBill, Map<String, Object> para, int currRow, String entityName) {
        // Adds the bill's number, id and surety status. Then it looks up one audited, unreleased
        // credit use matching the bill's credit limit and number. The result is keyed by its
        // sourcebillid, and batchFillEntry looks it up by bill id. Credit currency and amount are
        // therefore filled only when those ids match; otherwise credit currency is null and credit
        // amount zero.
        para.put("billno", bizBill.getString("billno"));
        para.put("id", bizBill.getLong("id"));
        para.put("suretystatus", SuretyBillHelper.getActDebtBizStatus(bizBill, entityName));
        Map<Long, DynamicObject> creditMap = new HashMap<>(8);
        if (EmptyUtil.isNoEmpty(para.get("credit"))) {
            QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                    .and("creditlimit", "=", para.get("credit")).and("sourcebillno", "=", bizBill.getString("billno"))
                    .and("isrelease", "=", "0");
            DynamicObject creditUse = QueryServiceHelper.queryOne("cfm_credituse", "sourcebillid,currency,realamt", qFilter.toArray());
            if (EmptyUtil.isNoEmpty(creditUse)) {
                creditMap.put(creditUse.getLong("sourcebillid"), creditUse);
            }
        }
        this.batchFillEntry(new ArrayList<>(Collections.singletonList(para)), creditMap, entityName, currRow);
    }

    private void batchFillEntry(List<Map<String, Object>> paraLists, Map<Long, DynamicObject> creditMap, String entityName, int currRowIdx) {
        // An empty list does nothing. Otherwise the first map is removed from the caller's list
        // and written into the current row, so the row the user selected from is not left empty.
        // All writes run between beginInit and endInit, and the grid is refreshed once at the end.
        if (EmptyUtil.isEmpty(paraLists)) {
            return;
        }
        // 批量设值
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        //对当前行进行赋值,防止出现空行
        Map<String, Object> paraMap = paraLists.get(0);
        paraLists.remove(0);
        setCurrRowEntry(paraMap, creditMap, currRowIdx);
        if (EmptyUtil.isEmpty(paraLists)) {
            model.endInit();
            this.getView().updateView("entry");
            return;
        }
        //对剩余行批量赋值
        TableValueSetter vs = new TableValueSetter();
        vs.addField("debttype");
        vs.addField("debtbillno");
        vs.addField("debtbillid");
        vs.addField("bizno");
        vs.addField("counterparty");
        vs.addField("debtcurrency");
        vs.addField("suretyamount");   //保证金金额
        vs.addField("debtamt");
        vs.addField("debtstartdate");
        vs.addField("debtenddate");
        vs.addField("credit");
        vs.addField("creditcurrency");
        vs.addField("creditamount");
        vs.addField("suretystatus");
        for (Map<String, Object> para : paraLists) {
            // para id holds a Long from getLong, matching the Long keys of creditMap. Rows without
            // a credit use get a null credit currency and a zero credit amount.
            DynamicObject creditUse = creditMap.get(para.get("id"));
            vs.addRow(new Object[]{entityName, para.get("billno"), para.get("id"),
                    para.get("bizInfoNo"), para.get("counterParty"), para.get("debtCurrency"),
                    para.get("suretyamount"), para.get("debtAmt"), para.get("startdate"), para.get("enddate"),
                    para.get("credit"), creditUse != null ? creditUse.getLong("currency") : null,
                    creditUse != null ? creditUse.getBigDecimal("realamt") : BigDecimal.ZERO,
                    para.get("suretystatus")});
        }
        model.batchCreateNewEntryRow("entry", vs);
        model.endInit();
        this.getView().updateView("entry");
    }


    /**
     * 对当前行进行赋值,防止出现空行
     */
    private void setCurrRowEntry(Map<String, Object> paraMap, Map<Long, DynamicObject> creditMap, int currRowIdx) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Writes each derived value into the given row by index. debttype is not written because
        // the row already carries the type used to load the bill.
        DynamicObject creditUse = creditMap.get(paraMap.get("id"));
        model.setValue("debtbillno", paraMap.get("billno"), currRowIdx);
        model.setValue("debtbillid", paraMap.get("id"), currRowIdx);
        model.setValue("bizno", paraMap.get("bizInfoNo"), currRowIdx);
        model.setValue("counterparty", paraMap.get("counterParty"), currRowIdx);
        model.setValue("debtcurrency", paraMap.get("debtCurrency"), currRowIdx);
        model.setValue("suretyamount", paraMap.get("suretyamount"), currRowIdx);
        model.setValue("debtamt", paraMap.get("debtAmt"), currRowIdx);
        model.setValue("debtstartdate", paraMap.get("startdate"), currRowIdx);
        model.setValue("debtenddate", paraMap.get("enddate"), currRowIdx);
        model.setValue("credit", paraMap.get("credit"), currRowIdx);
        model.setValue("creditcurrency", creditUse != null ? creditUse.getLong("currency") : null, currRowIdx);
        model.setValue("creditamount", creditUse != null ? creditUse.getBigDecimal("realamt") : BigDecimal.ZERO, currRowIdx);
        model.setValue("suretystatus", paraMap.get("suretystatus"), currRowIdx);
    }

    public void handleLcLetterCredit(DynamicObject bizBill, Map<String, Object> para) {
        // Debt amount for a letter of credit includes its upper tolerance. amountscaleupper is
        // divided by Constants.ONE_HUNDRED, rounded half-up to the currency's amount precision,
        // added to one, and multiplied by amount. For amount 1000 and a divided scale of 0.10, the
        // debt amount is 1000 × 1.10 = 1100. Counterparty is the bank when set, and credit is 0
        // when no credit limit is linked.
        para.put("bizInfoNo", bizBill.getString("creditno"));
        DynamicObject bank = bizBill.getDynamicObject("bank");
        if (EmptyUtil.isNoEmpty(bank)) {
            para.put("counterParty", bank.getLong("id"));
        }
        DynamicObject currency = bizBill.getDynamicObject("currency");
        para.put("debtCurrency", currency.getLong("id"));

        para.put("debtAmt", bizBill.getBigDecimal("amount").multiply(
                BigDecimal.ONE.add(bizBill.getBigDecimal("amountscaleupper")
                        .divide(Constants.ONE_HUNDRED, currency.getInt("amtprecision"), RoundingMode.HALF_UP))));
        // 保证金金额
        para.put("suretyamount", bizBill.getBigDecimal("totalsuretymoney"));
        para.put("startdate", bizBill.getDate("bizdate"));
        para.put("enddate", bizBill.getDate("validdate"));
        DynamicObject creditLimit = bizBill.getDynamicObject("creditlimit");
        para.put("credit", EmptyUtil.isNoEmpty(creditLimit) ? creditLimit.getLong("id") : 0L);
    }

    public void handleCdmPayableBill(DynamicObject bizBill, Map<String, Object> para) {
        // Payable bills use the draft number as business number and the accepter institution as
        // counterparty. The dates run from issue to draft expiry, and suretymoney supplies the
        // surety amount.
        para.put("bizInfoNo", bizBill.getString("draftbillno"));
        DynamicObject accepterFinOrg = bizBill.getDynamicObject("accepterfinorg");
        if (EmptyUtil.isNoEmpty(accepterFinOrg)) {
            para.put("counterParty", accepterFinOrg.getLong("id"));
        }
        para.put("debtCurrency", bizBill.getDynamicObject("currency").getLong("id"));
        para.put("debtAmt", bizBill.getBigDecimal("amount"));
        para.put("suretyamount", bizBill.getBigDecimal("suretymoney"));
        para.put("startdate", bizBill.getDate("issuedate"));
        para.put("enddate", bizBill.getDate("draftbillexpiredate"));
        DynamicObject creditLimit = bizBill.getDynamicObject("creditlimit");
        para.put("credit", EmptyUtil.isNoEmpty(creditLimit) ? creditLimit.getLong("id") : 0L);
    }

    public void handleCdmPayableBillApManual(DynamicObject bizBill, Map<String, Object> para) {
        // Manual payable bills keep the blank business number default and set no surety amount.
        // Their dates span all entry rows, from the earliest issuedate to the latest
        // draftbillexpiredate.
        DynamicObject accepterFinOrg = bizBill.getDynamicObject("accepterfinorg");
        if (EmptyUtil.isNoEmpty(accepterFinOrg)) {
            para.put("counterParty", accepterFinOrg.getLong("id"));
        }
        para.put("debtCurrency", bizBill.getDynamicObject("currency").getLong("id"));
        para.put("debtAmt", bizBill.getBigDecimal("amounttotal"));
        para.put("startdate", this.getEarliestOrLatestEntryDate(bizBill, "issuedate", false));
        para.put("enddate", this.getEarliestOrLatestEntryDate(bizBill, "draftbillexpiredate", true));
        DynamicObject creditLimit = bizBill.getDynamicObject("creditlimit");
        para.put("credit", EmptyUtil.isNoEmpty(creditLimit) ? creditLimit.getLong("id") : 0L);
    }

    public void handleGmLetterOfGuarantee(DynamicObject bizBill, Map<String, Object> para) {
        // Guarantee letters use their own bill number as business number and the institution in
        // finorginfo as counterparty.
        para.put("bizInfoNo", bizBill.getString("billno"));
        DynamicObject finOrgInfo = bizBill.getDynamicObject("finorginfo");
        if (EmptyUtil.isNoEmpty(finOrgInfo)) {
            para.put("counterParty", finOrgInfo.getLong("id"));
        }
        para.put("debtCurrency", bizBill.getDynamicObject("currency").getLong("id"));
        para.put("debtAmt", bizBill.getBigDecimal("amount"));
        para.put("startdate", bizBill.getDate("startdate"));
        para.put("enddate", bizBill.getDate("expiredate"));

        DynamicObject creditLimit = bizBill.getDynamicObject("creditlimit");
        para.put("credit", EmptyUtil.isNoEmpty(creditLimit) ? creditLimit.getLong("id") : 0L);
    }

    /**
     * 处理融资租赁、融资合同
     */
    public void handleCfmFlContract(DynamicObject bizBill, Map<String, Object> para) {
        // Loan and lease contracts read the creditor directly as an id with getLong instead of
        // from a loaded object.
        para.put("bizInfoNo", bizBill.getString("contractno"));
        para.put("counterParty", bizBill.getLong("creditor"));
        para.put("debtCurrency", bizBill.getDynamicObject("currency").getLong("id"));
        para.put("debtAmt", bizBill.getBigDecimal("amount"));
        para.put("startdate", bizBill.getDate("startdate"));
        para.put("enddate", bizBill.getDate("enddate"));
        DynamicObject creditLimit = bizBill.getDynamicObject("creditlimit");
        para.put("credit", EmptyUtil.isNoEmpty(creditLimit) ? creditLimit.getLong("id") : 0L);
    }

    private Date getEarliestOrLatestEntryDate(DynamicObject bizBill, String propertyName, boolean max) {
        // No rows give null, and one row gives its date directly. With more rows, a single bubble
        // pass carries the extreme value to the end. With max, it swaps whenever the earlier date
        // is after the later: days ordered 3, 1, 2 become 1, 3, 2, then 1, 2, 3, and day 3 is
        // returned. Without max, the earliest date ends last in the same way.
        DynamicObjectCollection dynamicObjects = bizBill.getDynamicObjectCollection("entryentity");
        if (EmptyUtil.isEmpty(dynamicObjects)) {
            return null;
        } else if (dynamicObjects.size() == 1) {
            return dynamicObjects.get(0).getDate(propertyName);
        } else {
            Date[] issueDateArr = dynamicObjects.stream().map(e -> e.getDate(propertyName)).collect(Collectors.toList()).toArray(new Date[0]);
            for (int j = 0; j < issueDateArr.length - 1; j++) {
                Date first = issueDateArr[j];
                Date second = issueDateArr[j + 1];
                if (max && first.after(second) || !max && first.before(second)) {
                    issueDateArr[j] = second;
                    issueDateArr[j + 1] = first;
                }
            }
            return issueDateArr[issueDateArr.length - 1];
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // A hyperlink on the debt grid opens the referenced debt bill, and one on the credit grid
        // opens the credit limit bill. Both open in view status in a new main tab.
        String fieldName = evt.getFieldName();
        switch (fieldName) {
            case "debtbillno":
                this.openDebitLayout(evt);
                break;
            case "creditbillid":
                this.openCreditLayout(evt);
                break;
            default:
                break;
        }
    }

    private void openDebitLayout(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        // Clicks without a row give a negative index and are ignored. The form to open comes from
        // the row's debttype and the bill id from debtbillid; without an id, a tip is shown
        // instead.
        if (rowIndex > -1) {
            DynamicObject entry = this.getModel().getEntryRowEntity("entry", rowIndex);
            Long srcBillId = entry.getLong("debtbillid");
            if (EmptyUtil.isNoEmpty(srcBillId)) {
                BillShowParameter parameter = new BillShowParameter();
                parameter.setFormId(entry.getString("debttype"));
                parameter.setPkId(srcBillId);
                parameter.setStatus(OperationStatus.VIEW);
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(parameter);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作。", "SuretyBillEdit_1", "tmc-fbd-formplugin"));
            }
        }
    }

    private void openCreditLayout(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        if (rowIndex > -1) {
            // creditbillid is a reference, so its id is read from the referenced object and is
            // null when none is set.
            DynamicObject creditEntry = this.getModel().getEntryRowEntity("entry_credit", rowIndex);
            DynamicObject creditBill = creditEntry.getDynamicObject("creditbillid");
            Long srcBillId = creditBill == null ? null : creditBill.getLong("id");
            if (EmptyUtil.isNoEmpty(srcBillId)) {
                BillShowParameter parameter = new BillShowParameter();
                parameter.setFormId("cfm_creditlimit");
                parameter.setPkId(srcBillId);
                parameter.setStatus(OperationStatus.VIEW);
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(parameter);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作。", "SuretyBillEdit_1", "tmc-fbd-formplugin"));
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Restores view state after binding: must-input rules for the rate and revenue fields,
        // currency editability, entry visibility, locks for hand-sourced rows, and the institution
        // must-input rule. These steps can write field values, so the model is marked unchanged at
        // the end to keep a just-opened bill from counting as edited.
        super.afterBindData(e);

        this.setMustInputByInterestType();

        this.setMustInputByRevenueWay();

        this.setCurrencyEnable();

        SuretyHelper.showEntry(this.getView(), this.getModel());

        this.setIsEnableCreditEntry();

        this.setInvestOrgMustInput();
        //设置动态受限控制
        this.setEnable();

        this.getModel().setDataChanged(false);
    }

    /**
     * 设置债务分录、授信分录及其按钮的可用性
     */
    private void setEnable() {
        // 控制保证金金额不可修改
        this.setEntrySuretyAmtEnable();
        //控制授信不可修改
        this.setEntryCreditEnable();
    }

    private void setEntryCreditEnable() {
        // Any credit row whose creditsource is HAND disables adding and deleting credit rows.
        DynamicObjectCollection creditEntries = this.getModel().getEntryEntity("entry_credit");
        boolean isCreditHandFlag = true;
        for (int i = 0; i < creditEntries.size(); i++) {
            DynamicObject creditEntry = creditEntries.get(i);
            String creditSource = creditEntry.getString("creditsource");
            if (creditSource.equals(BillSourceEnum.HAND.getValue())) {
                isCreditHandFlag = false;
            }
        }
        this.getView().setEnable(isCreditHandFlag, "bar_newcreditentry", "bar_deletelimitentry");
    }

    private void setEntrySuretyAmtEnable() {
        // For each hand-sourced row of a type in UNEDIT_DEBIT_AMT_BILL_LIST, the suretyamount cell
        // is locked. Any such row also disables the row toolbar buttons and currency for the whole
        // bill. Hand-sourced manual payable rows additionally lock debttype.
        DynamicObjectCollection debitEntries = this.getModel().getEntryEntity("entry");
        boolean isCdmHandDebitFlag = true;
        for (int i = 0; i < debitEntries.size(); i++) {
            DynamicObject debitEntry = debitEntries.get(i);
            String suretySource = debitEntry.getString("suretysource");
            String debitType = debitEntry.getString("debttype");
            if (suretySource.equals(BillSourceEnum.HAND.getValue()) && UNEDIT_DEBIT_AMT_BILL_LIST.contains(debitType)) {
                isCdmHandDebitFlag = false;
                this.getView().setEnable(false, i, "suretyamount");
            }
            //来源是HAND，单据类型是手工应付票据，则债务单据类型不可修改
            if (suretySource.equals(BillSourceEnum.HAND.getValue()) && "cdm_payablebill_ap_manual".equals(debitType)) {
                this.getView().setEnable(false, i, "debttype");
            }
        }
        this.getView().setEnable(isCdmHandDebitFlag, "bar_newentry", "bar_deleteentry", "bar_insertentry", "currency");
    }

    private void setIsEnableCreditEntry() {
        // Hand-sourced credit rows lock their creditbillid cell; rows with no source stay
        // editable.
        int creditRowCount = this.getModel().getEntryRowCount("entry_credit");
        for (int i = 0; i < creditRowCount; i++) {
            String creditSource = (String) this.getModel().getValue("creditsource", i);
            if (!EmptyUtil.isEmpty(creditSource) && StringUtils.equals(BillSourceEnum.HAND.getValue(), creditSource)) {
                this.getView().setEnable(false, i, "creditbillid");
            }
        }
    }

    @Override
    public void afterCopyData(EventObject e) {
        // Copying drops all four entries, so revenue rows, rate adjustments, debts and credits are
        // not carried into the new bill. The expiry date is recalculated from the copied interest
        // date and term.
        super.afterCopyData(e);
        //清空复制过来的分录
        this.getModel().deleteEntryData("revenue_entry");
        this.getModel().deleteEntryData("rateadjust_entry");
        this.getModel().deleteEntryData("entry");
        this.getModel().deleteEntryData("entry_credit");
        this.calExpireDate();
        //可用余额=存入金额
        if (OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
            // For a new bill the surplus is reset to the deposit amount without a change event.
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "surplusamount", this.getModel().getValue("amount"));
        }
    }

    /**
     * 债务单据选择弹窗
     */
    private void showBillF7() {
        // Opens the debt bill list for the current row's debttype; org and debttype must both be
        // set first. Only audited bills are offered, narrowed by type-specific conditions and by
        // the status rules from addStatusFilter. Bills already linked to any surety bill, or to
        // another row of this bill, are left out.
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (EmptyUtil.isEmpty(org)) {
            this.getView().showTipNotification(ResManager.loadKDString("存款组织不能为空。", "SuretyBillEdit_2", "tmc-fbd-formplugin"));
            return;
        }
        DynamicObject entry = this.getModel().getEntryRowEntity("entry", this.getModel().getEntryCurrentRowIndex("entry"));
        String formId = entry.getString("debttype");
        if (EmptyUtil.isEmpty(formId)) {
            this.getView().showTipNotification(ResManager.loadKDString("债务单据类型不能为空。", "SuretyBillEdit_3", "tmc-fbd-formplugin"));
            return;
        }
        ListShowParameter lsp = ShowFormHelper.createShowListForm(formId, true, 2);

        //设置合并栏目为false，否则会合并单元格，导致取列表数据时没有
        lsp.setCustomParam("ismergerows", Boolean.FALSE);
        // 单据状态：审核
        QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        //保函过滤
        if (DebtBillTypeEnum.GM_LETTEROFGUARANTEE.getValue().equals(formId)) {
            qFilter.and("applyorg", "=", org.getPkValue());
        } else if (DebtBillTypeEnum.CDM_PAYABLEBILL.getValue().equals(formId)) {
            qFilter.and("company", "=", org.getPkValue());
        } else if (DebtBillTypeEnum.CDM_PAYABLEBILL_AP_MANUAL.getValue().equals(formId)) {
            // The manual payable bill type gets a condition that matches no record, so its list is
            // always empty.
            qFilter.and(QFilter.of("1=2"));

        } else if (DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(formId)) {
            // 信用证，通过存款组织过滤
            qFilter.and("org", "=", org.getPkValue());
            // 保证方式需包含保证金
            qFilter.and("guarantee", "like", ("%" + GuaranteeWayEnum.ENSUAMT.getNumberValue() + "%"));
            // 保证金比例需要大于0
            qFilter.and("promisrate", ">", Constants.ZERO);
            // 保证金币种与当前币种一致
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            // When no currency is chosen, letter of credit bills of any surety currency are
            // listed.
            if (EmptyUtil.isNoEmpty(currency)) {
                qFilter.and("suretycur", "=", currency.getPkValue());
            }
            // 线下信用证
            QFilter offLineFilter = new QFilter("tradechannel", "=", "offline");
            // 线上信用证且银企处理状态为TS
            QFilter onLineFilter = new QFilter("tradechannel", "=", "online")
                    .and("bebankstatus", "=", "TS");
            // The channel condition admits offline bills, or online bills whose bank status is TS.
            qFilter.and(offLineFilter.or(onLineFilter));

        } else {
            qFilter.and("org", "=", org.getPkValue());
        }
        // Bills referenced by any saved surety bill entry of this type are excluded.
        qFilter.and(this.getRelatedSuretyFilter(formId));
        addStatusFilter(formId, qFilter);
        // 排除本单其他分录已选择的同类债务单据
        DynamicObjectCollection debitEntry = this.getModel().getEntryEntity("entry");
        // Ids already chosen in rows of the same type on this bill are collected for exclusion.
        Set<Long> selectedIds = debitEntry.stream().filter(debit -> formId.equals(debit.getString("debttype")))
                .map(debit -> debit.getLong("debtbillid"))
                .collect(Collectors.toSet());

        // 当前行已选的债务单据在列表中回显为选中
        long entrySourceBillId = entry.getLong("debtbillid");
        // The current row's own bill is removed from this exclusion and preselected, so reopening
        // the list shows the existing choice.
        if (EmptyUtil.isNoEmpty(entrySourceBillId)) {
            selectedIds.remove(entrySourceBillId);
            // 设置选中行
            lsp.setSelectedRow(entrySourceBillId);
        }
        if (EmptyUtil.isNoEmpty(selectedIds)) {
            qFilter.and("id", "not in", selectedIds);
        }
        lsp.getListFilterParameter().getQFilters().add(qFilter);
        logger.info("show的单据布局是" + formId + "过滤条件是:" + lsp.getListFilterParameter().getQFilters());
        CloseCallBack closeCallBack = new CloseCallBack(this, SELECTBILLNO_CLOSECALLBACK);
        lsp.setCloseCallBack(closeCallBack);
        this.getView().showForm(lsp);
    }

    private QFilter getRelatedSuretyFilter(String formId) {
        // Queries every fbd_suretybill entry row whose debttype equals formId. It returns a not-in
        // filter on their distinct debtbillid values.
        QFilter relateSuretyFilter = new QFilter("entry", "is not null", null)
                .and("entry.debttype", "=", formId);
        DynamicObjectCollection relatedSureties = QueryServiceHelper.query(
                "fbd_suretybill",
                "entry.debtbillid",
                new QFilter[]{relateSuretyFilter});
        List<Long> relatedSuretyIds = relatedSureties.stream().map(d -> d.getLong("entry.debtbillid")).distinct().collect(Collectors.toList());
        return new QFilter("id", "not in", relatedSuretyIds);
    }

    private void addStatusFilter(String formId, QFilter qFilter) {
        // Adds the status each debt type must have before it can be chosen. The final else covers
        // payable bills and any type not listed: it requires a registered draft with a successful
        // transaction status.
        if (DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(formId)) {
            qFilter.and("creditstatus", "=", "done_register");
        } else if (DebtBillTypeEnum.GM_LETTEROFGUARANTEE.getValue().equals(formId)) {
            qFilter.and("bizstatus", "=", "registered");
        } else if (DebtBillTypeEnum.CDM_PAYABLEBILL_AP_MANUAL.getValue().equals(formId)) {
            //手工应付票据不追加状态过滤
        } else if (DebtBillTypeEnum.CFM_LOANCONTRACT_BL_L.getValue().equals(formId)) {
            //融资合同
            qFilter.and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue())
                    .and("contractstatus", "!=", LoanContractStatusEnum.CLOSED.getValue())
                    //增加过滤条件:非结算中心
                    .and("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue())
                    .and(new QFilter("loantype", "=", "loan").or("loantype", "=", "sl"));
        }  else if (DebtBillTypeEnum.FL_LEASECONTRACTBILL.getValue().equals(formId)) {
            //融资租赁过滤条件：已确认、融资租赁、合同未关闭
            qFilter.and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue())
                   .and("loantype", "=", "finlease")
                   .and("contractstatus", "!=", LoanContractStatusEnum.CLOSED.getValue());
        } else {
            qFilter.and(new QFilter("draftbillstatus", "=", "registered"));
            qFilter.and("draftbilltranstatus", "=", "success");
        }
    }

    private void setPrdFactoryF7Filter(BeforeF7SelectEvent e) {
        // The product picker needs a surety variety and shows only products of that variety.
        DynamicObject investVar = (DynamicObject) this.getModel().getValue("investvarieties");
        if (EmptyUtil.isEmpty(investVar)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择“保证金品种”。", "SuretyBillEdit_4", "tmc-fbd-formplugin"));
            e.setCancel(true);
            return;
        }
        QFilter qFilter = new QFilter("investvarieties", "=", investVar.getPkValue());
        ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
    }

    private void setSettAccountF7Filter(BeforeF7SelectEvent e) {
        // Settlement accounts are limited to the deposit organisation's accounts, through
        // TmcAccountHelper, and to the bank in finorginfo. A missing org or institution cancels
        // the picker with a tip.
        QFilter qFilter = this.getOrgFilter(e);
        if (qFilter == null) {
            return;
        }
        DynamicObject finOrg = (DynamicObject) this.getModel().getValue("finorginfo");
        if (EmptyUtil.isEmpty(finOrg)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择“存款机构”。", "SuretyBillEdit_5", "tmc-fbd-formplugin"));
            e.setCancel(true);
            return;
        }
        qFilter.and("bank", "=", finOrg.getPkValue());
        ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
    }

    private void currencyF7Filter(BeforeF7SelectEvent e) {
        // With a settlement account chosen, currency choices are limited to the account's currency
        // multi-select values, taken from their fbasedataid ids. Without an account, the picker is
        // unfiltered.
        DynamicObject acctBank = (DynamicObject) this.getModel().getValue("settleaccount");
        if (EmptyUtil.isNoEmpty(acctBank)) {
            DynamicObjectCollection currencys = acctBank.getDynamicObjectCollection("currency");
            List<Long> currencyIds = currencys.stream().map(currencyRow -> currencyRow.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
            QFilter qFilter = new QFilter("id", "in", currencyIds);
            ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
        }
    }

    private void finAccountF7Filter(BeforeF7SelectEvent e) {
        // The financial account picker reuses the organisation account filter with nothing added.
        QFilter qFilter = this.getOrgFilter(e);
        if (qFilter == null) {
            return;
        }
        ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
    }


    private QFilter getOrgFilter(BeforeF7SelectEvent e) {
        // Returns null after cancelling the picker and showing a tip when org is empty, so callers
        // must stop on null.
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (EmptyUtil.isEmpty(org)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择“存款组织”。", "SuretyBillEdit_7", "tmc-fbd-formplugin"));
            e.setCancel(true);
            return null;
        }
        return TmcAccountHelper.getAccountBankFilterByOrg(org.getLong("id"));
    }


    private void setMustInputByInterestType() {
        // Must-input rules are refreshed first. Then the rate fields of the other interest type
        // are cleared without events: a floating type clears interestrate, and any other value
        // clears referencerate, ratesign and ratefloatpoint.
        String intType = (String) this.getModel().getValue("interesttype");
        String revenueWay = (String) this.getModel().getValue("revenueway");
        this.setInterestRateMustInput(intType, revenueWay);
        if (StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), intType)) {
            TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(), "interestrate");
        } else {
            TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(), "referencerate", "ratesign", "ratefloatpoint");
        }
    }

    private void setInterestRateMustInput(String intType, String revenueWay) {
        // These rules apply only to stage revenue. With an expiry date, interestrate is required
        // for a fixed type and referencerate for a floating one. Without an expiry date, only
        // demandrate is required. For example, stage revenue with a fixed type and an expiry date
        // makes interestrate required and the other two optional.
        Date expireDate = (Date) this.getModel().getValue("expiredate");
        TmcViewInputHelper.registerMustInput(this.getView(), StringUtils.equals(InterestTypeEnum.FIXED.getValue(), intType)
                && EmptyUtil.isNoEmpty(expireDate) && RevenueWayEnum.STAGE.getValue().equals(revenueWay), "interestrate");
        TmcViewInputHelper.registerMustInput(this.getView(), EmptyUtil.isEmpty(expireDate)
                && RevenueWayEnum.STAGE.getValue().equals(revenueWay), "demandrate");
        TmcViewInputHelper.registerMustInput(this.getView(), StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), intType)
                && EmptyUtil.isNoEmpty(expireDate) && RevenueWayEnum.STAGE.getValue().equals(revenueWay), "referencerate");
    }

    private void setMustInputByRevenueWay() {
        // Stage revenue requires plan, interest type, demand rate and basis.
        // setInterestRateMustInput then runs and overrides the demandrate rule, so demandrate
        // stays required only without an expiry date. No-revenue clears all interest fields; any
        // other way defaults rateadjuststyle to DEADLINE.
        String revenueWay = (String) this.getModel().getValue("revenueway");
        TmcViewInputHelper.registerMustInput(this.getView(), RevenueWayEnum.STAGE.getValue().equals(revenueWay), "revenueplan", "interesttype",
                "demandrate", "basis");
        String intType = (String) this.getModel().getValue("interesttype");
        this.setInterestRateMustInput(intType, revenueWay);
        if (RevenueWayEnum.NOREVENUE.getValue().equals(revenueWay)) {
            TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(), "revenueplan", "interesttype", "interestrate", "referencerate",
                    "demandrate", "ratesign", "ratefloatpoint", "basis", "rateadjuststyle");
        } else {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "rateadjuststyle", RateAdjustStyleEnum.DEADLINE.getValue());
        }
    }

    private void calExpireDate() {
        // With term or intdate empty, the expiry date is cleared through setValue, which runs the
        // expiredate branch. Otherwise the date from TermHelper is written without a change event,
        // so calTerm does not run back. For that reason the rate must-input rules are refreshed
        // here instead.
        String term = (String) this.getModel().getValue("term");
        Date intDate = (Date) this.getModel().getValue("intdate");
        if (EmptyUtil.isAnyoneEmpty(term, intDate)) {
            this.getModel().setValue("expiredate", null);
            return;
        }
        Date expireDate = TermHelper.getDateByBaseDate4ymd(term, intDate);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "expiredate", expireDate);

        String intType = (String) this.getModel().getValue("interesttype");
        String revenueWay = (String) this.getModel().getValue("revenueway");
        this.setInterestRateMustInput(intType, revenueWay);
    }

    private void calTerm() {
        // Mirrors calExpireDate. With either date missing, term is cleared via setValue; otherwise
        // the term between the two dates is written without a change event, so calExpireDate is
        // not triggered again.
        Date expireDate = (Date) this.getModel().getValue("expiredate");
        Date intDate = (Date) this.getModel().getValue("intdate");
        if (EmptyUtil.isAnyoneEmpty(intDate, expireDate)) {
            this.getModel().setValue("term", null);
            return;
        }
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term",
                TermHelper.callTermLargeEqualZore(intDate, expireDate));
    }

    private void validateExpireDate(BeforeFieldPostBackEvent e, Object value, String fieldName) {
        // The posted text is parsed as yyyy-MM-dd. An expiry date on or before the interest date
        // is rejected, so the same day is not allowed, and the view is refreshed to the old value.
        Date expireDate = DateUtils.stringToDate(value.toString(), "yyyy-MM-dd");
        Date intDate = (Date) this.getModel().getValue("intdate");
        if (EmptyUtil.isAnyoneEmpty(intDate, expireDate)) {
            return;
        }
        if (expireDate.compareTo(intDate) <= 0) {
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("到期日期必须大于保证金起息日。", "SuretyBillEdit_9", "tmc-fbd-formplugin"));
            this.getView().updateView(fieldName);
        }
    }

    private void setCurrencyEnable() {
        // In view status, currency is always locked. Otherwise it is editable when there is no
        // settlement account or the account is multi-currency.
        Boolean enable = Boolean.FALSE;
        if (!OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
            Object settleAccount = this.getModel().getValue("settleaccount");
            if (EmptyUtil.isNoEmpty(settleAccount)) {
                enable = ((DynamicObject) settleAccount).getBoolean("ismulcurrency");
            } else {
                enable = Boolean.TRUE;
            }
        }
        this.getView().setEnable(enable, "currency");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // After a successful submit, the form reloads itself through the refresh operation.
        String operateKey = args.getOperateKey();
        OperationResult opResult = args.getOperationResult();
        if ("submit".equals(operateKey) && opResult.isSuccess()) {
            this.getView().invokeOperation("refresh");
        }
    }


    @Override
    public void afterImportData(ImportDataEventArgs e) {
        // After import, the revenue rules and the term are recomputed, and the debt rows are
        // refilled from their source bills.
        super.afterImportData(e);
        this.setMustInputByRevenueWay();
        this.calTerm();
        this.setDebtInfoByImport();
    }

    /**
     * 在通过导入完成后，债务信息和业务单一样处理
     */
    private void setDebtInfoByImport() {
        // For each row with both debttype and debtbillno, the bill is loaded by number from the
        // entity ProductTypeEnum gives for the type. The row is then filled as if the bill had
        // been chosen from the list. Rows missing either value, or whose bill is not found, keep
        // their imported contents.
        DynamicObjectCollection debtEntry = this.getModel().getEntryEntity("entry");
        if (EmptyUtil.isEmpty(debtEntry)) {
            return;
        }
        for (int currRow = 0; currRow < debtEntry.size(); currRow++) {
            DynamicObject entry = this.getModel().getEntryRowEntity("entry", currRow);
            String entityName = entry.getString("debttype");
            String srcBillNo = entry.getString("debtbillno");
            if (EmptyUtil.isAnyoneEmpty(entityName, srcBillNo)) {
                continue;
            }
            ProductTypeEnum enumByFormId = ProductTypeEnum.getEnumByFormId(entityName);
            DynamicObject bizBill = TmcDataServiceHelper.loadSingle(enumByFormId.getEntity(), new QFilter[]{new QFilter("billno", "=", srcBillNo)});
            if (EmptyUtil.isEmpty(bizBill)) {
                continue;
            }
            this.fillDebtEntryInfo(bizBill, entityName, currRow);
        }
    }
}
