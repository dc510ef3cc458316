package com.lanvelor.model;

import java.util.List;

/**
 * A category of the older home page API with its dramas; image is the base address of the
 * dramas' images for some types.
 */
public class VodCateInfo {
    /**
     * Base address for the dramas' relative images, used only for some types.
     */
    private String image;
    private List<DramaInfo> drama_list;

    public String getImage() {
        return image;
    }

    public List<DramaInfo> getDrama_list() {
        return drama_list;
    }
}
