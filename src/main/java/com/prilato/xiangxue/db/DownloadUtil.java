/*
 * Fetches an HLS playlist over HttpURLConnection and returns the media playlist's lines for
 * downloading segment by segment. downTwoM3U8AndAnalysis downloads the given URL, takes the first
 * stream under #EXT-X-STREAM-INF through findVariant, downloads that, and checks with hasSegments
 * that it has #EXTINF entries. absolutize then resolves each non-tag line against the URL it was
 * read from. A URL that is already a media playlist skips the second download.
 */
package com.prilato.xiangxue.db;

import com.prilato.xiangxue.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载并解析M3U8：先下载主列表(master playlist)，再下载其中的子列表(variant playlist)，
 * 返回子列表的各行，其中的TS分段地址都转为完整的网络地址，供 DownloadThread 逐个下载
 */
public class DownloadUtil {

    private static final String TAG = "DownloadUtil";

    /**
     * 下载两级M3U8并解析
     *
     * @param url 主M3U8地址
     * @return 子M3U8的非空行(标签原样保留，分段地址为绝对地址)，失败返回null
     */
    public static List<String> downTwoM3U8AndAnalysis(String url) {
        try {
            URL masterUrl = new URL(url);
            List<String> lines = downM3U8(masterUrl);
            if (lines == null) {
                return null;
            }
            URL variantUrl = findVariant(masterUrl, lines);
            // null means no #EXT-X-STREAM-INF tag was followed by a URI line.
            if (variantUrl == null) {
                // 本身已经是子列表(含分段)，直接使用
                return hasSegments(lines) ? absolutize(masterUrl, lines) : null;
            }
            List<String> variantLines = downM3U8(variantUrl);
            // Only one level of nesting is followed; a variant that is itself a master, with no
            // #EXTINF, gives null.
            if (variantLines == null || !hasSegments(variantLines)) {
                return null;
            }
            // Resolved against the variant, so a line seg0.ts in a playlist at /a/v/index.m3u8
            // becomes /a/v/seg0.ts on the same host.
            return absolutize(variantUrl, variantLines);
        } catch (IOException e) {
            LogUtils.e(TAG, "downTwoM3U8AndAnalysis " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * 下载一个M3U8，返回去掉首尾空白后的非空行；非200响应或内容不是M3U8时返回null
     */
    private static List<String> downM3U8(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, url + " response code=" + conn.getResponseCode());
                return null;
            }
            List<String> lines = new ArrayList<String>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Trimming removes stray \r and spaces so the startsWith checks match, and
                    // skipping blanks makes the line after a tag its URI.
                    line = line.trim();
                    if (line.length() > 0) {
                        lines.add(line);
                    }
                }
            } finally {
                reader.close();
            }
            // #EXTM3U must open the first non-blank line; an empty body counts as not a playlist.
            if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
                LogUtils.e(TAG, url + " is not a m3u8 playlist");
                return null;
            }
            return lines;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 主列表中 #EXT-X-STREAM-INF 后面的第一个地址即子列表地址
     */
    private static URL findVariant(URL base, List<String> lines) throws IOException {
        // Stops one short because the URI is read from the next line; the first matching stream
        // wins, not the highest bandwidth.
        for (int i = 0; i < lines.size() - 1; i++) {
            if (lines.get(i).startsWith("#EXT-X-STREAM-INF")) {
                String next = lines.get(i + 1);
                if (!next.startsWith("#")) {
                    return new URL(base, next);
                }
            }
        }
        return null;
    }

    private static boolean hasSegments(List<String> lines) {
        for (String line : lines) {
            if (line.startsWith("#EXTINF")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把相对的分段地址按列表地址补全
     */
    private static List<String> absolutize(URL base, List<String> lines) throws IOException {
        List<String> result = new ArrayList<String>(lines.size());
        for (String line : lines) {
            result.add(line.startsWith("#") ? line : new URL(base, line).toString());
        }
        return result;
    }
}
