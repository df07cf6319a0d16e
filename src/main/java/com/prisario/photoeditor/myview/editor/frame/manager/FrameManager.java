/*
 * Loads the frame catalogue from the asset frame.xml into a static map from FrameType to FrameItem
 * lists, and turns a chosen FrameItem into a Drawable. getInstance or init must run first: both
 * createDrawable and getFrames read the map that init fills. Parsing builds items from <layout>
 * elements, then buckets them by their numeric type. createDrawable uses a bundled resource for
 * type 1 items and decodes a downloaded file for type 2 items. The numeric types 0, 1 and 2 line
 * up with POSTER, SIMPLE and DAZZLE.
 */
package com.prisario.photoeditor.myview.editor.frame.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.myview.editor.frame.model.FrameItem;
import com.prisario.photoeditor.myview.editor.frame.model.FrameType;
import com.lb.library.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import photo.selfie.beauty.candy.camera.R;

public class FrameManager {

    /**
     * Each new instance reloads the static map from the asset.
     */
    private FrameManager(Context context) {
        FrameManager.init(context);
    }

    private static FrameManager instance;
    /**
     * Shared by every caller and filled by init; stays null if the asset cannot be opened or
     * parsed.
     */
    private static HashMap<FrameType, List<FrameItem>> framesByType;

    /**
     * Returns null for a null bean, for any type other than 1 or 2, and for a type 2 file that
     * cannot be decoded.
     */
    public static Drawable createDrawable(Context context, FrameItem bean) {
        if (bean == null) return null;
        Drawable drawable = null;
        if (bean.getType() == 1) {
            // indexOf matches by FrameItem.equals (type and previewIcon), so the bean's position
            // in the SIMPLE list picks its bundled drawable; that list keeps the order of
            // frame.xml.
            int position = framesByType.get(FrameType.SIMPLE).indexOf(bean);
            LogUtil.log("myTag", "position==" + position);
            // Any position outside 0..8, including -1 when the bean is not in the list, falls back
            // to frame0.
            int DrawableId = R.drawable.frame0;
            switch (position) {
                case 0:
                    DrawableId = R.drawable.frame0;
                    break;
                case 1:
                    DrawableId = R.drawable.frame1;
                    break;
                case 2:
                    DrawableId = R.drawable.frame2;
                    break;
                case 3:
                    DrawableId = R.drawable.frame3;
                    break;
                case 4:
                    DrawableId = R.drawable.frame4;
                    break;
                case 5:
                    DrawableId = R.drawable.frame5;
                    break;
                case 6:
                    DrawableId = R.drawable.frame6;
                    break;
                case 7:
                    DrawableId = R.drawable.frame7;
                    break;
                case 8:
                    DrawableId = R.drawable.frame8;
                    break;
            }
            drawable = ContextCompat.getDrawable(context, DrawableId);
        } else if (bean.getType() == 2) {
            // The local path is the one set during parsing, so the frame file must already be on
            // disk there.
            Bitmap bitmap = BitmapFactory.decodeFile(bean.getLocalPath());
            if (bitmap == null) return null;
            byte[] bytes = bitmap.getNinePatchChunk();
            // A bitmap that carries a nine-patch chunk becomes a stretchable NinePatchDrawable
            // with zero padding; otherwise it is drawn as a plain bitmap.
            drawable = NinePatch.isNinePatchChunk(bytes) ? new NinePatchDrawable(bitmap, bytes,
                    new Rect(), null) : new BitmapDrawable(bitmap);
        }
        return drawable;
    }

    public static FrameManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the static singleton keeps no shorter-lived
            // context.
            instance = new FrameManager(context.getApplicationContext());
        }
        return instance;
    }

    public static void init(Context context) {
        try {
            // On an IOException the stack trace is printed and the map keeps its previous value.
            framesByType = parseFrames(context.getAssets().open("frame.xml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the XML is malformed or unreadable; otherwise the result always has all
     * three FrameType keys, each possibly with an empty list.
     */
    private static HashMap<FrameType, List<FrameItem>> parseFrames(InputStream inputStream) {
        List<FrameItem> beans = new ArrayList<>();
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            FrameItem temp = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlPullParser.getName();
                        if (nodeName != null && nodeName.equals("layout")) {
                            // Each <layout> start tag opens a new item whose type comes from its
                            // "type" attribute; a missing or non-numeric attribute throws
                            // NumberFormatException.
                            temp = new FrameItem();
                            temp.setType(Integer.parseInt(xmlPullParser.getAttributeValue(null, "type")));
                        }
                        // Child text is only taken once a <layout> has been opened, and it is
                        // trimmed of surrounding whitespace.
                        if (nodeName != null && nodeName.equals("downloadPath") && temp != null) {
                            temp.setDownloadPath(xmlPullParser.nextText().trim());
                        }
                        if (nodeName != null && nodeName.equals("previewIcon") && temp != null) {
                            temp.setPreviewIcon(xmlPullParser.nextText().trim());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Closing </layout> turns the item's relative paths into full ones before
                        // storing it.
                        if (xmlPullParser.getName().equals("layout")) {
                            if (temp.getType() != 1) {
                                // Type 1 items use bundled resources, so only the other types get
                                // a full download URL and a local file name. The file name is the
                                // hash of the full URL, which can be negative, e.g. frameDir +
                                // "-12345".
                                temp.setDownloadPath(DownloadUrls.resourceBaseUrl
                                        + temp.getDownloadPath());
                                temp.setLocalPath(DownloadUrls.frameDir
                                        + temp.getDownloadPath().hashCode());
                            }
                            temp.setPreviewIcon(DownloadUrls.resourceBaseUrl
                                    + temp.getPreviewIcon());
                            beans.add(temp);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return null;
        }

        // Items whose type is not 0, 1 or 2 are dropped here.
        HashMap<FrameType, List<FrameItem>> result = new HashMap<>();
        List<FrameItem> posters = new ArrayList<>();
        List<FrameItem> simples = new ArrayList<>();
        List<FrameItem> dazzles = new ArrayList<>();
        for (FrameItem t : beans) {
            switch (t.getType()) {
                case 0:
                    posters.add(t);
                    break;
                case 1:
                    simples.add(t);
                    break;
                case 2:
                    dazzles.add(t);
                    break;
            }
        }
        result.put(FrameType.POSTER, posters);
        result.put(FrameType.SIMPLE, simples);
        result.put(FrameType.DAZZLE, dazzles);
        return result;
    }

    /**
     * Returns null until init has loaded the catalogue successfully.
     */
    public List<FrameItem> getFrames(FrameType frameType) {
        if (framesByType == null) {
            return null;
        }
        return framesByType.get(frameType);
    }

}
