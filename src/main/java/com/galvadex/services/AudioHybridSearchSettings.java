/*
 * Mutable holder of public defaults: search timeout, correction, a data directory on external
 * storage, database file name and base URL.
 */
package com.galvadex.services;

import android.os.Environment;

public class AudioHybridSearchSettings {
	public int searchTimeout = 4500;

	public String dataDirectory = Environment.getExternalStorageDirectory().getPath();

	public int correction = 1500;

	public String fileName = "testFPDB.dat";

	public String url = "http://localhost/fdb/";
}
