/*
 * An Intent subclass that adds no members, so it behaves exactly as Intent.
 */
package com.zaltatro.game.sdk.core;

import android.content.Intent;

public class SDKActions extends Intent {
}
