/*
 * Checks ServiceFactory's lookup by name: a registered simple name yields an instance of the
 * matching class, the same object on every call, and an unknown name throws a RuntimeException
 * whose message contains that name.
 */
package kd.pmgt.pmbs.servicehelper;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.pmgt.pmbs.mservice.impl.paywriteback.PaymentApplyBillWriteBackService;

public class ServiceFactoryTest {

	@Test
	public void registeredNameGivesSharedInstanceOfItsClass() {
		Object service = ServiceFactory.getService("PaymentApplyBillWriteBackService");
		assertTrue(service instanceof PaymentApplyBillWriteBackService);
		assertSame(service, ServiceFactory.getService("PaymentApplyBillWriteBackService"));
	}

	@Test
	public void unknownNameFailsNamingIt() {
		RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("NoSuchService"));
		// The message doubles as the assertion's failure text, so a miss shows what was thrown.
		assertTrue(e.getMessage(), e.getMessage().contains("NoSuchService"));
	}
}
