/*
 * Models a home-page response that holds a return code and a list of per-type drama groups. Once
 * the data is populated, HomeAllOnePageData.initData walks every group. Each group writes its
 * domain into the shared ErrorMessages.typeDomains map for movies, series or animes, then rewrites
 * every drama image path in its category lists into a full address.
 */
package com.lanvelor.model;

import com.lanvelor.jni.ErrorMessages;

import java.util.List;

public class HomeAllOnePageResp {

    private int ret_code;
    private HomeAllOnePageData data;

    public int getRet_code() {
        return ret_code;
    }

    public void setRet_code(int ret_code) {
        this.ret_code = ret_code;
    }

    public HomeAllOnePageData getData() {
        return data;
    }

    public void setData(HomeAllOnePageData data) {
        this.data = data;
    }

    /**
     * Wraps the list of type groups. Its initData fans out to each AllDramaList in list order.
     */
    public static class HomeAllOnePageData {
        private List<AllDramaList> all_drama_list;

        public List<AllDramaList> getAll_drama_list() {
            return all_drama_list;
        }

        public void setAll_drama_list(List<AllDramaList> all_drama_list) {
            this.all_drama_list = all_drama_list;
        }
        /**
         * Needs all_drama_list to be set first. Call it only once per response, because each call
         * prepends the base address to the image paths again.
         */
        public void initData() {
            for (AllDramaList allDramaList : all_drama_list) {
                allDramaList.initData();
            }
        }
    }

    /**
     * Describes one content type. type_dm is used as the base address for image paths, and
     * type_name decides which keys and prefixes initData applies.
     */
    public static class AllDramaList {
        private List<VodCateInfo> cate_drama_list;
        private String type_dm;
        private int type_dmnum;
        private String type_name;
        private List<VodCateInfo> type_cate_list;

        public List<VodCateInfo> getCate_drama_list() {
            return cate_drama_list;
        }

        public void setCate_drama_list(List<VodCateInfo> cate_drama_list) {
            this.cate_drama_list = cate_drama_list;
        }

        public String getType_dm() {
            return type_dm;
        }

        public void setType_dm(String type_dm) {
            this.type_dm = type_dm;
        }

        public int getType_dmnum() {
            return type_dmnum;
        }

        public void setType_dmnum(int type_dmnum) {
            this.type_dmnum = type_dmnum;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        /**
         * Falls back to cate_drama_list when type_cate_list was never set, so initData still finds
         * categories in responses that fill only one of the two lists.
         */
        public List<VodCateInfo> getType_cate_list() {
            if (type_cate_list == null) {
                return cate_drama_list;
            }
            return type_cate_list;
        }

        public void setType_cate_list(List<VodCateInfo> type_cate_list) {
            this.type_cate_list = type_cate_list;
        }
        /**
         * Records this type's domain in the shared typeDomains map, then prefixes every drama
         * image in every category that has a non-empty drama list.
         */
        public void initData() {
            // Only three names write to the map: movies to key 1, series to key 2 and animes to
            // key 4. Any other type_name leaves the map unchanged, and a later group with the same
            // name replaces the earlier value.
            if (type_name.equals("movies")) {
                ErrorMessages.typeDomains.put(1, type_dm);
            } else if (type_name.equals("series")) {
                ErrorMessages.typeDomains.put(2, type_dm);
            } else if (type_name.equals("animes")) {
                ErrorMessages.typeDomains.put(4, type_dm);
            }
            // A null or empty category list skips the image rewrite entirely. Within the list,
            // categories whose drama list is null or empty are skipped one by one.
            List<VodCateInfo> cateList = getType_cate_list();
            if(cateList != null && cateList.size() != 0){
                for (VodCateInfo cateInfo : cateList) {
                    List<DramaInfo> dramaList = cateInfo.getDrama_list();
                    if (dramaList == null || dramaList.size() == 0) {
                        continue;
                    }
                    // Prefix each image path with the category's or the type's base address
                    for (DramaInfo info: dramaList){
                        // For these provider or recommendation names, the category's own image
                        // field is the prefix. For example, category image "c/" and drama image
                        // "a.jpg" give "c/a.jpg". Every other type uses type_dm instead, so "d/"
                        // plus "a.jpg" gives "d/a.jpg".
                        if (type_name.equals("recommend") ||type_name.equals("Netflix")|| type_name.equals("nfix")
                                || type_name.equals("Disney+") || type_name.equals("D+")|| type_name.equals("HBO")
                                || type_name.equals("H+")|| type_name.equals("Prime")|| type_name.equals("APV")) {
                            info.setImage(cateInfo.getImage() + info.getImage());
                        } else {
                            info.setImage(type_dm + info.getImage());
                        }
                    }

                }
            }


        }
    }
}
