/*
 * Saves a two-level project kind tree, a project and a checked approval into the in-memory store,
 * then registers a handler under cloud "epm" and app "eb" for each remote budget method before
 * calling BudgetCtrlHelper and printing the results. The registrations must come first:
 * DispatchServiceHelper looks the handler up at call time and throws KDBizException when none
 * exists. The return and close calls are used as statements, so their handlers record what they
 * got in the static field received, which is printed after each call.
 */
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetCtrlEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.servicehelper.BudgetCtrlHelper;
import kd.pmgt.pmbs.servicehelper.ServiceFactory;

/* 示例：扮演宿主平台与企业绩效云，调用模块的每个服务*/
public class BudgetCtrlExample {

	/**
	 * Text recorded by the return or close handler; null until one of them has run.
	 */
	private static String received;

	public static void main(String[] args) {
		// Set before the adjust call because its payload carries the current user id, as
		// BudgetCtrlHelperTest checks through the userId entry.
		RequestContext.get().setUserId("10001");
		DynamicObject root = save("bd_projectkind", 1L, "number", "PK01");
		// The leaf's parent is root, so the adjust payload's proRootKind should be root, number
		// PK01.
		DynamicObject leaf = save("bd_projectkind", 2L, "number", "PK0101", "parent", root);
		DynamicObject project = save("bd_project", 10L, "number", "PRJ001", "name", "Office building");
		// Status "C" is what lets getProjectApproval find this approval for the project; the test
		// shows that an approval in status "A" is skipped.
		save("pmas_pro_approval", 100L, "billno", "LX001", "billname", "Office building approval", "kind", leaf,
				"pro", project, "billstatus", StatusEnum.CHECKED.getValue());

		// p[1] is the payload map, so this yields "adjusted LX001 of root kind PK01 (audit)".
		epm("IAdjustExternalInvokeService", "adjustAudio", p -> {
			Map<?, ?> dimmember = (Map<?, ?>) p[1];
			return "adjusted " + dimmember.get("new_dimmemNumber") + " of root kind "
					+ ((DynamicObject) dimmember.get("proRootKind")).getString("number") + " (" + dimmember.get("restoreData") + ")";
		});
		// Echoes bill entity, bill id, operation and flag, here "deducted [pmas_pro_approval, 100,
		// audit, true]".
		epm("BgControlService", "requestBudget", p -> "deducted " + Arrays.toString(p));
		epm("BgControlService", "queryMemBalance", p -> "balance of model " + p[0] + " for " + p[1]);
		epm("OlapDataQueryService", "queryTotalBalances", p -> "cumulative balances of " + Arrays.toString(p));
		// The assignment both stores and returns the text, e.g. "returned [pmas_pro_approval, 100,
		// unaudit]".
		epm("BgControlService", "returnBudget", p -> received = "returned " + Arrays.toString(p));
		epm("BgControlService", "closeBudget", p -> received = "closed " + Arrays.toString(p));

		List<Map<String, String>> members = Collections.singletonList(Collections.singletonMap("Entity", "PRJ001"));
		System.out.println("service: " + ServiceFactory.getService("ProjectBudgetService").getClass().getName());
		// Null when the project has no checked approval, and the next line would then throw
		// NullPointerException.
		DynamicObject approval = BudgetCtrlHelper.getProjectApproval(project);
		System.out.println("approval: " + approval.getString("billno"));
		System.out.println(BudgetCtrlHelper.invokeAdjustInterface(approval, BudgetCtrlEnum.AUDIT));
		System.out.println(BudgetCtrlHelper.requestBudget(approval, "pmas_pro_approval", "audit", true, "approval audit"));
		System.out.println(BudgetCtrlHelper.queryMemBalance(7L, members));
		System.out.println(BudgetCtrlHelper.queryTotalBalances(7L, members));
		// The two-model overload sends both ids, 7 and 8, ahead of the members.
		System.out.println(BudgetCtrlHelper.queryTotalBalances(7L, 8L, members));
		BudgetCtrlHelper.returnBudget(approval, "pmas_pro_approval", "unaudit", "approval unaudit");
		System.out.println(received);
		BudgetCtrlHelper.closeBudget(approval, "pmas_pro_approval", "close", "approval close");
		System.out.println(received);
	}

	/**
	 * values holds name/value pairs: values[0] is a property name, values[1] its value, and so on;
	 * an odd count throws ArrayIndexOutOfBoundsException. Saving replaces any stored object with
	 * the same entity and id.
	 */
	private static DynamicObject save(String entityName, Object id, Object... values) {
		DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
		object.set("id", id);
		for (int i = 0; i < values.length; i += 2) {
			object.set((String) values[i], values[i + 1]);
		}
		BusinessDataServiceHelper.save(object);
		return object;
	}

	/**
	 * Registering the same service and method again replaces the earlier handler.
	 */
	private static void epm(String serviceName, String methodName, Function<Object[], Object> handler) {
		DispatchServiceHelper.register("epm", "eb", serviceName, methodName, handler);
	}
}
