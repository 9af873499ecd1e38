// Stand-in for the platform's request context: the one current context and its signed-in user.
package kd.bos.context;

public class RequestContext {

	private static final RequestContext current = new RequestContext();

	private String userId;

	public static RequestContext get() {
		return current;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
