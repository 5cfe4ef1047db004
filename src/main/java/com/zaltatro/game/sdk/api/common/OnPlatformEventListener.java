package com.zaltatro.game.sdk.api.common;

import android.os.Bundle;

/**
 * sdk事件监听。
 */
public interface OnPlatformEventListener {

    /**
     * 当sdk的某个事件成功或者失败时会回调此方法。<p>
     * 
     * 事件码见：{@link IEventCode}<p>
     * 返回的数据见 {@link IEventDataField}
     * 
     * @param eventCode 事件码
     * @param data 事件数据
     */
    void onEventOccur(int eventCode, Bundle data);

}
