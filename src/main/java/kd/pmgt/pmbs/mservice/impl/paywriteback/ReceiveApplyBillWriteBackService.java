/*
 * Empty class with no members beyond the implicit no-argument constructor.
 */
package kd.pmgt.pmbs.mservice.impl.paywriteback;

public class ReceiveApplyBillWriteBackService {
}
