/*
 * Sets up the expiry warning panel for fbd_suretybill. It lists the fields in SELECT_FIELD and
 * filters them on expiredate. Its extra filter keeps only audited bills whose bizstatus is not the
 * surety-end value. It also keeps only bills whose main organisation passes the authorisation
 * filter from TmcOrgDataHelper for the current app.
 */
package kd.tmc.fbd.formplugin.home;

import java.util.Collections;

import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.SuretyBizStatusEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

public class SuretyExpireWarnPlugin extends AbstractExpireWarnPlugin {
    /**
     * Must include id, which the hyperlink handler reads from each grid row, and each name must
     * match a field of entryentity.
     */
    private static final String SELECT_FIELD = "org,billno,finorginfo,amount,intdate,expiredate,currency,id";
    public static final String ENTITY_NAME = "fbd_suretybill";

    @Override
    public String getExpireDateFieldName() {
        return "expiredate";
    }

    @Override
    public String getSelectedField() {
        return SELECT_FIELD;
    }

    @Override
    public String getEntityName() {
        return ENTITY_NAME;
    }

    @Override
    public QFilter getCustomFilter() {
        final QFilter filter = new QFilter( "billstatus", "=", BillStatusEnum.AUDIT.getValue() )
                .and( new QFilter( "bizstatus", "not in",
                        Collections.singletonList( SuretyBizStatusEnum.SURETY_END.getValue() ) ) );

        // 获取所有具有担保单权限的主业务组织。
        String appId = this.getView().getFormShowParameter().getAppId();
        QFilter mainOrgFilter = TmcOrgDataHelper.getAuthMainOrgFilter( appId, ENTITY_NAME );
        filter.and( mainOrgFilter );
        return filter;
    }
}
