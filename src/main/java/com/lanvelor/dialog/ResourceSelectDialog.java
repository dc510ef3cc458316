/*
 * Lists a channel's alternative stream URLs for the user to pick from. showItems renames each
 * item, binds the items and shows the dialog. A tap records the position, sets the selected flag
 * and dismisses, and callers read getSelected and getSelectedIndex after dismissal.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.adapter.ResourceSelectAdapter;
import com.lanvelor.model.ChannelUrlItem;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class ResourceSelectDialog extends BaseDialog {
    /**
     * Defaults to 0, so getSelectedIndex reads 0 when nothing was tapped; check getSelected first.
     */
    private int selectedIndex = 0;
    private boolean selected;
    private TextView titleView;
    private RecyclerView listView;
    private ResourceSelectAdapter selectAdapter;
    private String[] resourceNames;
    private LinearLayoutManager layoutManager;

    public ResourceSelectDialog(Context context, int dialogType) {
        super(context, R.style.Theme_Tv_Alert, dialogType);
        setContentView(R.layout.dialog_resource);
        titleView = findViewById(R.id.select_title);
        titleView.setText(R.string.select_resource);
        listView = findViewById(R.id.list_view);
        layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        resourceNames = context.getResources().getStringArray(R.array.resource_name_table);
    }

    private void bindItems(List<ChannelUrlItem> datas) {
        if (resourceNames == null || resourceNames.length == 0) {
            dismiss();
        }

        for (int i = 0; i < datas.size(); i++) {
            String prefix = resourceNames[0].substring(0, resourceNames[0].length()-1);
            datas.get(i).setName(prefix + (i+1));
        }

        selectAdapter = new ResourceSelectAdapter(getContext());
        listView.setAdapter(selectAdapter);
        selectAdapter.setNewData(datas);
        selectAdapter.setOnItemClickListener((adapter, view, position) -> onItemSelected(adapter, view, position));
    }

    private void onItemSelected(BaseQuickAdapter adapter, View view, int position) {
        selected = true;
        selectedIndex = position;
        dismiss();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean getSelected() {
        return selected;
    }

    public void showItems(List<ChannelUrlItem> datas) {
        bindItems(datas);
        show();
    }
}
