/*
 * Deletes a downloaded lesson's local playlist and segment files on a background LearnTask and
 * reports through the callback. The .m3u8 is read line by line, and each ".ts" entry is resolved
 * against the playlist's folder. Entries that resolve outside that folder are skipped. The kept
 * segments are deleted, then the parent folder of the first one, then the playlist itself.
 */
package com.prilato.xiangxue.db;

import com.prilato.xiangxue.util.LearnTask;
import com.prilato.xiangxue.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class Util {

    /**
     * On an exception error() is called, yet the request still returns the success string to the
     * LearnTask.
     */
    public static void deleteAllFile(LearnTask.IRequestCallback callback, final String m3u8Path) {
        LearnTask.IRequest request = new LearnTask.IRequest() {
            @Override
            public Object doRequest() {


                LogUtils.e("print", "m3u8Path=" + m3u8Path);

                File m3u8File = new File(m3u8Path);

                String dir = null;
                if (m3u8Path.endsWith(".m3u8")) {
                    // Keeps the trailing "/", e.g. "/a/b/x.m3u8" gives "/a/b/"; for other paths
                    // dir stays null, no segment is collected, and only the file is deleted.
                    dir = m3u8Path.substring(0, m3u8Path.lastIndexOf("/") + 1);
                }
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new InputStreamReader(new FileInputStream(m3u8File), "utf-8"));
                    String line = null;
                    List<String> tsList = new ArrayList<String>();
                    while ((line = br.readLine()) != null) {
                        // Entries written by DownloadThread look like "<name>/seg-3.ts" and
                        // resolve to "/a/b/<name>/seg-3.ts"; an entry such as "../x.ts" fails
                        // isInsideDir and is not deleted.
                        if (line.endsWith(".ts") && dir != null && isInsideDir(dir, dir + line)) {
                            tsList.add(dir + line);
                            LogUtils.e("print", "待删除的ts本地路径" + dir + line);
                        }
                    }
                    if (tsList != null && tsList.size() > 0) {
                        for (int i = 0; i < tsList.size(); i++) {
                            deleteTsFile(tsList.get(i));
                        }
                        File file = new File(tsList.get(0));
                        // File.delete removes a folder only when it is empty, so any leftover file
                        // keeps the folder.
                        file.getParentFile().delete();
                    }
                    m3u8File.delete();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callback.error("删除失败");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callback.error("本地无此文件");
                    LogUtils.e("print", "本地无此m3u8文件" + m3u8Path);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.error("删除失败");
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return "成功删除";
            }
        };
        LearnTask task = new LearnTask(request, callback);
        task.execute();
    }

    private static boolean isInsideDir(String dir, String path) {
        try {
            // The trailing separator stops "/a/bc/…" from counting as inside "/a/b"; if canonical
            // resolution fails, the path is treated as outside.
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static void deleteTsFile(String tsPath) {
        File f = new File(tsPath);
        // The delete result is ignored, so a segment that cannot be removed is skipped without an
        // error.
        f.delete();
    }

}
