/*
 * Receives one day's fetched programmes for the strip: a null list ends the load and hides the
 * spinner, and any other list goes to DayEpgItemsBuilder on a new thread with the request values
 * held here.
 */
package com.lanvelor.view;

import android.view.View;

import app.callback.EpgListener;

import com.lanvelor.model.EpgItem;

import java.util.List;

class DayEpgCallback implements EpgListener {
    final boolean initial;
    final List items;
    final EpgBarView epgBarView;
    /**
     * Parsed request end time; dayStartMillis is that day's midnight.
     */
    final long targetMillis;
    final long dayStartMillis;

    DayEpgCallback(EpgBarView epgBarView, boolean initial, long targetMillis, List items, long dayStartMillis){

        this.epgBarView = epgBarView;
        this.initial = initial;
        this.targetMillis = targetMillis;
        this.items = items;
        this.dayStartMillis = dayStartMillis;

    }

    @Override
    public void onEpgLoaded(final List<EpgItem> epgItems) {

        if(epgItems==null){
            epgBarView.loading = false;
            epgBarView.loadingBar.setVisibility(View.GONE);
            return;
        }

        new Thread(new DayEpgItemsBuilder(this, epgItems)).start();
    }
}
