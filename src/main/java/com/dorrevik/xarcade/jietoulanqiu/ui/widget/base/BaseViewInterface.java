/*
 * Contract for views that take lifecycle calls, answer the back key, can be locked against touch
 * and report whether they are showing; extending Constants lets implementers use its constants
 * without qualification.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget.base;

import com.dorrevik.xarcade.jietoulanqiu.Constants;

public interface BaseViewInterface extends Constants {
    
    public void onStop();
    
    public void onDestroy();

    public void onConfigurationChanged(boolean isProt);

    public boolean onBackPressed();
    
    /**
     * <br>功能简述: 锁住View
     * <br>功能详细描述:锁住View后，View拦截并消费所有touch事件，子View不再收到touch事件
     */
    public void lock();
    
    /**
     * <br>功能简述: 解锁View
     * <br>功能详细描述:解锁后恢复正常的touch事件分发
     */
    public void unLock();


    public boolean isLocked() ;

    public boolean isShowing() ;

    public void onShow();

    public void setVisible(boolean visible) ;

}
