/*
 * Runs a form that moves the system from the single-organization mode (mode 1) to mode 3 and then
 * logs the user out. On initialize, the checkbox and the save button are active only while the
 * stored mode is 1. New data is filled with mode 3's description texts. Clicking save checks the
 * checkbox and the PRO_MAS license group, then asks a Yes/No question; only a Yes saves mode 3,
 * writes an operation log and shows an OK prompt whose close triggers logout. The two prompts are
 * told apart by their callback ids in confirmCallBack.
 */
package kd.bos.org;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class EnableMultiOrgEditPlugin extends AbstractFormPlugin {

	private static final String ICON_SINGLE = "/images/pc/other/danzuzhi.png";

	private static final String ICON_GROUP = "/images/pc/other/duozuzhijituan.png";

	/**
	 * Key of the checkbox: initialize sets whether it is enabled, and itemClick reads its value as
	 * a Boolean.
	 */
	private static final String KEY_ENABLEMULTORG = "enablemultorg";

	private static final String KEY_SAVE = "btsave";

	private static final String KEY_PRO_MAS = "PRO_MAS";

	private static final String BASE_APPID = "83bfebc8000037ac";

	private static final String BOS_ENABLE_MULTORG_ENTITY = "bos_enablemultorg";

	/**
	 * Callback id of the Yes/No prompt; confirmCallBack matches it to the branch that saves mode
	 * 3.
	 */
	private static final String COMFIRM = "comfirm";

	/**
	 * Callback id of the OK prompt shown after saving; confirmCallBack matches it to the branch
	 * that logs out.
	 */
	private static final String RELOGIN = "relogin";

	private static final char MARK_NEW_LINE = '\n';

	@Override
	public void initialize() {
		this.addItemClickListeners("toolbarap");

		// The mode is read once when the form opens. Once it is no longer 1, the checkbox is
		// locked and save is hidden, so the enable flow cannot run a second time.
		boolean isSingleOrg = isSingleOrg();
		getView().setEnable(isSingleOrg, KEY_ENABLEMULTORG);
		getView().setVisible(isSingleOrg, KEY_SAVE);
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent mbce) {
		super.confirmCallBack(mbce);
		String callBackId = mbce.getCallBackId();
		int result = mbce.getResult().getValue();
		switch (callBackId) {
			case COMFIRM:
				if (result == MessageBoxResult.Yes.getValue()) {
					// The parameter is saved before the log entry and the re-login prompt.
					// Answering No saves and logs nothing.
					saveOrgManageMode(3);

					MultiLangEnumBridge opName = new MultiLangEnumBridge("启用多组织", "EnableMultiOrgEditPlugin_0", "bos-org-formplugin");
					MultiLangEnumBridge opDesc = new MultiLangEnumBridge("成功启用多组织。", "EnableMultiOrgEditPlugin_1", "bos-org-formplugin");
					writeLog(opName, opDesc, BOS_ENABLE_MULTORG_ENTITY, BASE_APPID);

					this.getView().showConfirm(ResManager.loadKDString("启用多组织需要重新登录才能生效。", "EnableMultiOrgEditPlugin_2", "bos-org-formplugin"), MessageBoxOptions.OK, new ConfirmCallBackListener(RELOGIN, this));
				}
				break;
			case RELOGIN:
				// The result is not checked here, so closing the OK prompt in any way leads to
				// logout.
				loginout();
				break;
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// The mode 3 description is always shown, whatever mode is currently stored.
		initialDesription(3);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String opkey = evt.getItemKey();
		if (KEY_SAVE.equals(opkey)) {
			boolean isEnableMultOrg = (Boolean) this.getModel().getValue(KEY_ENABLEMULTORG);

			if (!isEnableMultOrg) {
				this.getView().showErrorNotification(ResManager.loadKDString("请先启用多组织，再点击完成操作。", "EnableMultiOrgEditPlugin_3", "bos-org-formplugin"));
				return;
			}

			// The license is checked before any prompt appears, so a form without the PRO_MAS
			// license never reaches the save; its message is shown as it comes from the license
			// service.
			LicenseCheckResult checkResult = LicenseServiceHelper.checkPerformGroup(KEY_PRO_MAS);
			if (!checkResult.getHasLicense()) {
				this.getView().showErrorNotification(checkResult.getMsg());
				return;
			}

			StringBuilder warn = new StringBuilder();
			warn.append(ResManager.loadKDString("启用多组织后，不能返回单体组织模式。", "EnableMultiOrgEditPlugin_4", "bos-org-formplugin"));
			warn.append(System.lineSeparator());
			warn.append(ResManager.loadKDString("确认启用多组织吗？", "EnableMultiOrgEditPlugin_5", "bos-org-formplugin"));

			// Nothing is saved here. The save happens in confirmCallBack once the user answers
			// Yes.
			this.getView().showConfirm(warn.toString(), MessageBoxOptions.YesNo, new ConfirmCallBackListener(COMFIRM, this));
		}
	}

	/**
	 * Fills the title, description and attention fields and the icon for the given mode. Mode 1
	 * gives the single icon and one line of description. Mode 3 gives the group icon, four
	 * description lines and the numbered attention list. Any other mode leaves only the title
	 * prefix and sets the icon URL to an empty string.
	 */
	private void initialDesription(int orgManageMode) {
		IDataModel model = getModel();
		StringBuilder descTitle = new StringBuilder(ResManager.loadKDString("应用特点：", "EnableMultiOrgEditPlugin_6", "bos-org-formplugin"));
		StringBuilder describe = new StringBuilder();
		StringBuilder attention = new StringBuilder();

		String iconUrl = "";
		switch (orgManageMode) {
			case 1:
				iconUrl = ICON_SINGLE;
				descTitle.append(ResManager.loadKDString("单体法人的独立运营", "EnableMultiOrgEditPlugin_7", "bos-org-formplugin"));
				describe.append(ResManager.loadKDString("中小型法人企业", "EnableMultiOrgEditPlugin_8", "bos-org-formplugin"));
				break;
			case 3:
				iconUrl = ICON_GROUP;
				descTitle.append(ResManager.loadKDString("着重协作与分工的运营管控", "EnableMultiOrgEditPlugin_9", "bos-org-formplugin"));
				describe.append(ResManager.loadKDString("单法人多事业部独立核算的企业", "EnableMultiOrgEditPlugin_10", "bos-org-formplugin"));
				describe.append(System.lineSeparator());
				describe.append(ResManager.loadKDString("单法人多工厂独立核算的企业", "EnableMultiOrgEditPlugin_11", "bos-org-formplugin"));
				describe.append(System.lineSeparator());
				describe.append(ResManager.loadKDString("单法人跨地域经营设立分支机构独立核算的企业", "EnableMultiOrgEditPlugin_12", "bos-org-formplugin"));
				describe.append(System.lineSeparator());
				describe.append(ResManager.loadKDString("单法人多门店独立核算的企业", "EnableMultiOrgEditPlugin_13", "bos-org-formplugin"));

				attention.append(ResManager.loadKDString("注意事项：", "EnableMultiOrgEditPlugin_14", "bos-org-formplugin"));
				attention.append(System.lineSeparator());
				attention.append(ResManager.loadKDString("1、启用多组织前需要先备份数据；", "EnableMultiOrgEditPlugin_15", "bos-org-formplugin"));
				attention.append(System.lineSeparator());
				attention.append(ResManager.loadKDString("2、未购买多组织许可特性不要启用多组织，否则导入许可后数据中心无法登录使用；", "EnableMultiOrgEditPlugin_16", "bos-org-formplugin"));
				attention.append(System.lineSeparator());
				attention.append(ResManager.loadKDString("3、启用多组织后不能返回单体组织模式；", "EnableMultiOrgEditPlugin_17", "bos-org-formplugin"));
				attention.append(System.lineSeparator());
				attention.append(ResManager.loadKDString("4、启用多组织需要重新登录才生效。", "EnableMultiOrgEditPlugin_18", "bos-org-formplugin"));
				break;
			default:
				break;
		}
		model.setValue("descriptiontitle", descTitle);
		model.setValue("description", describe);
		model.setValue("attention", attention);

		// The null check lets the method run on a layout that has no icon control.
		Image icon = getControl("icon");
		if (icon != null) {
			icon.setUrl(iconUrl);
		}
	}

	private void saveOrgManageMode(int orgManageMode) {
		Map<String, Object> paramMap = new HashMap<>(2);
		// 说明：多组织模式
		paramMap.put("orgmanagemode", Integer.toString(orgManageMode));
		// 说明：组织显示内容
		paramMap.put("showcontent", "1,2,3,4");

		IParameterHelperService paramHelperService = ServiceSvcFactory.getService(IParameterHelperService.class);
		// Both entries go into one call, stored under the parameter root org given by the
		// parameter service.
		SystemParamServiceHelper.saveAppParameter("15",
				paramHelperService.getParamRootOrgId(), 0L, null, paramMap);
	}

	/**
	 * 操作日志记录
	 */
	private void writeLog(MultiLangEnumBridge opName, MultiLangEnumBridge opDesc, String bizObjId, String bizAppid) {
		OpLogAppInfo appLogInfo = new OpLogAppInfo();
		Long userId = Long.valueOf(RequestContext.get().getUserId());
		appLogInfo.setUserID(userId);
		appLogInfo.setOrgID(RequestContext.get().getOrgId());
		appLogInfo.setOpTime(new Date());
		// The same op key "enableMultiOrg" is used for every entry this method writes, the logout
		// entry included.
		appLogInfo.setOpName("enableMultiOrg", opName);
		appLogInfo.setOpDesc(opDesc);
		appLogInfo.setBizObjID(bizObjId);
		appLogInfo.setBizAppID(bizAppid);
		appLogInfo.setClientType(RequestContext.get().getClient());
		appLogInfo.setClientIP(RequestContext.get().getLoginIP());
		LogServiceHelper.addLog(appLogInfo);
	}

	/**
	 * 退出系统
	 */
	private void loginout() {
		// Logout works by queuing an openUrl action on the client for auth/logout.do. The log
		// entry is written after the action is queued.
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		Map<String, String> mpURL = new HashMap<>();
		mpURL.put("url", "auth/logout.do");
		mpURL.put("openStyle", "0");
		proxy.addAction("openUrl", mpURL);

		// 操作日志记录
		MultiLangEnumBridge opName = new MultiLangEnumBridge("退出", "EnableMultiOrgEditPlugin_19", "bos-org-formplugin");
		MultiLangEnumBridge opDesc = new MultiLangEnumBridge("退出成功", "EnableMultiOrgEditPlugin_20", "bos-org-formplugin");
		writeLog(opName, opDesc, "bos_user", BASE_APPID);
	}

	private boolean isSingleOrg() {
		// The stored mode counts as single-organization only when it equals 1.
		int orgmanageMode = OrgUnitServiceHelper.getOrgmanageMode();
		return 1 == orgmanageMode;
	}
}
