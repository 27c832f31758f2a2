/*
 * An empty class: it declares no fields or methods.
 */
package zenrilix.app.com.zenrilix.utils;

public class CloudinaryUtils {}
