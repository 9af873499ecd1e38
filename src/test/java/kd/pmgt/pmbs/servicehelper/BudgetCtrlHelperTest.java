package kd.pmgt.pmbs.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetCtrlEnum;

public class BudgetCtrlHelperTest {

	/**
	 * One member map, Entity to P1; an echoing handler shows it as [{Entity=P1}].
	 */
	private static final List<Map<String, String>> MEMBERS = Collections.singletonList(Collections.singletonMap("Entity", "P1"));

	/**
	 * Payload map from the last adjust call, taken from its second argument.
	 */
	private Map<?, ?> sent;

	@Test
	public void getProjectApprovalReturnsTheCheckedOne() {
		DynamicObject project = save("bd_project", 11L);
		// Two approvals for one project: only the one in status "C" counts, so 112 is returned
		// even though 111 was saved first.
		save("pmas_pro_approval", 111L, "pro", project, "billstatus", "A");
		save("pmas_pro_approval", 112L, "pro", project, "billstatus", "C");
		assertEquals(112L, BudgetCtrlHelper.getProjectApproval(project).getPkValue());
		// A null project gives null rather than an exception.
		assertNull(BudgetCtrlHelper.getProjectApproval(null));
		// A project whose only approval is in status "A" also gives null.
		DynamicObject unchecked = save("bd_project", 12L);
		save("pmas_pro_approval", 121L, "pro", unchecked, "billstatus", "A");
		assertNull(BudgetCtrlHelper.getProjectApproval(unchecked));
	}

	@Test
	public void adjustSendsApprovalWithRootKind() {
		// Chain leaf to middle to root: the payload must carry root, so the helper has to follow
		// parent links more than one level up.
		DynamicObject root = save("bd_projectkind", 21L);
		DynamicObject middle = save("bd_projectkind", 22L, "parent", root);
		DynamicObject leaf = save("bd_projectkind", 23L, "parent", middle);
		DynamicObject approval = save("pmas_pro_approval", 24L, "billno", "LX24", "billname", "Approval 24", "kind", leaf);
		RequestContext.get().setUserId("u1");
		adjustAnswers(p -> "adjusted");
		assertEquals("adjusted", BudgetCtrlHelper.invokeAdjustInterface(approval, BudgetCtrlEnum.AUDIT));
		assertSame(root, sent.get("proRootKind"));
		assertEquals("LX24", sent.get("new_dimmemNumber"));
		assertEquals("Approval 24", sent.get("new_dimmemName"));
		// An approval bill names realundertakeamt as its money field; the next test shows another
		// bill type gets realdifferenceamt.
		assertEquals("realundertakeamt", sent.get("budgetMoney"));
		assertEquals("u1", sent.get("userId"));
		// restoreData carries the control type's value, "audit" for AUDIT.
		assertEquals("audit", sent.get("restoreData"));
	}

	@Test
	public void adjustSendsOtherBillWithItsProject() {
		// For a bill that is not an approval, number and name come from its project property, here
		// P31 and Project 31.
		DynamicObject project = save("bd_project", 31L, "number", "P31", "name", "Project 31");
		adjustAnswers(p -> "adjusted");
		BudgetCtrlHelper.invokeAdjustInterface(save("pmbs_budget", 32L, "project", project), BudgetCtrlEnum.AUDIT);
		assertEquals("P31", sent.get("new_dimmemNumber"));
		assertEquals("Project 31", sent.get("new_dimmemName"));
		assertEquals("realdifferenceamt", sent.get("budgetMoney"));
		// A bill with no kind still sends a bd_projectkind object, but a new one without an id.
		DynamicObject kind = (DynamicObject) sent.get("proRootKind");
		assertEquals("bd_projectkind", kind.getDynamicObjectType().getName());
		assertNull(kind.getPkValue());
	}

	@Test
	public void adjustErrors() {
		DynamicObject bill = save("pmas_pro_approval", 41L);
		// A handler exception becomes a KDBizException whose text embeds the original message
		// "boom".
		adjustAnswers(p -> { throw new RuntimeException("boom"); });
		assertEquals("调用企业绩效云接口报错：boom。", adjustError(bill));
		// An exception without a message gives a separate text saying the returned error message
		// was empty.
		adjustAnswers(p -> { throw new RuntimeException(); });
		assertEquals("操作失败，调用企业绩效云“预算调剂单接口”返回异常信息为空。", adjustError(bill));
		// A null answer is also an error, not a null result.
		adjustAnswers(p -> null);
		assertEquals("调用企业绩效云“预算调剂单接口”未返回任何数据。", adjustError(bill));
		// With CLOSE, the same bill and the same null-returning handler give null instead of the
		// error raised for AUDIT.
		assertNull(BudgetCtrlHelper.invokeAdjustInterface(bill, BudgetCtrlEnum.CLOSE));
	}

	@Test
	public void balanceQueriesSendModelsAndMembers() {
		// Echo handlers make the result the argument list itself, showing exactly what the helper
		// sends.
		epm("BgControlService", "queryMemBalance", Arrays::toString);
		epm("OlapDataQueryService", "queryTotalBalances", Arrays::toString);
		// Model 5 and MEMBERS arrive as [5, [{Entity=P1}]]; the two-model overload puts both ids
		// first: [5, 6, [{Entity=P1}]].
		assertEquals("[5, [{Entity=P1}]]", BudgetCtrlHelper.queryMemBalance(5L, MEMBERS));
		assertEquals("[5, [{Entity=P1}]]", BudgetCtrlHelper.queryTotalBalances(5L, MEMBERS));
		assertEquals("[5, 6, [{Entity=P1}]]", BudgetCtrlHelper.queryTotalBalances(5L, 6L, MEMBERS));
	}

	@Test
	public void balanceQueryErrors() {
		epm("BgControlService", "queryMemBalance", p -> null);
		epm("OlapDataQueryService", "queryTotalBalances", p -> null);
		// Both total-balance overloads share one no-data message; the current-period query has its
		// own.
		String none = "调用企业绩效云“预算累计余额接口”未返回任何数据。";
		assertEquals(Arrays.asList("调用企业绩效云“预算项目当期余额接口”未返回任何数据。", none, none), balanceErrors());
		epm("BgControlService", "queryMemBalance", p -> { throw new RuntimeException("no model"); });
		epm("OlapDataQueryService", "queryTotalBalances", p -> { throw new RuntimeException("no model"); });
		// A handler exception comes back with its message unchanged, unlike the adjust call, which
		// wraps it in its own text.
		assertEquals(Collections.nCopies(3, "no model"), balanceErrors());
	}

	@Test
	public void requestReturnAndCloseSendTheBill() {
		DynamicObject bill = save("pmas_pro_approval", 51L);
		// Records the return and close calls in order, since the test does not use what those
		// helpers give back.
		List<String> calls = new ArrayList<>();
		epm("BgControlService", "requestBudget", Arrays::toString);
		epm("BgControlService", "returnBudget", p -> calls.add("return" + Arrays.toString(p)));
		epm("BgControlService", "closeBudget", p -> calls.add("close" + Arrays.toString(p)));
		// The bill's id 51 is sent rather than the object, the boolean passes through, and "msg"
		// is not among the values sent.
		assertEquals("[pmas_pro_approval, 51, audit, true]", BudgetCtrlHelper.requestBudget(bill, "pmas_pro_approval", "audit", true, "msg"));
		BudgetCtrlHelper.returnBudget(bill, "pmas_pro_approval", "unaudit", "msg");
		BudgetCtrlHelper.closeBudget(bill, "pmas_pro_approval", "close", "msg");
		// Return and close send three values, entity, id and operation, against requestBudget's
		// four.
		assertEquals(Arrays.asList("return[pmas_pro_approval, 51, unaudit]", "close[pmas_pro_approval, 51, close]"), calls);
	}

	@Test
	public void requestBudgetWithoutAnswerNamesTheOperation() {
		epm("BgControlService", "requestBudget", p -> null);
		// For requestBudget the no-data message is prefixed with the operation, here "audit".
		assertEquals("操作：audit，调用企业绩效云“预算扣减接口”未返回任何数据。",
				error(() -> BudgetCtrlHelper.requestBudget(save("pmas_pro_approval", 61L), "pmas_pro_approval", "audit", false, "msg")));
	}

	/**
	 * Stores p[1] in sent before the answer runs, so the payload can be inspected even when the
	 * answer throws.
	 */
	private void adjustAnswers(Function<Object[], Object> answer) {
		epm("IAdjustExternalInvokeService", "adjustAudio", p -> {
			sent = (Map<?, ?>) p[1];
			return answer.apply(p);
		});
	}

	/**
	 * Runs an AUDIT adjust on bill and returns the exception message.
	 */
	private static String adjustError(DynamicObject bill) {
		return error(() -> BudgetCtrlHelper.invokeAdjustInterface(bill, BudgetCtrlEnum.AUDIT));
	}

	/**
	 * Runs the three balance queries, models 5 and then 5 and 6, and returns their messages in
	 * call order.
	 */
	private static List<String> balanceErrors() {
		return Arrays.asList(error(() -> BudgetCtrlHelper.queryMemBalance(5L, MEMBERS)),
				error(() -> BudgetCtrlHelper.queryTotalBalances(5L, MEMBERS)), error(() -> BudgetCtrlHelper.queryTotalBalances(5L, 6L, MEMBERS)));
	}

	private static String error(ThrowingRunnable call) {
		// Fails the test unless call throws KDBizException or a subclass; the message is returned
		// for exact comparison.
		return assertThrows(KDBizException.class, call).getMessage();
	}

	private static void epm(String serviceName, String methodName, Function<Object[], Object> handler) {
		// A later registration for the same service and method replaces the earlier one, which is
		// how tests swap answers.
		DispatchServiceHelper.register("epm", "eb", serviceName, methodName, handler);
	}

	/**
	 * Same name/value pairing as values[0] name, values[1] value; saving under an existing entity
	 * and id replaces the stored object.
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
}
