/*
 * Wraps remote business-service calls for budget adjustment, balance queries and budget request,
 * return and close, each sent through DispatchServiceHelper.invokeBizService with the same two
 * leading service identifiers. The adjustment call and both query forms run inside their own new
 * transaction. On any exception they mark that transaction for rollback, log the error and rethrow
 * it as a KDBizException. The query forms also reject a null result, and the adjustment does too
 * unless the type is CLOSE. The request, return and close methods call the service directly, using
 * the entity's primary key as the business id. A lookup for a project's checked approval bill
 * completes the helper.
 */
package kd.pmgt.pmbs.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetCtrlEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;

public class BudgetCtrlHelper {

	private static final Log logger = LogFactory.getLog(BudgetCtrlHelper.class);

	/**
	 * Resource project name passed to every ResManager.loadKDString call in this class so its
	 * message keys resolve.
	 */
	private static final String SERVICEHELPERCOMMON = "pmgt-pmbs-servicehelper";
    
    /* 调用企业绩效云预算调剂单接口*/
    public static String invokeAdjustInterface(DynamicObject dataEntity, BudgetCtrlEnum type) {
        // Parameters sent to the adjustment service together with the entity itself; 16 only
        // presizes the map and does not limit it.
        Map<String, Object> dimmember = new HashMap<>(16);
        DynamicObject kind;
        String newDimmemNumber;
        String newDimmemName;
        // Approval bills take the member number and name from the bill and resolve its root
        // project kind. Any other entity must carry a project, whose number and name are used
        // instead.
        if(dataEntity.getDynamicObjectType().getName().equals("pmas_pro_approval")){
        	newDimmemNumber = dataEntity.getString("billno");
            newDimmemName = dataEntity.getString("billname");
            //查询出顶层项目分类
            kind = dataEntity.getDynamicObject("kind");
        	// A null kind is passed on as is, so proRootKind is null in that case.
        	if(kind != null){
        		// loadSingle fetches the full bd_projectkind record so its parent reference can be
        		// read.
        		kind = BusinessDataServiceHelper.loadSingle(kind.getPkValue(), "bd_projectkind");
        		DynamicObject parent = kind.getDynamicObject("parent");
        		// Climbs one level per pass until a kind with no parent is reached, so a chain C
        		// -> B -> A leaves kind holding A. A kind that has no parent stays as loaded.
        		while(parent != null){
        			kind = BusinessDataServiceHelper.loadSingle(parent.getPkValue(), "bd_projectkind");
        			parent = kind.getDynamicObject("parent");
        		}
        	}
        	//立项
        	dimmember.put("budgetMoney","realundertakeamt");
        }else{
        	// A project reference is required on this branch, because a null one fails on the next
        	// line.
        	DynamicObject project = dataEntity.getDynamicObject("project");
        	newDimmemNumber = project.getString("number");
        	newDimmemName = project.getString("name");
        	// An empty bd_projectkind object, built from cached metadata, is sent as the root kind
        	// here, so proRootKind is never null on this branch.
        	kind = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_projectkind"));
        	dimmember.put("budgetMoney","realdifferenceamt");
        }
        
        dimmember.put("proRootKind", kind);
        dimmember.put("new_dimmemNumber", newDimmemNumber);
        dimmember.put("new_dimmemName", newDimmemName);
        dimmember.put("userId", RequestContext.get().getUserId());
        dimmember.put("entrytityName", "realbudgetentry");
        dimmember.put("budgetitem", "realbudgetitem");
        dimmember.put("ebMemberNumKey", "realpronumber");
        dimmember.put("proMemberIdKey", "realproid");
        dimmember.put("costOrgKey", "realundertakeorg");
        dimmember.put("costPeriodKey", "realundertakeperiod");
        // The type's value also decides, after the call, whether a null result is accepted.
        dimmember.put("restoreData", type.getValue());
        
        logger.info("IAdjustExternalInvokeService.adjustAudio”，[dimmember]：{}，[dataentity]{}", dimmember,dataEntity);
        String result;
        // requiresNew isolates the remote call in its own transaction, and try-with-resources
        // closes the handle on every path.
        try (TXHandle h = TX.requiresNew()) {
        	try {
        		result = (String)DispatchServiceHelper.invokeBizService("epm", "eb", "IAdjustExternalInvokeService", "adjustAudio",
        				new Object[] { dataEntity, dimmember });
        	}catch(Exception e) {
        		// Flags the inner transaction so it is not committed when the handle closes.
        		h.markRollback();
        		logger.error("IAdjustExternalInvokeService.adjustAudio：", e);
        		// An exception with no message gets a fixed text, and otherwise its message fills
        		// the %s of the localized template.
        		if(e.getMessage() == null) {
        			throw new KDBizException(ResManager.loadKDString("操作失败，调用企业绩效云“预算调剂单接口”返回异常信息为空。","BudgetCtrlHelper_25",SERVICEHELPERCOMMON,new Object[]{}));
        		}
        		throw new KDBizException(String.format(ResManager.loadKDString("调用企业绩效云接口报错：%s。","BudgetCtrlHelper_29",SERVICEHELPERCOMMON,new Object[]{}),e.getMessage()));
        	}
        }
        logger.info("IAdjustExternalInvokeService.adjustAudio”，result：{}", result);
        // For CLOSE a null result is returned to the caller unchanged, and for every other type it
        // is an error.
        if(result == null && !BudgetCtrlEnum.CLOSE.getValue().equals(type.getValue())) {
        	throw new KDBizException(ResManager.loadKDString("调用企业绩效云“预算调剂单接口”未返回任何数据。", "BudgetCtrlHelper_19", SERVICEHELPERCOMMON, new Object[] {}));
        }
        return result;
    }

    /* 查询预算项目当期余额接口*/
    public static String queryMemBalance(Long modelId,List<Map<String,String>> dimmember){
    	logger.info("BgControlService.queryMemBalance，[dimmember]：{}", dimmember);
    	String result;
    	try (TXHandle h = TX.requiresNew()) {
    		try {
    			result = (String)DispatchServiceHelper.invokeBizService("epm", "eb", "BgControlService", "queryMemBalance",
    					new Object[] { modelId, dimmember });
    		}catch(Exception e) {
    			h.markRollback();
    			logger.error("BgControlService.queryMemBalance：", e);
    			if(e.getMessage() == null) {
        			throw new KDBizException(ResManager.loadKDString("操作失败，调用企业绩效云“预算项目当期余额接口”返回异常信息为空。", "BudgetCtrlHelper_26", SERVICEHELPERCOMMON, new Object[] {}));
        		}
    			throw new KDBizException(e.getMessage());
        	}
    	}
    	logger.info("BgControlService.queryMemBalance，result：{}", result);
    	if(result == null) {
    		throw new KDBizException(ResManager.loadKDString("调用企业绩效云“预算项目当期余额接口”未返回任何数据。", "BudgetCtrlHelper_21", SERVICEHELPERCOMMON, new Object[] {}));
    	}
    	return  result;
    	
    }
    
    /* 查询预算累计余额接口*/
    public static String queryTotalBalances(Long modelId,List<Map<String,String>> dimmember){
    	logger.info("OlapDataQueryService.queryTotalBalances，[dimmember]{}", dimmember);
    	String result;
    	try (TXHandle h = TX.requiresNew()) {
    		try {
    			result = (String)DispatchServiceHelper.invokeBizService("epm", "eb", "OlapDataQueryService", "queryTotalBalances",
    					new Object[] { modelId, dimmember });
    		}catch(Exception e) {
    			h.markRollback();
    			logger.error("OlapDataQueryService.queryTotalBalances：", e);
    			if(e.getMessage() == null) {
        			throw new KDBizException(ResManager.loadKDString("操作失败，调用企业绩效云“预算累计余额接口”返回异常信息为空。", "BudgetCtrlHelper_27", SERVICEHELPERCOMMON, new Object[] {}));
        		}
    			throw new KDBizException(e.getMessage());
        	}
    	}
    	logger.info("OlapDataQueryService.queryTotalBalances：{}", result);
    	if(result == null) {
    		throw new KDBizException(ResManager.loadKDString("调用企业绩效云“预算累计余额接口”未返回任何数据。", "BudgetCtrlHelper_23", SERVICEHELPERCOMMON, new Object[] {}));
    	}
    	return result;
    }
    
    /* 查询预算累计余额接口*/
    public static String queryTotalBalances(Long modelId,Long busModelId,List<Map<String,String>> dimmember){
    	logger.info("OlapDataQueryService.queryTotalBalances，[modelId]：{}, [busModelId]：{}, [dimmember]：{}",modelId,busModelId,dimmember);
    	String result;
    	try (TXHandle h = TX.requiresNew()) {
    		try {
    			result = (String)DispatchServiceHelper.invokeBizService("epm", "eb", "OlapDataQueryService", "queryTotalBalances",
    					new Object[] { modelId, busModelId, dimmember });
    		}catch(Exception e) {
    			h.markRollback();
    			logger.error("OlapDataQueryService.queryTotalBalances：", e);
    			if(e.getMessage() == null) {
        			throw new KDBizException(ResManager.loadKDString("操作失败，企业绩效云“预算累计余额接口”返回信息为空。", "BudgetCtrlHelper_24", SERVICEHELPERCOMMON, new Object[] {}));
        		}
    			throw new KDBizException(e.getMessage());
        	}
    	}
    	logger.info("OlapDataQueryService.queryTotalBalances：{}", result);
    	if(result == null) {
    		throw new KDBizException(ResManager.loadKDString("调用企业绩效云“预算累计余额接口”未返回任何数据。", "BudgetCtrlHelper_23", SERVICEHELPERCOMMON, new Object[] {}));
    	}
    	return result;
    }
    
    /* 预算请求接口*/
    public static Object requestBudget(DynamicObject dataEntity,String entityNumber,String registerOp,boolean isJsonStr,String msg){
    	String bizId = dataEntity.getPkValue().toString();
    	String result = (String)DispatchServiceHelper.invokeBizService("epm", "eb", "BgControlService", "requestBudget",
				new Object[] { entityNumber, bizId, registerOp, isJsonStr });
		// msg is used only in this log line.
		logger.info("requestBudget: msg：{}，result：{}", msg, result);
		if(result == null) {
			throw new KDBizException(String.format(ResManager.loadKDString("操作：%s，调用企业绩效云“预算扣减接口”未返回任何数据。", "BudgetCtrlHelper_28", SERVICEHELPERCOMMON, new Object[] {}),registerOp));
		}
		return result;
    }
    
    /* 预算退回接口*/
    public static void returnBudget(DynamicObject dataEntity,String entityNumber,String registerOp,String msg){
    	String bizId = dataEntity.getPkValue().toString();
    	logger.info("returnBudget : msg：{}", msg);
    	DispatchServiceHelper.invokeBizService("epm", "eb", "BgControlService", "returnBudget", new Object[] { entityNumber, bizId, registerOp });
    }
    
    /* 预算关闭接口*/
    public static void closeBudget(DynamicObject dataEntity,String entityNumber,String registerOp,String msg){
    	String bizId = dataEntity.getPkValue().toString();
    	logger.info("closeBudget msg：{}", msg);
    	DispatchServiceHelper.invokeBizService("epm", "eb", "BgControlService", "closeBudget", new Object[] { entityNumber, bizId, registerOp });
    }
    
    /* 根据项目获取已审核的立项单*/
    public static DynamicObject getProjectApproval(DynamicObject project) {
		if(project == null)
			return null;
		QFilter filter1 = new QFilter("pro", "=", project.getPkValue());
		QFilter filter2 = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
		// Only the id field is loaded to find a match, and the chosen bill is then reloaded with
		// all its fields.
		DynamicObject[] proAppArray = BusinessDataServiceHelper.load("pmas_pro_approval",
				"id", new QFilter[] { filter1, filter2 });
		if(proAppArray.length == 0)
			return null;
		return BusinessDataServiceHelper.loadSingle(proAppArray[0].getPkValue(), EntityMetadataCache.getDataEntityType("pmas_pro_approval"));
	}
}
