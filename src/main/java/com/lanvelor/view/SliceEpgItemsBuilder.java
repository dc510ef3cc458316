/*
 * Expands the fetched programmes into one entry per minute, newest first, on a worker thread, then
 * posts SliceEpgUiUpdater. Matching minutes reuse the fetched item, shown and alternately long;
 * the rest are hidden placeholders.
 */
package com.lanvelor.view;

import com.lanvelor.model.EpgItem;

import java.util.List;

class SliceEpgItemsBuilder implements Runnable{

    final SliceEpgCallback callback;
    final List epgItems;

    SliceEpgItemsBuilder(SliceEpgCallback callback, List epgItems){
        this.callback = callback;
        this.epgItems = epgItems;
    }
    @Override
    public void run() {
        long offsetMillis;
        if(callback.initial){
            // The first load goes 4.5 h past the target, e.g. 23:00 gives 03:30 the next day.
            offsetMillis = callback.targetMillis + 3600 * 4 * 1000 + 3600 * 1000 / 2;
        }else{
            offsetMillis = callback.targetMillis;
        }
        boolean previousLong = false;
        // Unlike the day builder, there is no bare first entry, and the last entry is
        // dayStartMillis itself.
        for(; callback.dayStartMillis <= offsetMillis;offsetMillis -= 60000){
            EpgItem epgItem = new EpgItem();
            epgItem.setStartTime(offsetMillis);
            if(epgItems.contains(epgItem)){
                int i = epgItems.indexOf(epgItem);
                epgItem = (EpgItem) epgItems.get(i);

                if(!previousLong){
                    epgItem.setLong(true);
                }else{
                    epgItem.setLong(false);
                }
                previousLong = !previousLong;
                epgItem.setShow(true);
            }else{
                epgItem.setShow(false);
            }

            callback.items.add(epgItem);

        }

        callback.epgBarView.post(new SliceEpgUiUpdater(this));
    }
}
