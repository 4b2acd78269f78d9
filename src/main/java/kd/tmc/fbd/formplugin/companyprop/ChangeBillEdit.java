/*
 * Shows a confirmation before a company management property change is audited, and blocks opening
 * the page from a link when the user lacks view rights. The beforeaudit operation is always
 * cancelled after raising a Yes/No box, and confirmCallBack then runs the real audit only on Yes.
 * preOpenForm cancels the open when a permission check on fbd_company_manageprop fails and the
 * form has no parent form.
 */
package kd.tmc.fbd.formplugin.companyprop;

import java.lang.reflect.Method;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class ChangeBillEdit extends AbstractFormPlugin {
	private static final String AUDIT_CONFIRM_KEY = "audit_confirm";
	private static final String AUDIT_OP = "audit";

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate op = (AbstractOperate) args.getSource();
		String operateKey = op.getOperateKey();
		// Cancelling here stops beforeaudit itself; the audit happens only through the separate
		// invokeOperation call after confirmation.
		if ("beforeaudit".equals(operateKey)) {
			this.getView().showConfirm(ResManager.loadKDString("审核后，资金组织管理属性变更即生效，原信息将生成历史版本记录，不能“反审核”，是否继续？",
					"ChangeBillEdit_0", "tmc-fbd-formplugin"), MessageBoxOptions.YesNo,
					new ConfirmCallBackListener(AUDIT_CONFIRM_KEY, this));
			args.setCancel(true);
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		super.confirmCallBack(evt);
		// Both the callback id and a Yes answer are required; No or closing the box leaves the
		// bill unaudited.
		if (StringUtils.equals(AUDIT_CONFIRM_KEY, evt.getCallBackId()) && evt.getResult() == MessageBoxResult.Yes) {
			this.getView().invokeOperation(AUDIT_OP);
		}
	}
	private static final Log logger = LogFactory.getLog(ChangeBillEdit.class);

	/**
	 * 无查看权限时禁止通过超链接直接打开页面
	 */
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// 校验查看权限
		boolean viewPermResult = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
				AppMetadataCache.getAppInfo("fbd").getId(), "fbd_company_manageprop", "4730fc9f000029ae");
		// Users without the permission can still open the page from a parent form; only direct
		// opens are blocked.
		if (!viewPermResult && this.isHyperlinkView(e.getFormShowParameter())) {
			// 拦截，设置页面拦截文本，提示最终用户无权限
			e.setCancel(true);
			String message = ResManager.loadKDString("不允许通过超链接直接打开页面。", "TmcCheckAccessFormPlugin_0", "tmc-fbp-formplugin");
			e.setCancelMessage(message);
			try {
				// 通过反射调用设置拦截文本
				Method method = PreOpenFormEventArgs.class.getDeclaredMethod("setCancelFormShowParameter",
						String.class);
				// The setter is looked up and called by reflection. If that fails, the error is
				// only logged, and the cancel message set just above still applies.
				method.invoke(e, message);
			} catch (Exception ex) {
				logger.warn("setCancelFormShowParameter error", ex);
			}
		}
	}

	/**
	 * 是否是从超链接直接打开界面
	 */
	private boolean isHyperlinkView(FormShowParameter formShowParameter) {
		// A missing show parameter counts as a direct hyperlink open, as does an empty parent form
		// id.
		return formShowParameter == null || EmptyUtil.isEmpty(formShowParameter.getParentFormId());
	}
}
