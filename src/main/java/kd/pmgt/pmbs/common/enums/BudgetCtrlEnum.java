/*
 * Two budget control types, each carrying the lowercase text sent as restoreData, e.g. "audit".
 */
package kd.pmgt.pmbs.common.enums;

/* 预算控制类型：审核或关闭*/
public enum BudgetCtrlEnum {

	AUDIT("audit"),
	CLOSE("close");

	private final String value;

	BudgetCtrlEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
