/*
 * Copies drama metadata between the NewDramaInfo model and the favorite and history records, field
 * by field: id, title, poster, rating, type, Dolby, subtitle, audio track and resolution. Only the
 * favorite direction adds fields of its own.
 */
package com.lanvelor.util;

import com.lanvelor.model.DramaFavorite;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.model.VideoInfo;

public class DramaInfoConverter {

    public static DramaFavorite toFavorite(NewDramaInfo dramaInfo, String favType) {
        // A new favorite starts at episode 1, season 1 and position 0, whatever the source shows,
        // and is tagged with the given favType.
        DramaFavorite dramaFav = new DramaFavorite();
        dramaFav.setDramaid(dramaInfo.getContentId());
        dramaFav.setDramaname(dramaInfo.getAlbumTitle());
        dramaFav.setImage(dramaInfo.getPosterpath());
        dramaFav.setRtval(dramaInfo.getRating());
        dramaFav.setNum(1);
        dramaFav.setSeason(1);
        dramaFav.setSeek(0);
        dramaFav.setVideotype(dramaInfo.getType());
        dramaFav.setDolby(dramaInfo.getDolby());
        dramaFav.setMsub(dramaInfo.getMsub());
        dramaFav.setMtrack(dramaInfo.getMtrack());
        dramaFav.setResolution(dramaInfo.getResolution());
        dramaFav.setFavtype(favType);

        return dramaFav;
    }

    public static NewDramaInfo toDramaInfo(DramaFavorite favorite) {
        // NewDramaInfo gets only the shared fields; episode, season, position and favType are not
        // carried over.
        NewDramaInfo dramaInfo = new NewDramaInfo();
        dramaInfo.setContentId(favorite.getDramaid());
        dramaInfo.setAlbumTitle(favorite.getDramaname());
        dramaInfo.setPosterpath(favorite.getImage());
        dramaInfo.setType(favorite.getVideotype());
        dramaInfo.setRating(favorite.getRtval());
        dramaInfo.setDolby(favorite.getDolby());
        dramaInfo.setMsub(favorite.getMsub());
        dramaInfo.setMtrack(favorite.getMtrack());
        dramaInfo.setResolution(favorite.getResolution());

        return dramaInfo;
    }

    public static NewDramaInfo fromHistory(DramaHistory dramaHistory, VideoInfo vi) {
        // Builds the result from the history record with the same shared fields as toDramaInfo and
        // no playback position.
        NewDramaInfo det = new NewDramaInfo();
        det.setContentId(dramaHistory.getDramaid());
        det.setAlbumTitle(dramaHistory.getDramaname());
        det.setPosterpath(dramaHistory.getImage());
        det.setRating(dramaHistory.getRtval());
        det.setDolby(dramaHistory.getDolby());
        det.setMtrack(dramaHistory.getMtrack());
        det.setMsub(dramaHistory.getMsub());
        det.setResolution(dramaHistory.getResolution());
        det.setType(dramaHistory.getVideotype());

        return det;
    }
}
