/*
 * Base class with empty callbacks for change notifications registered through DataManager.
 * Subclasses override only the events they need, and onCareKnowledgeSetChange is given a Care that
 * may be null.
 */
package com.sellavo.datamanage;

import android.support.annotation.Nullable;

import com.sellavo.data.Care;

public abstract class DataObserver {
    public void onCategorySetChanged(){}
    public void onProductListChanged(){}
    public void onCareSetChanged(){}
    public void onShoppingCartProductSetChanged(){}
    public void onUserStateChanged(boolean hasLogin){}
    public void onAddressSetChange(){}
    public void onOrderSetChanged(){}
    public void onOrderDetailChange(){}
    public void onShoppingCarDelete(){}

    public void onCareKnowledgeSetChange(@Nullable Care care){}
}
