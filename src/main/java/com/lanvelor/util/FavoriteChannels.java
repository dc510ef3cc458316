/*
 * Keeps favorite channels in step across several places: the global set of display names (dname)
 * under "isFavoriteChannel" in FavoriteStore, one name set per group under "isFavoriteChannel"
 * plus the group name, the in-memory FAVORITE list in MyApplication.channelsByCate, and the
 * application's channel filter that isFavorite reads. Group names come from the comma-separated
 * "fav_kinds" preference, where "All" and "Add" are not stored groups. Both toggle methods clone
 * the channel, stamp the copy with the FAVORITE classify id, flip its membership by dname, sort
 * the list by numeric seq and write the global set back. FavoriteStore must already have its
 * context.
 */
package com.lanvelor.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveChannelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FavoriteChannels {
    /**
     * Removing takes the name out of the global set, the list and every group; adding puts it only
     * in the global set and the list, in no group. A null context or a failed clone leaves
     * everything unchanged.
     */
    public static void toggleFavorite(Context context, LiveChannelInfo channelInfo) {
        if (context == null) return;
        LiveChannelInfo cloned = null;
        try {
            cloned = channelInfo.clone();
            cloned.setClassifyId(ChannelTypes.Classify.FAVORITE);
        } catch (CloneNotSupportedException e) {
        }
        if (cloned == null) return;
        String dname = cloned.getDname();
        // Null means no global set has been saved yet, because the default passed is null; the
        // first favorite then takes the last else branch.
        Set<String> stringSet = FavoriteStore.getInstance().getFavorites("isFavoriteChannel", null);
        List<LiveChannelInfo> list = MyApplication.channelsByCate.get(ChannelTypes.Classify.FAVORITE);
        // Changes go into a copy, since the set returned by SharedPreferences must not be modified
        // in place.
        Set<String> newSet = new HashSet<>();
        if (stringSet != null) {
            newSet.addAll(stringSet);
            // 已收藏则移除收藏
            if (!TextUtils.isEmpty(dname) && newSet.contains(dname)) {
                // 取消收藏
                // 1. 移除收藏集合
                newSet.remove(dname);
                // 2. 更新列表
                if (list != null) {
                    // The iterator's remove avoids a ConcurrentModificationException and drops
                    // every entry with this name, duplicates included.
                    for (Iterator<LiveChannelInfo> iterator = list.iterator(); iterator.hasNext(); ) {
                        LiveChannelInfo info = iterator.next();
                        if (dname.equals(info.getDname())) {
                            iterator.remove();
                        }
                    }
                }
                // 3. 从对应的分组内也移除
                final SharedPrefs prefs = new SharedPrefs(context);
                String favoriteClassification = prefs.getStringWithDefault("fav_kinds", "All,Add");
                // For example "All,Add,Sports,News" updates only the Sports and News sets; groups
                // with no saved set are skipped.
                String[] split = favoriteClassification.split(",");
                for (int i = 0; i < split.length; i++) {
                    String cate = split[i];
                    if (cate.equals("All") || cate.equals("Add")) {
                        continue;
                    }
                    Set<String> oldCateList = FavoriteStore.getInstance().getFavorites("isFavoriteChannel" + cate, null);
                    if (oldCateList != null) {
                        Set<String> newCateList = new HashSet<>();
                        newCateList.addAll(oldCateList);
                        newCateList.remove(dname);
                        FavoriteStore.getInstance().saveFavorites("isFavoriteChannel" + cate, newCateList);
                    }
                }
                Toast.makeText(context, context.getResources().getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
            } else {
                // 1. 加入收藏集合
                newSet.add(dname);
                // A newly created list is only attached to channelsByCate by the put after
                // sorting.
                if (list == null) list = new ArrayList<>();
                // 2. 更新列表
                list.add(cloned);
                Toast.makeText(context, context.getResources().getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
            }
        } else {
            newSet.add(dname);
            if (list == null) list = new ArrayList<>();
            list.add(cloned);
            Toast.makeText(context, context.getResources().getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
        }
        // The filter gets the new set right away, so isFavorite sees the change at once.
        MyApplication.getInstance().setChannelFilter(newSet);
        if (list == null) list = new ArrayList<>();
        // Each seq must parse as an int, or parseInt throws; numeric order puts "9" before "10",
        // which string order would not.
        Collections.sort(list, (o1, o2) ->
                Integer.compare(
                        Integer.parseInt(o1.getSeq()),
                        Integer.parseInt(o2.getSeq())
                )
        );
        MyApplication.channelsByCate.put(ChannelTypes.Classify.FAVORITE, list);
        FavoriteStore.getInstance().saveFavorites("isFavoriteChannel", newSet);
    }

    /**
     * Like toggleFavorite, but also keeps the set of group kindTo: removing takes the name out of
     * the global set, the list and this group only, and adding to a named group is refused once it
     * holds 50 names. "All" has no stored group set.
     */
    public static void toggleFavoriteInKind(Context context, String kindTo, LiveChannelInfo channelInfo) {
        if (context == null) return;
        LiveChannelInfo cloned = null;
        try {
            cloned = channelInfo.clone();
            cloned.setClassifyId(ChannelTypes.Classify.FAVORITE);
        } catch (CloneNotSupportedException e) {
        }
        if (cloned == null) return;
        String dname = cloned.getDname();
        Set<String> stringSet = FavoriteStore.getInstance().getFavorites("isFavoriteChannel", null);
        // Loaded even for "All", but saved only when kindTo is not "All".
        Set<String> cateListFav = FavoriteStore.getInstance().getFavorites("isFavoriteChannel" + kindTo, null);
        Set<String> newSet = new HashSet<>();
        Set<String> newCateList = new HashSet<>();
        List<LiveChannelInfo> list = MyApplication.channelsByCate.get(ChannelTypes.Classify.FAVORITE);
        if (stringSet != null) {
            newSet.addAll(stringSet);
            if (cateListFav != null) {
                newCateList.addAll(cateListFav);
            }
            // 已收藏则移除收藏
            if (!TextUtils.isEmpty(dname) && newSet.contains(dname)) {
                // 取消收藏
                // 1. 移除收藏集合
                newSet.remove(dname);
                // Other groups that hold the name keep it here, unlike in toggleFavorite.
                newCateList.remove(dname);
                // 2. 更新列表
                if (list != null) {
                    for (Iterator<LiveChannelInfo> iterator = list.iterator(); iterator.hasNext(); ) {
                        LiveChannelInfo info = iterator.next();
                        if (dname.equals(info.getDname())) {
                            iterator.remove();
                        }
                    }
                }
                // 4. 移除成功
                ToastUtil.showToastResId(R.string.favorite_removed);
            } else if (!kindTo.equals("All") && newCateList.size() >= 50) {
                // 超过最大数量
                ToastUtil.showToastResId(R.string.favorite_group_full);
            } else {
                // 1. 加入收藏集合
                newSet.add(dname);
                // The cap check before this branch counts names already in the group: with 50
                // saved, the full-group toast shows and neither set nor list changes, though both
                // sets are still written back unchanged.
                newCateList.add(dname);
                // 2. 更新列表
                if (list == null) list = new ArrayList<>();
                list.add(cloned);
                // 3. 添加成功
                ToastUtil.showToastResId(R.string.favorite_added);
            }
        } else if (!kindTo.equals("All") && newCateList.size() >= 50) {
            // 超过最大数量
            ToastUtil.showToastResId(R.string.favorite_group_full);
        } else {
            // 1. 加入收藏集合
            newSet.add(dname);
            newCateList.add(dname);
            // 2. 更新列表
            if (list == null) list = new ArrayList<>();
            list.add(cloned);
            // 3. 添加成功
            ToastUtil.showToastResId(R.string.favorite_added);
        }
        // From here on the steps match toggleFavorite; a refused add still re-sorts the list and
        // rewrites the same data.
        MyApplication.getInstance().setChannelFilter(newSet);
        if (list == null) list = new ArrayList<>();
        Collections.sort(list, (o1, o2) ->
                Integer.compare(
                        Integer.parseInt(o1.getSeq()),
                        Integer.parseInt(o2.getSeq())
                )
        );
        MyApplication.channelsByCate.put(ChannelTypes.Classify.FAVORITE, list);
        FavoriteStore.getInstance().saveFavorites("isFavoriteChannel", newSet);
        // The "All" group is never written, matching getFavoriteChannels, which never reads it.
        if (!kindTo.equals("All")) {
            FavoriteStore.getInstance().saveFavorites("isFavoriteChannel" + kindTo, newCateList);
        }
    }

    /**
     * Resets the group list to "All,Add", clears every key in FavoriteStore, global and per-group
     * alike, and empties the in-memory list and filter.
     */
    public static void clearFavorites() {
        final SharedPrefs prefs = new SharedPrefs(MyApplication.getInstance());
        prefs.putString("fav_kinds", "All,Add");
        FavoriteStore.getInstance().clearAll();
        MyApplication.channelsByCate.put(ChannelTypes.Classify.FAVORITE, new ArrayList<>());
        MyApplication.getInstance().setChannelFilter(new HashSet<>());
    }

    public static List<LiveChannelInfo> getFavoriteChannels(Context context, String kindTo) {
        Set<String> oldTypeList = FavoriteStore.getInstance().getFavorites("isFavoriteChannel" + kindTo, null);
        Set<String> newSet = FavoriteStore.getInstance().getFavorites("isFavoriteChannel", null);
        List<LiveChannelInfo> result = new ArrayList<>();
        List<LiveChannelInfo> list = MyApplication.channelsByCate.get(ChannelTypes.Classify.FAVORITE);
        // For "All" the shared list itself is returned, not a copy, and may be null; changes by
        // the caller show in channelsByCate.
        if (kindTo.equals("All")) {
            return list;
        }
        if (list == null) {
            return result;
        }
        if (oldTypeList == null) {
            return result;
        }
        // Keeps list order and includes a channel only when its name is in both the global set and
        // the group set.
        for (int i = 0; i < list.size(); i++) {
            if (newSet.contains(list.get(i).getDname()) && oldTypeList.contains(list.get(i).getDname())) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    /**
     * Reads the in-memory filter rather than storage; false while the filter is null.
     */
    public static boolean isFavorite(String dname) {
        return MyApplication.getInstance().getChannelFilter() != null && MyApplication.getInstance().getChannelFilter().contains(dname);
    }
}
