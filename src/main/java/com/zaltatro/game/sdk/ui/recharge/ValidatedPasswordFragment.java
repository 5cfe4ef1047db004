package com.zaltatro.game.sdk.ui.recharge;

import com.zaltatro.game.sdk.base.ContentFragment;

/**
 * 带有输入校验的Fragment
 */
public abstract class ValidatedPasswordFragment extends ContentFragment {

    /**
     * 当前输入是否合法
     *
     * @return true 合法
     */
    public abstract boolean isValid();
}
