/*
 * Fixes the shared stat endpoint and request type 1, so subclasses only supply fillParams(),
 * though they may still override either value.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

public abstract class CommonStatRequest extends BaseStatPackage {  
    public CommonStatRequest(Context context){
        super(context);
    }
    
    @Override  
    public String getUrl() {  
        return "https://log.gamesdk.example/index.php?r=stat/index";  
    }  

    @Override  
    public int getRequestType() {  
        return 1;  
    } 
}
