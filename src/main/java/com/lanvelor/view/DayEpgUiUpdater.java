/*
 * Applies a built day list on the UI thread. It ends the loading state, then either shows the
 * strip and replaces its cells on the first load or appends an older day after the existing cells.
 * On the first load it also scrolls the strip to the current time once the strip is laid out.
 */
package com.lanvelor.view;

import android.view.View;

class DayEpgUiUpdater implements Runnable {
    final DayEpgItemsBuilder builder;
    DayEpgUiUpdater(DayEpgItemsBuilder builder){
        this.builder = builder;
    }
    @Override
    public void run() {
        // If the view has no spinner, the whole update is skipped and loading stays set.
        if(builder.callback.epgBarView.loadingBar!=null){
            builder.callback.epgBarView.loading = false;
            builder.callback.epgBarView.loadingBar.setVisibility(View.GONE);
            if(builder.callback.initial){
                builder.callback.epgBarView.epgRecycler.setVisibility(View.VISIBLE);

                builder.callback.epgBarView.epgAdapter.setItems(builder.callback.items);
            }else{
                builder.callback.epgBarView.epgAdapter.appendItems(builder.callback.items);
            }
            if(builder.callback.initial){
                // Offset is set before the layout wait because scrollStoredOffsetOnLayout reads the
                // stored value.
                builder.callback.epgBarView.scrollOffset = builder.callback.epgBarView.calcNowScrollOffset() - builder.callback.epgBarView.minuteWidth/2;
                builder.callback.epgBarView.scrollStoredOffsetOnLayout(builder.callback.epgBarView.epgRecycler);

            }
        }
    }
}
