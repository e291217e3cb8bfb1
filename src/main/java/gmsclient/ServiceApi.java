/*
 * An empty class with no fields or methods.
 */
package gmsclient;

public class ServiceApi {
}
