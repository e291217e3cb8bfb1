/*
 * A subclass that adds nothing to app.logging.LogUtil.
 */
package logging;

public class LogUtil extends app.logging.LogUtil {
}
