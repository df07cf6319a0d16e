/*
 * Turns downloaded JSON files into model objects and views. loadWatermarkGroups parses the
 * catalogue into groups of WaterMarkInfo for the panel, and draw reads one unzipped watermark's
 * config and adds an ImageView or WatermarkTextView per item, placed by fractions of the layer's
 * layout-param size. Both read files through read on the calling thread and turn any I/O or JSON
 * failure into an empty result instead of an exception.
 */
package com.prisario.camera.watermark;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lb.library.FileUtil;
import com.lb.library.StreamUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the watermark catalogue and lays a watermark out.
 * <p>
 * The catalogue (WatermarkManager.getConfigPath()) is
 * {@code {"groups":[{"name":"Travel","items":[{"id":1,"name":"travel_1","thumb":url,"icon":url,"location":true}]}]}}.
 * An unzipped watermark is the folder "mark" + id holding {@code config.json}:
 * {@code {"items":[...]}}, each item placed at x, y (fractions of the layer, top left) and either
 * {@code "type":"image"} with {@code "src"} (a file of the folder) and {@code "width"} (fraction), or
 * a text with {@code "text"}, or {@code "format"} "date"/"stringDate" with {@code "pattern"}, or
 * {@code "locationType"} "0"/"1"; texts take {@code "size"} (sp), {@code "color"}, {@code "autoSize"},
 * {@code "allCaps"} and {@code "vertical"}.
 */
public class WaterMarkDrawer {

    /** The catalogue's groups, empty when it is not downloaded (or broken). */
    public static List<WatermarkGroup> loadWatermarkGroups() {
        // A missing required field (groups, items, id, name) throws and empties the whole result;
        // thumb and icon fall back to empty strings and location to false.
        List<WatermarkGroup> groups = new ArrayList<>();
        try {
            JSONArray array = read(WatermarkManager.getConfigPath()).getJSONArray("groups");
            for (int i = 0; i < array.length(); i++) {
                JSONObject group = array.getJSONObject(i);
                JSONArray items = group.getJSONArray("items");
                List<WaterMarkInfo> list = new ArrayList<>();
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    list.add(new WaterMarkInfo(item.getInt("id"), item.getString("name"), item.optString("thumb"),
                            item.optString("icon"), item.optBoolean("location")));
                }
                groups.add(new WatermarkGroup(group.getString("name"), list));
            }
        } catch (IOException | JSONException e) {
            // Returns the immutable empty list, unlike the mutable list of the normal path.
            return Collections.emptyList();
        }
        return groups;
    }

    private static JSONObject read(String path) throws IOException, JSONException {
        // try-with-resources closes the stream even when parsing fails; the file is read whole as
        // UTF-8.
        try (InputStream in = new FileInputStream(path)) {
            return new JSONObject(StreamUtil.readString(in, "UTF-8"));
        }
    }

    /** Clears the layer and, for a watermark (not null), lays out its items in it. */
    public static void draw(WaterMarkInfo info, WaterMarkLayout layout) {
        // Cleared first so a new watermark, or null, never leaves views of the previous one
        // behind.
        layout.removeAllViews();
        if (info == null) {
            return;
        }
        String dir = WatermarkManager.getWatermarkDir() + "/mark" + info.getId();
        if (!FileUtil.exists(dir + "/config.json")) {
            return;
        }
        // The layout-param size, set by WaterMarkLayout.setLayoutParams or setRotation, is used
        // instead of the measured size, so items can be placed before a layout pass.
        int width = layout.getLayoutParams().width;
        int height = layout.getLayoutParams().height;
        try {
            JSONArray items = read(dir + "/config.json").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                View view = "image".equals(item.optString("type")) ? image(layout, dir, item, width) : text(layout, item);
                // Image views carry their computed width; text views have no params yet and wrap
                // their content.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getLayoutParams() != null ? view.getLayoutParams().width : FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // Fractions become pixel margins from the top left, e.g. x 0.1 on a 1080 px wide
                // layer gives 108 px; a missing x or y reads as NaN, which the int cast turns into
                // 0.
                params.leftMargin = (int) (item.optDouble("x") * width);
                params.topMargin = (int) (item.optDouble("y") * height);
                layout.addView(view, params);
            }
        } catch (IOException | JSONException e) {
            // Drops the items already added, so the layer ends up either complete or empty.
            layout.removeAllViews();
        }
    }

    private static View image(WaterMarkLayout layout, String dir, JSONObject item, int layerWidth) {
        ImageView view = new ImageView(layout.getContext());
        view.setAdjustViewBounds(true);
        view.setImageBitmap(BitmapFactory.decodeFile(dir + "/" + item.optString("src")));
        // Width is a fraction of the layer, 0.3 by default, e.g. 324 px on a 1080 px layer;
        // adjustViewBounds with a wrapped height keeps the bitmap's aspect ratio.
        view.setLayoutParams(new FrameLayout.LayoutParams((int) (item.optDouble("width", 0.3) * layerWidth), FrameLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private static View text(WaterMarkLayout layout, JSONObject item) {
        WatermarkTextView view = new WatermarkTextView(layout.getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) item.optDouble("size", 14));
        view.setTextColor(item.has("color") ? Color.parseColor(item.optString("color")) : Color.WHITE);
        if (item.has("autoSize")) view.autoSize(item.optString("autoSize"));
        view.setAllCaps(item.optBoolean("allCaps"));
        if (item.optBoolean("vertical")) view.setVertical(true);
        String format = item.optString("format");
        if (!TextUtils.isEmpty(format)) {
            view.setFormat(format);
            if (item.has("pattern")) {
                view.setPattern(item.optString("pattern"));
                // The text is stamped once with the current time; nothing in this method refreshes
                // it later.
                view.updateText(System.currentTimeMillis());
            }
        }
        // A location item wins over a literal text when both keys are present.
        if (item.has("locationType")) {
            view.setLocationType(item.optString("locationType"));
            view.setLocation();
        } else if (item.has("text")) {
            view.setText(item.optString("text"));
        }
        return view;
    }
}
