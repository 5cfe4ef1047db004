package com.zaltatro.framework.v4;

import android.util.AndroidRuntimeException;

/**
 * 子类未调用父类方法时抛出的异常。
 */
final class SuperNotCalledException extends AndroidRuntimeException {
    /**
     * Create a new SuperNotCalledException with its stack trace filled in.
     * 
     * @param msg
     *        The exception message.
     */
    public SuperNotCalledException(String msg) {
        // The message is passed unchanged to the runtime exception.
        super(msg);
    }
}
