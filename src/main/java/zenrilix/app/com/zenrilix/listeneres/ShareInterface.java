/*
 * Declares no methods, so implementing it adds no obligations.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface ShareInterface {
}
