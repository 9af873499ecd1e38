// Stand-in for the platform's transaction handle: no database behind it, so nothing to commit or roll back.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

	public void markRollback() {
	}

	@Override
	public void close() {
	}
}
