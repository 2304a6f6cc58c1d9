/*
 * Plays spoken prompt sounds through one shared SoundPool. getMusicUtil returns a single instance
 * built with the first context passed. loadMusic must run before play. destroy releases the pool
 * and clears the singleton, so the next getMusicUtil call builds a new one.
 */
package com.example.si_aosclient_sys.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.example.si_aosclient_sys.R;

import java.util.HashMap;
import java.util.Map;

public class MusicUtil {
	private static MusicUtil music;
	private int musicId = 0;
	private Context context;
	private Map<Integer, Integer> musicIdMap = new HashMap<Integer, Integer>();
	/**
	 * Allows up to 10 streams at once on the music stream.
	 */
	private SoundPool pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

	private MusicUtil(Context context) {
		this.context = context;
	}

	public static MusicUtil getMusicUtil(Context context) {
		if (music == null) {
			music = new MusicUtil(context);
		}
		return music;
	}

	public void loadMusic() {
		// Maps each raw resource ID to the sound ID that load returns; play looks sounds up by the
		// resource ID.
		musicIdMap.put(R.raw.diantou, pool.load(context, R.raw.diantou, 0));
		musicIdMap.put(R.raw.guangxian, pool.load(context, R.raw.guangxian, 0));
		musicIdMap.put(R.raw.leftrightyaotou, pool.load(context,
				R.raw.leftrightyaotou, 0));
		musicIdMap.put(R.raw.lianzhiyukuangnei, pool.load(context,
				R.raw.lianzhiyukuangnei, 0));
		musicIdMap.put(R.raw.openclosemouth, pool.load(context,
				R.raw.openclosemouth, 0));
		musicIdMap.put(R.raw.toubaizheng,
				pool.load(context, R.raw.toubaizheng, 0));
		musicIdMap.put(R.raw.updownhead,
				pool.load(context, R.raw.updownhead, 0));
		musicIdMap.put(R.raw.yangtou, pool.load(context, R.raw.yangtou, 0));
		musicIdMap.put(R.raw.youyaotou, pool.load(context, R.raw.youyaotou, 0));
		musicIdMap.put(R.raw.zhayan, pool.load(context, R.raw.zhayan, 0));
		musicIdMap.put(R.raw.zuoyaotou, pool.load(context, R.raw.zuoyaotou, 0));
	}

	public void play(int id) {
		if (pool != null) {
			// Stops the previous prompt first so only the newest one plays; id must have been
			// loaded, since a missing key makes the unboxed lookup throw.
			if (musicId != 0 && pool != null) {
				pool.stop(musicId);
			}
			musicId = pool.play(musicIdMap.get(id), 1f, 1f, 0, 0, 1.0f);
		}
	}

	public void closeMusic() {
	}

	/** 释放资源 **/
	public void destroy() {
		if (pool != null) {
			pool.release();
			pool = null;
		}
		musicIdMap.clear();
		music = null;
	}
}
