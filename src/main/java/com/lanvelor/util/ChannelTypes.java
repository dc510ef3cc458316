package com.lanvelor.util;

public class ChannelTypes {

    /**
     * Category ids; compare cateid values against these.
     */
    public static class Classify {
        /**
         * The favourite category; the same key as AppConstants.NumericCodes.favoriteCateId.
         */
        public static final int FAVORITE = AppConstants.NumericCodes.favoriteCateId;
    }
}
