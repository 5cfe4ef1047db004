package com.zaltatro.framework.base;

import android.app.Service;

/**
 * Base of the SDK's services.
 */
public abstract class BaseService extends Service {
}
