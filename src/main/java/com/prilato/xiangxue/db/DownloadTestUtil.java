/*
 * Checks a downloaded m3u8 playlist against the .ts segment files next to it. It reads every line
 * as UTF-8, keeps the lines ending in .ts, and requires a final #EXT-X-ENDLIST line and at least
 * one segment. Each segment before the last must exist in the playlist's directory, and its number
 * must be one less than the next segment's. Passing returns the segment count; a missing file
 * returns 0; anything else, including read errors and numbers that cannot be parsed, returns -1.
 */
package com.prilato.xiangxue.db;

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

public class DownloadTestUtil {

    public static int completeTest(File m3u8File, boolean recoderTs) {
        try {
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(m3u8File), "utf-8"));
            List<String> list = new ArrayList<String>();
            String line=null;
            try {
                while ((line = bufReader.readLine()) != null ) {
                    list.add(line);
                }
            } finally {
                bufReader.close();
            }

            List<String> listTs = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).endsWith(".ts")) {
                    listTs.add(list.get(i));
                }
            }

            // An empty file skips this check but fails the segment check below, so it also yields
            // -1.
            if(list.size() > 0 && !"#EXT-X-ENDLIST".equals(list.get(list.size() - 1))){
                LogUtils.e("print","下载的m3u8文件不完整没有结尾");
                return -1;
            }

            if (listTs.size() == 0) { //无ts文件 错误
                LogUtils.e("print","下载的m3u8文件为空 无ts文件");
                return -1;
            }

            for (int i = 0; i < listTs.size(); i++) {
                // The last segment's file is not checked for existence here; it only serves as the
                // next side of the previous comparison.
                if ((i + 1) < listTs.size()) { //非最后一个
                    String currTs = listTs.get(i); //获取ts
                    String pathUrl = m3u8File.getParent() + "/" + currTs;
                    LogUtils.e("print","本地ts文件路径："+pathUrl);
                    File file = new File(pathUrl);
                    if (!file.exists()) { //文件不存在 下载的m3u8有残缺
                        return 0;
                    }
                    String nextTs = listTs.get(i + 1); //下一个ts

                    // The number is the text between the last '-' and ".ts". For example,
                    // "seg-07.ts" followed by "seg-08.ts" gives 7 and 8, which pass, while
                    // "seg-07.ts" twice returns -1. A name without '-' is read from its start.
                    String idStr = currTs.substring(currTs.lastIndexOf("-") + 1, currTs.lastIndexOf(".ts"));
                    String nextIdStr = nextTs.substring(nextTs.lastIndexOf("-") + 1, nextTs.lastIndexOf(".ts"));
                    LogUtils.e("print","m3u8文件完整检测：idStr="+idStr+" nextIdStr="+nextIdStr);
                    int  id  = Integer.parseInt(idStr);
                    int  nextId  = Integer.parseInt(nextIdStr);
                    LogUtils.e("print","m3u8文件完整检测：id="+id+" nextId="+nextId);
                    if (id + 1 != nextId) { //相邻ts 的 01 02的差不为1 则前页重复 错误
                        LogUtils.e("print","下载的ts文件重复");
                        return -1;
                    }
                }
            }

            return listTs.size();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtils.e("print","m3u8文件不存在");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

}
