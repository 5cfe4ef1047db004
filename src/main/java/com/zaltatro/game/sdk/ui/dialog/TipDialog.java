/*
 * Tip dialog built on ActivityDialog. Once content is set, it writes a fixed acknowledgement
 * label, passes true to three inherited hide setters and passes false to setScrollHidden. The
 * message text and the size are forwarded to inherited setters.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.content.Context;
import android.view.Window;

public class TipDialog extends ActivityDialog{
    
    private Context context;

    /**根据上下文构造对话框
     * @param context
     * @param theme
     */
    public TipDialog(Context context,int theme) {
        super(context,theme);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        
        setActivateText("我知道了");
        setChangeAccountHidden(true);
        setCancelHidden(true);
        setTextTwoHidden(true);
    
        setScrollHidden(false);
        
    }
    
    public void setMessageText(String msg){
        setTextFour(msg);
    }
    
    public void setSize(int width,int hight){
        setScrollSize(width,hight);
    }
}
