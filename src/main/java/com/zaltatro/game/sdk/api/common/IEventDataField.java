/*
 * Bundle keys for the user and the error message in event data.
 */
package com.zaltatro.game.sdk.api.common;

public interface IEventDataField {
    
    String EXTRA_USER = "extra_user";
    
    String EXTRA_ERROR_MESSAGE = "extra_error_message";

}
