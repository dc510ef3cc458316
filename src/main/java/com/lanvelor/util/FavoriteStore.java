/*
 * Singleton over the SharedPreferences file named by prefName, storing string sets by key. init
 * must set the context before any other call, since each other method opens the file through it.
 * Writes use commit, which writes synchronously and returns whether it succeeded.
 */
package com.lanvelor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;

public class FavoriteStore {

    private static FavoriteStore instance = null;
    private Context context;


    private FavoriteStore() {
    }

    public static synchronized FavoriteStore getInstance() {
        if (instance == null) {
            instance = new FavoriteStore();
        }
        return instance;
    }
    /**
     * Public and not final: changing it sends every later call to another file.
     */
    public static String prefName = "FavoriteSet";

    /**
     * 删除所有数据
     */
    public boolean clearAll()
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        return editor.commit();
    }
    /**
     * 删除一项数据
     */
    public boolean removeKey(String key)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Putting a null set removes the key, as the Editor's contract treats null like remove.
        editor.putStringSet(key, null);
        return editor.commit();
    }
    /**
     * 根据key读取存储的value
     */
    public Set<String> getFavorites(String key, Set<String> defaultValues)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Returns defaultValues when the key is absent; callers passing null read null as nothing
        // saved.
        return sharedPreferences.getStringSet(key, defaultValues);
    }
    public void init(Context context) {
        this.context = context;
    }

    /**
     * 向SharedPreferences存储数据
     *
     * @param key 存储节点名称
     */
    public boolean saveFavorites(String key,Set<String> value) {

        Log.e("1111", "putStringSet: key="+key);
        Log.e("1111", "putStringSet: value="+value);
        //存储节点文件名称,读写方式

        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(key,value);
        return editor.commit();
    }
}
