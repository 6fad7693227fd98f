/*
 * Adds nothing; it reuses EventReceiver's handling and static state.
 */
package com.belsania.bluelightfilter.lite.receiver;

public class EventReceiverReplaced extends EventReceiver {

}
