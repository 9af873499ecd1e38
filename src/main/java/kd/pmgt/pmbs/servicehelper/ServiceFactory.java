/*
 * Maps service names to implementation class names and hands out one shared instance per class.
 * The table is filled once in a static initializer and only read afterwards. getService looks a
 * name up and asks TypesContainer to create or return the singleton registered for that class
 * name.
 */
package kd.pmgt.pmbs.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {
	
	private static final String SERVICEHELPERCOMMON = "pmgt-pmbs-servicehelper";

	/**
	 * Keys are the names callers pass to getService. Values are fully qualified class names, used
	 * only when a lookup runs, so a wrong class name shows up on first use.
	 */
	private static Map<String,String> serviceMap = new HashMap<>();
	
	static {
		serviceMap.put("ProjectKindUpgradeService", "kd.pmgt.pmbs.servicehelper.ProjectKindUpgradeServiceImpl");
		serviceMap.put("PaymentItemUpgradeService", "kd.pmgt.pmbs.servicehelper.PaymentItemUpgradeServiceImpl");
		serviceMap.put("CostParamUpgradeService", "kd.pmgt.pmbs.servicehelper.CostParamUpgradeServiceImpl");
		serviceMap.put("PaymentApplyBillWriteBackService", "kd.pmgt.pmbs.mservice.impl.paywriteback.PaymentApplyBillWriteBackService");
		serviceMap.put("ReceiveApplyBillWriteBackService", "kd.pmgt.pmbs.mservice.impl.paywriteback.ReceiveApplyBillWriteBackService");
		serviceMap.put("ProjectBudgetService", "kd.pmgt.pmbs.mservice.impl.budget.ProjectBudgetServiceImpl");
		serviceMap.put("PayItemBookUpgradeService", "kd.pmgt.pmbs.servicehelper.PayItemBookUpgradeServiceImpl");
		serviceMap.put("ProStageResetRootOrgService", "kd.pmgt.pmbs.servicehelper.ProStageResetRootOrg");
		serviceMap.put("IndustryBaseDataRootOrgResetService", "kd.pmgt.pmbs.servicehelper.IndustryBaseDataRootOrgReset");
		serviceMap.put("AssistantDataGroupRootOrgResetService", "kd.pmgt.pmbs.servicehelper.AssistantDataGroupRootOrgReset");
	}
	
	public static Object getService(String serviceName) {
		String className = serviceMap.get(serviceName);
		// An unknown name fails with a RuntimeException whose localized message includes that
		// name.
		if (className == null) {
			throw new RuntimeException(String.format(ResManager.loadKDString("未找到%s服务实现。", "ServiceFactory_0", SERVICEHELPERCOMMON, new Object[]{}), serviceName));
		}
		// Repeated calls with the same name return the same registered instance.
		return TypesContainer.getOrRegisterSingletonInstance(className);
	}
}
