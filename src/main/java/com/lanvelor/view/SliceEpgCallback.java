/*
 * Receives the playback day's fetched programmes: a null list ends the load and hides the spinner,
 * and any other list goes to SliceEpgItemsBuilder on a new thread with the request values held
 * here.
 */
package com.lanvelor.view;

import android.view.View;

import app.callback.EpgListener;

import com.lanvelor.model.EpgItem;

import java.util.List;

class SliceEpgCallback implements EpgListener {

    final boolean initial;
    final long dayStartMillis;
    final List items;
    final long targetMillis;
    final EpgBarView epgBarView;

    /**
     * Takes dayStartMillis before items, the reverse of DayEpgCallback.
     */
    SliceEpgCallback(EpgBarView epgBarView, boolean initial, long targetMillis, long dayStartMillis, List items){

        this.epgBarView  = epgBarView;
        this.initial = initial;
        this.targetMillis = targetMillis;
        this.dayStartMillis = dayStartMillis;
        this.items = items;

    }

    @Override
    public void onEpgLoaded(final List<EpgItem> epgItems) {

        if(epgItems==null){
            epgBarView.loading = false;
            epgBarView.loadingBar.setVisibility(View.GONE);
            return;
        }

        new Thread(new SliceEpgItemsBuilder(this, epgItems)).start();

    }
}
