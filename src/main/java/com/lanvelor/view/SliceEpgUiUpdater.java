/*
 * Applies a built slice list on the UI thread: it ends loading, replaces or appends the strip's
 * cells, and on the first load scrolls the strip.
 */
package com.lanvelor.view;

import android.view.View;

class SliceEpgUiUpdater implements Runnable{

    final SliceEpgItemsBuilder builder;
    SliceEpgUiUpdater(SliceEpgItemsBuilder builder){
        this.builder = builder;
    }
    @Override
    public void run() {
        if(builder.callback.epgBarView.loadingBar!=null){
            builder.callback.epgBarView.loading = false;
            builder.callback.epgBarView.loadingBar.setVisibility(View.GONE);

            if(builder.callback.initial){
                builder.callback.epgBarView.epgAdapter.setItems(builder.callback.items);
            }else{
                builder.callback.epgBarView.epgAdapter.appendItems(builder.callback.items);
            }
            if(builder.callback.initial){
                builder.callback.epgBarView.scrollOffset = builder.callback.epgBarView.calcSliceScrollOffset() + builder.callback.epgBarView.minuteWidth/2;
                // scrollEpgOnLayout also makes the strip visible after its first layout, which
                // this path otherwise never does.
                builder.callback.epgBarView.scrollEpgOnLayout();
            }
        }
    }
}
