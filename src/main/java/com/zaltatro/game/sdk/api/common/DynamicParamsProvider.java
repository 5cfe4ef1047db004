package com.zaltatro.game.sdk.api.common;

/**
 * 在充值的过程中，通过此类的实现类提供动态的相关参数。
 * 如 extension1, extension2和订单号，角色名，服务器id
 */
public interface DynamicParamsProvider {

    /**
     * @return 要创建的新的订单的订单号。
     */
    String createNewOrderId();

    /**
     * @return extensions1附在订单中的参数。
     */
    String getExtension1();
    
    /**
     * @return extensions2附在订单中的参数。
     */
    String getExtension2();

    /**
     * 在此方法中提供角色名。
     *
     * @return 角色名。
     */
    String getRoleName();

    /**
     * 在此方法中提供服务器id。
     *
     * @return 服务器id。
     */
    int getServerId();

}
