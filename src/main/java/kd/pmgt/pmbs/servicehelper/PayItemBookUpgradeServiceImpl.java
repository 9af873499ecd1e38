/*
 * Empty class with no members beyond the implicit no-argument constructor.
 */
package kd.pmgt.pmbs.servicehelper;

public class PayItemBookUpgradeServiceImpl {
}
