/*
 * Lists the parental lock categories through BaseQuickAdapter with the item_lock_classify layout,
 * binding each category's name and a lock icon.
 */
package com.lanvelor.adapter;

import android.content.Context;

import com.lanvelor.R;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.util.CategoryLockStore;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Categories of the parental lock list; the lock mark shows for categories in CategoryLockStore.
 */
public class LockClassifyAdapter extends BaseQuickAdapter<LiveCateInfo, BaseViewHolder> {

    public LockClassifyAdapter(Context context) {
        super(R.layout.item_lock_classify);
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveCateInfo item) {
        helper.setText(R.id.tv_name, item.getClassify());
        // Shown only when lockedCategories is not null and has the category's cateid as a key; a
        // null map shows every category unlocked.
        helper.setVisible(R.id.iv_lock, CategoryLockStore.lockedCategories != null
                && CategoryLockStore.lockedCategories.containsKey(item.getCateid()));
    }
}
