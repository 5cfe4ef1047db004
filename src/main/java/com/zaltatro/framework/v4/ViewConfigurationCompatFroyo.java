/*
 * Returns the scaled paging touch slop read directly from the given ViewConfiguration, with no
 * version check here.
 */
package com.zaltatro.framework.v4;

import android.view.ViewConfiguration;

/**
 * Froyo 以降でのみ使われる実装。
 * バージョン判断して呼ばれる想定。
 */
class ViewConfigurationCompatFroyo {
    public static int getScaledPagingTouchSlop(ViewConfiguration config) {
        return config.getScaledPagingTouchSlop();
    }
}
