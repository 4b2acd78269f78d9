/*
 * Base for expiry warning panels: it queries bills of a subclass-named entity whose expiry date
 * falls in the range chosen by the expireday field, and lists them in the entryentity grid. When
 * new data is created and the user has permission for the current organisation, loadData queries
 * with the subclass field list and getFilter, and renderView rebuilds the grid. The refresh button
 * repeats this after click validates the custom range or day count. Subclasses supply the entity,
 * the field list, the expiry date field and an optional extra filter, and a grid hyperlink opens
 * the row's bill in view mode.
 */
package kd.tmc.fbd.formplugin.home;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;

import org.apache.commons.lang3.tuple.Pair;

public abstract class AbstractExpireWarnPlugin extends AbstractFormPlugin implements HyperLinkClickListener {
    @Override
    public void afterCreateNewData( EventObject e ) {
        super.afterCreateNewData( e );

        String appId = getView().getFormShowParameter().getAppId();
        long orgId = RequestContext.get().getOrgId();

        // 当前组织有权限时才加载数据。
        boolean hasPermission = TmcOrgDataHelper.hasPermission(
                appId,
                RequestContext.get().getCurrUserId(),
                orgId,
                this.getEntityName(),
                "47150e89000000ac" );
        // Without permission the grid stays empty and no message is shown.
        if ( hasPermission ) {
            DataSet dataSet = loadData();
            renderView( dataSet );
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener( e );
        // Registering refresh_btn is what routes the button to click; the grid hyperlink is routed
        // to hyperLinkClick.
        addClickListeners( "refresh_btn" );
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click( evt );
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        
        // 自定义日期范围的校验。
        if ( "customrange".equals( this.getModel().getValue( "expireday" ) ) ) {
            Date endDate = (Date) this.getModel().getValue( "custexpireenddate" );
            if ( endDate == null ) {
                this.getView().showTipNotification( ResManager.loadKDString("到期日期必填。", "AbstractExpireWarnPlugin_0", "tmc-fbd-formplugin") );
                return;
            }
            
            Date startDate = (Date) this.getModel().getValue( "custexpirestartdate" );
            
            // The start date is optional: without it, transDate returns a null lower bound and
            // getDateFilter applies only the end bound.
            if ( startDate != null ) {
                if ( startDate.after( endDate ) ) {
                    this.getView().showTipNotification( ResManager.loadKDString("起始日期不能大于截止日期。", "AbstractExpireWarnPlugin_3", "tmc-fbd-formplugin") );
                    return;
                }
            }
        }
        // 自定义天数的范围控制。
        if ( "customday".equals( this.getModel().getValue( "expireday" ) ) ) {
            Integer day = (Integer) this.getModel().getValue( "day" );
            // Accepts 1 through 365; e.g. 0 or 366 shows the tip and nothing is reloaded.
            if ( day == null || day <= 0 || day > 365 ) {
                this.getView().showTipNotification( ResManager.loadKDString("请填写提前预警天数，范围为1~365天", "AbstractExpireWarnPlugin_1", "tmc-fbd-formplugin") );
                return;
            }
        }

        if ( "refresh_btn".equals( key ) ) {
            DataSet dataSet = loadData();
            // renderView always returns true, so every refresh ends with the success message.
            boolean result = renderView( dataSet );
            if ( result ) {
                this.getView().showSuccessNotification( ResManager.loadKDString("刷新成功。", "AbstractExpireWarnPlugin_2", "tmc-fbd-formplugin") );
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged( e );
        String key = e.getProperty().getName();
        // 到期天数的必填控制。
        switch ( key ) {
        // Only customday makes day mandatory; customrange and every other choice clear the
        // requirement, so the first branch behaves like the else.
        case "expireday":
            if ( "customrange".equals( this.getModel().getValue( "expireday" ) ) ) {
                TmcViewInputHelper.registerMustInput( this.getView(), false, "day" );
            } else if ( "customday".equals( this.getModel().getValue( "expireday" ) ) ) {
                TmcViewInputHelper.registerMustInput( this.getView(), true, "day" );
            } else {
                TmcViewInputHelper.registerMustInput( this.getView(), false, "day" );
            }
            break;
        default:
            break;
        }
    }

    private DataSet loadData() {
        String formId = this.getView().getFormShowParameter().getFormId();

        // Uses the current form id, the subclass's entity and its comma-separated field list, and
        // the date and custom filters built by getFilter.
        return QueryServiceHelper.queryDataSet( formId//
                , this.getEntityName()//
                , this.getSelectedField()//
                , this.getFilter()
                , null );
    }

    public boolean renderView( DataSet dataSet ) {
        final AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        // 删除实体行的数据，重新绑定。
        dataModel.deleteEntryData( "entryentity" );
        final TableValueSetter vs = new TableValueSetter();

        // Columns are declared in field-list order and each row's values are read in the same
        // order, so they line up by position; e.g. "org,billno,id" gives rows of [org, billno,
        // id]. Each name must also be a field of entryentity.
        Arrays.stream( getSelectedField().split( "," ) ).forEach( field -> {
            vs.addField( field );
        } );

        // The data set is closed once its rows are read, so each load releases its query result.
        try {
            for ( final Row row : dataSet ) {
                // 按照选择的字段信息，获取值。
                final List<Object> values = Arrays.stream( getSelectedField().split( "," ) ).map( s -> {
                    return row.get(s);
                } ).collect( Collectors.toList() );
                vs.addRow( values.toArray() );
            }
        } finally {
            dataSet.close();
        }

        // 进行初始值的设定。
        dataModel.beginInit();
        dataModel.batchCreateNewEntryRow( "entryentity", vs );
        dataModel.endInit();
        // 进行视图的更新。
        this.getView().updateView( "entryentity" );
        return true;
    }

    public QFilter getDateFilter() {
        final Pair<Date, Date> dateRange = transDate();
        final Date startDate = dateRange.getLeft();
        final Date endDate = dateRange.getRight();
        // The end bound is always applied and the start bound only when present. E.g. customday
        // with day 7 gives today through seven days ahead, while customrange without a start date
        // also includes bills that have already expired.
        final QFilter dateFilter = new QFilter( this.getExpireDateFieldName(), "<=", endDate );
        if ( startDate != null ) {
            dateFilter.and( new QFilter( this.getExpireDateFieldName(), ">=", startDate ) );
        }
        return dateFilter;
    }

    public QFilter getCustomFilter() {
        // Subclasses override this to narrow the query; the default leaves the second element of
        // getFilter's array null.
        return null;
    }

    public QFilter[] getFilter() {
        final QFilter dateFilter = getDateFilter();
        final QFilter customFilter = getCustomFilter();
        return new QFilter[] { dateFilter, customFilter };
    }

    public abstract String getExpireDateFieldName();

    /** 将预警类型转换为开始日期和结束日期。 */
    private Pair<Date, Date> transDate() {
        // Both bounds start from the current date, so an expireday value matched by none of the
        // branches gives a range whose start and end are both that date.
        Date startDate = DateUtils.getCurrentDate();
        Date endDate = DateUtils.getCurrentDate();
        final String expireday = (String) this.getModel().getValue( "expireday" );
        if ( "thisweek".equals( expireday ) ) {
            // 本周第一天至本周最后一天的日期范围
            startDate = DateUtils.getFirstDayOfWeek( startDate );
            endDate = DateUtils.getMaxWeekDate( endDate );
        } else if ( "thismonth".equals( expireday ) ) {
            // 本月第一天至本月最后一天的日期范围
            startDate = DateUtils.getFirstDayOfMonth( startDate );
            endDate = DateUtils.getMaxMonthDate( endDate );
        } else if ( "nextweek".equals( expireday ) ) {
            // 下周一至下周最后一天的日期范围
            startDate = DateUtils.getNextWeekMonday( startDate );
            // For next week and next month, the end is taken from the already-moved start, so the
            // whole range lies in the following period.
            endDate = DateUtils.getMaxWeekDate( startDate );
        } else if ( "nextmonth".equals( expireday ) ) {
            // 下月第一天至下月最后一天的日期范围
            startDate = DateUtils.getFirstDateOfNextMonth( startDate );
            endDate = DateUtils.getMaxMonthDate( startDate );
        } else if ( "customrange".equals( expireday ) ) {
            // 起始日期到截止日期的范围
            startDate = (Date) this.getModel().getValue( "custexpirestartdate" );
            endDate = (Date) this.getModel().getValue( "custexpireenddate" );
            endDate = DateUtils.getDataFormat( endDate, false );
        } else if ( "customday".equals( expireday ) ) {
            // 今天至当前日期以后X天的范围
            endDate = DateUtils.getNextDay( endDate, (Integer) this.getModel().getValue( "day" ) );
            endDate = DateUtils.getDataFormat( endDate, false );
        }
        return Pair.of( startDate, endDate );
    }

    public abstract String getSelectedField();

    public abstract String getEntityName();

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        // Reads the id of the clicked row, which renderView filled from the id column of the field
        // list, so a subclass's field list needs id for the link to open the bill.
        DynamicObject entryRowEntity = this.getModel().getEntryRowEntity( "entryentity", rowIndex );
        Object id = entryRowEntity.get( "id" );
        BillShowParameter param = new BillShowParameter();
        // getHyperLinkFormId defaults to the entity name, and a subclass can override it to open a
        // different form.
        param.setFormId( getHyperLinkFormId() );
        param.setPkId( id );
        param.setStatus( OperationStatus.VIEW );
        param.getOpenStyle().setShowType( ShowType.MainNewTabPage );
        this.getView().showForm( param );
    }

    public String getHyperLinkFormId() {
        return this.getEntityName();
    }
}
