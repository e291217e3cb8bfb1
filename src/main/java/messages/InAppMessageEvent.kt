/*
 * Carries an in-app message and its campaign name; either may be null.
 */
package messages

class InAppMessageEvent(val message: Any?, val campaignName: String?)
