package com.zaltatro.framework.v4;

import android.view.View;

/**
 * 作为 {@link Fragment} 的容器类，通过 id 找到相应的 View 。
 * 
 * @hide
 * 
 */
interface FragmentContainer {
	/**
	 * 通过 id 找到相应的 View 。
	 */
	View findViewById(int id);
}
