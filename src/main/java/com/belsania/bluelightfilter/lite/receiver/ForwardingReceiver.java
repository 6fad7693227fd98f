/*
 * Passes each broadcast it receives to the wrapped EventReceiver, so a receiver registered at
 * runtime shares that receiver's action handling.
 */
package com.belsania.bluelightfilter.lite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ForwardingReceiver extends BroadcastReceiver {
	final EventReceiver receiver;

	ForwardingReceiver(EventReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		receiver.dispatchReceive(context, intent);
	}

}
