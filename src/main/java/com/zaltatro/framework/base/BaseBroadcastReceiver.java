package com.zaltatro.framework.base;

import android.content.BroadcastReceiver;

/**
 * Base of the SDK's broadcast receivers.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
}
