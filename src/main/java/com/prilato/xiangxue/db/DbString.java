/*
 * Constants naming the cache table, its schema version and the download state codes stored in its
 * state column.
 */
package com.prilato.xiangxue.db;

public class DbString {
    //table default info
    public static String CACHE_DB = "cache";
    public static int CACHE_VERSION_ID = 1;

    /**
     * 下载状态 -1表示错误，0正在下载，1缓存结束，2为下载失败
     */
    public static int CACHE_NULL = -1;
    public static int CACHE_DOWNLOADING = 0;
    public static int CACHE_END = 1;
    public static int CACHE_FAIL = 2;
}
