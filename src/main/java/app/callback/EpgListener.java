/*
 * Callback that receives a list of EPG items once they are loaded.
 */
package app.callback;

import com.lanvelor.model.EpgItem;

import java.util.List;

public interface EpgListener {
    void onEpgLoaded(List<EpgItem> epgItems);
}
