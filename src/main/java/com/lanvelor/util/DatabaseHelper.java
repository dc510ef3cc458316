/*
 * Holds one FinalDb for the app database file "global.db" at schema version 3 and reads the stored
 * AdInfo rows from it. init must be called with a Context before getAds or getDb, since db stays
 * null until then; opening an older file runs upgradeListener, which adds the newer columns.
 */
package com.lanvelor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanvelor.model.AdInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 数据库管理
 */

public class DatabaseHelper {
	private AppLogger logger = AppLogger.getInstance();
    private Context context;
    private FinalDb db = null;
    private static DatabaseHelper instance = null;
    private DatabaseHelper(){
    }

	public static synchronized DatabaseHelper getInstance() {
		if (instance == null) {
			instance = new DatabaseHelper();
		}
		return instance;
	}
	/**
	 * Returns the stored rows, or a new empty list when the query gives null or nothing, so
	 * callers never get null.
	 */
	public List<AdInfo> getAds(){
		List<AdInfo> ads = db.findAll(AdInfo.class);
		if(ads != null && ads.size() > 0){
			return ads;
		}
		return new ArrayList<>();
	}
    public FinalDb getDb() {
		return db;
	}
	
	/**
	 * 初始化数据库
	 */
	public void init(Context c) {
        this.context = c;
		db = FinalDb.create(context, "global.db", false, 3, upgradeListener);
	}

	/**
	 * An instance field initializer, so it is already set when the constructor returns and init
	 * can pass it to FinalDb.create.
	 */
	FinalDb.DbUpdateListener upgradeListener = new FinalDb.DbUpdateListener() {

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			logger.info("oldVersion="+oldVersion+", newVersion="+newVersion);
			// A database at version 1 gets the version 2 columns and then, falling through, favtype;
			// a database at version 2 gets favtype.
			switch (oldVersion){
				case 1:{
                    db.execSQL("alter table DramaHistory add column dolby integer");
                    db.execSQL("alter table DramaHistory add column mtrack integer");
                    db.execSQL("alter table DramaHistory add column msub integer");
                    db.execSQL("alter table DramaHistory add column resolution integer");

                    db.execSQL("alter table DramaFavorite add column dolby integer");
                    db.execSQL("alter table DramaFavorite add column mtrack integer");
                    db.execSQL("alter table DramaFavorite add column msub integer");
                    db.execSQL("alter table DramaFavorite add column resolution integer");
				}
				// falls through: version 2's change is needed as well
				case 2:{
					db.execSQL("alter table DramaFavorite add column favtype text");
				}
				break;
				// Version 3, or any other old version, needs no change.
				default:
					break;
			}
		}
	};

}
