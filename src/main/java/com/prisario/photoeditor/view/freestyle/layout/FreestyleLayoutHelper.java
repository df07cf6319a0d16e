/*
 * Loads the freestyle layouts from the freestyle.json asset with Gson once, on the first call to
 * get, using the application context, and keeps them in file order. Lookups filter that list by
 * amount, returning the first match, all matches, or a random match that differs from a given
 * layout.
 */
package com.prisario.photoeditor.view.freestyle.layout;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lb.library.ActivityMonitor;
import com.lb.library.StreamUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FreestyleLayoutHelper {
    private static FreestyleLayoutHelper instance;
    private List<FreestyleLayout> freestyleLayouts;

    private FreestyleLayoutHelper(Context context) {
        try {
            String stringFromStream = StreamUtil.readString(context.getResources().getAssets().open("freestyle.json"));
            Type type = new TypeToken<ArrayList<FreestyleLayout>>() {
            }.getType();
            freestyleLayouts = new Gson().fromJson(stringFromStream, type);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static FreestyleLayoutHelper get() {
        if (instance == null) {
            instance = new FreestyleLayoutHelper(ActivityMonitor.getInstance().getApplication());
        }
        return instance;
    }

    /**
     * Returns the first match in file order, or null when no layout has this amount.
     */
    public FreestyleLayout getDefaultLayout(int amount) {
        for (FreestyleLayout random : freestyleLayouts) {
            if (random.getAmount() == amount) {
                return random;
            }
        }
        return null;
    }

    /**
     * A new list on each call, in file order; empty when nothing matches.
     */
    public List<FreestyleLayout> getLayouts(int amount) {
        List<FreestyleLayout> result = new ArrayList<>();
        for (FreestyleLayout layout : freestyleLayouts) {
            if (layout.getAmount() == amount) {
                result.add(layout);
            }
        }
        return result;
    }

    /**
     * Picks again until the layout is not equal to oldLayout, unless it is the only one for this
     * amount. nextInt needs at least one layout for this amount.
     */
    public FreestyleLayout getRandomLayout(FreestyleLayout oldLayout, int amount) {
        List<FreestyleLayout> layouts = getLayouts(amount);
        FreestyleLayout newLayout = layouts.get(new Random().nextInt(layouts.size()));
        // E.g. with layouts A and B for this amount and oldLayout A, each draw of A recurses until
        // B is drawn; with A alone, A is returned.
        if (newLayout.equals(oldLayout) && layouts.size() > 1) {
            return getRandomLayout(oldLayout, amount);
        }
        return newLayout;
    }
}
