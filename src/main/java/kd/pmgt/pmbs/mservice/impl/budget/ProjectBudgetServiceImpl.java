/*
 * Empty class with no members beyond the implicit no-argument constructor.
 */
package kd.pmgt.pmbs.mservice.impl.budget;

public class ProjectBudgetServiceImpl {
}
