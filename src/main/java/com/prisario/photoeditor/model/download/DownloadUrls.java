/*
 * Central list of remote addresses and local folders for downloadable resources. The two base urls
 * pass through resolve once, when the class is first loaded, so the resource.server property must
 * be set before then to have any effect. The other urls are built from those results, the folder
 * constants extend DownloadHelper.downloadDir, and font1Url and font2Url depend on the order of
 * fontUrls.
 */
package com.prisario.photoeditor.model.download;

public class DownloadUrls {
    public static String resourceBaseUrl = resolve("https://assets.example/");
    public static String fontFilterBaseUrl = resolve("https://content.example/");

    /**
     * With the system property "resource.server" set (for example "http://127.0.0.1:8080/"), a url
     * "https://host/path" is fetched from that server as "host/path"; otherwise it is kept.
     */
    public static String resolve(String url) {
        String server = System.getProperty("resource.server");
        if (server == null || !url.startsWith("https://")) {
            return url;
        }
        return server + url.substring("https://".length());
    }

    /**
     * Static fields are initialised in textual order, so these read resourceBaseUrl after resolve
     * has run.
     */
    public static final String versionJsonUrl = resourceBaseUrl + "version_4.json";
    public static final String listJsonUrl = resourceBaseUrl + "list_4.json";

    /**
     * Each folder constant ends in a slash, ready for a file name to be appended.
     */
    public static final String downloadDir = DownloadHelper.downloadDir + "/";

    public static final String backgroundDir = DownloadHelper.downloadDir + "/Background/";

    public static final String stickerDir = DownloadHelper.downloadDir + "/Sticker/";

    public static final String groupDir = DownloadHelper.downloadDir + "/Group/";

    public static final String borderDir = DownloadHelper.downloadDir + "/Border/";

    public static final String frameDir = DownloadHelper.downloadDir + "/Frame/";

    /**
     * Eighteen entries: the first is a system font family name and the next two are relative
     * paths, not urls; the other fifteen are remote.
     */
    public static String[] fontUrls = new String[]{"sans-serif-medium", "font/crafty_girls.ttf", "font/zeyada.ttf", fontFilterBaseUrl.concat("font/aclonica"), fontFilterBaseUrl.concat("font/aldrich"), fontFilterBaseUrl.concat("font/bungee_inline"), fontFilterBaseUrl.concat("font/delius_swash_caps"), fontFilterBaseUrl.concat("font/delius_unicase"), fontFilterBaseUrl.concat("font/diplomata"), fontFilterBaseUrl.concat("font/eater"), fontFilterBaseUrl.concat("font/faster_one"), fontFilterBaseUrl.concat("font/finger_paint"), fontFilterBaseUrl.concat("font/fontdiner_swanky"), fontFilterBaseUrl.concat("font/happy_monkey"), fontFilterBaseUrl.concat("font/jacques_francois_shadow"), fontFilterBaseUrl.concat("font/orbitron"), fontFilterBaseUrl.concat("font/pacifico"), fontFilterBaseUrl.concat("font/rock_salt")};

    /**
     * Ten filter urls, all under fontFilterBaseUrl.
     */
    public static String[] filterUrls = new String[]{fontFilterBaseUrl.concat("filters/lut_adore"), fontFilterBaseUrl.concat("filters/lut_fairy_tale"), fontFilterBaseUrl.concat("filters/lut_vintage"), fontFilterBaseUrl.concat("filters/lut_washout"), fontFilterBaseUrl.concat("filters/lut_washout_color"), fontFilterBaseUrl.concat("filters/lut_bleach"), fontFilterBaseUrl.concat("filters/lut_blue_crush"), fontFilterBaseUrl.concat("filters/lut_instant"), fontFilterBaseUrl.concat("filters/lut_process"), fontFilterBaseUrl.concat("filters/lut_punch")};

    /**
     * The two downloadable fonts of the old text-sticker screen: the first two remote entries of
     * fontUrls.
     */
    public static final String font1Url = fontUrls[3];
    /**
     * Inserting or removing entries before index 4 of fontUrls changes which fonts these two pick.
     */
    public static final String font2Url = fontUrls[4];
}
