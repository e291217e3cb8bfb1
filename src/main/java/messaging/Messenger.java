/*
 * Messenger type that adds nothing to the BinaryMessenger it extends.
 */
package messaging;

import V5.BinaryMessenger;

public interface Messenger extends BinaryMessenger {
}
