/*
 * Expands one day's fetched programmes into one entry per minute, newest first, on a worker
 * thread, then posts DayEpgUiUpdater to the view. A minute for which the fetched list contains an
 * equal item reuses that item, shown and alternately long; other minutes are hidden placeholders.
 */
package com.lanvelor.view;

import com.lanvelor.model.EpgItem;

import java.util.List;

class DayEpgItemsBuilder implements Runnable{
    final DayEpgCallback callback;
    final List epgItems;

    DayEpgItemsBuilder(DayEpgCallback callback, List epgItems){
        this.callback = callback;
        this.epgItems = epgItems;
    }
    @Override
    public void run() {
        long offsetMillis;
        if(callback.initial){
            // The first load starts 3.5 h after the requested hour, e.g. 20:00 gives 23:30.
            offsetMillis = callback.targetMillis + 3600 * 3 * 1000 + 1800 * 1000;
        }else{
            offsetMillis = callback.targetMillis;
        }
        EpgItem endWithTimeStamp = new EpgItem();
        endWithTimeStamp.setStartTime(offsetMillis);
        callback.items.add(endWithTimeStamp);

        boolean previousLong = false;
        // Decrementing before adding ends the list one minute before dayStartMillis: from 23:30
        // that gives 1411 entries after the bare first one.
        while (callback.dayStartMillis <= offsetMillis) {
            offsetMillis -= 60000;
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
        callback.epgBarView.post(new DayEpgUiUpdater(this));
    }
}
