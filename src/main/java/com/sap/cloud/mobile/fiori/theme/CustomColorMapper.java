/*
 * Recolors the app at run time from a JSON color mapping. Input comes as an InputStream, an asset
 * path or a JSON string. Each path parses it into a JSONObject and turns its "mapping" array into
 * a map from R.color resource ids to ARGB ints. That map goes to CustomColorResourceLoaderCreator,
 * whose ResourcesLoader is added to the context's Resources. Each added loader is kept in a list
 * so clearMappings can remove them later. Loaders are built only on API 30 and above; below that
 * the update methods return false.
 */
package com.sap.cloud.mobile.fiori.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.loader.ResourcesLoader;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomColorMapper {

    /**
     * Names ending in this suffix map to evening color resources, and all other names map to
     * morning ones.
     */
    public static final String DARK_COLOR_SUFFIX = "_dark";
    public static final String COLOR_KEY = "color";
    public static final String COLOR_VALUE = "value";
    /**
     * Two-digit hex alpha bytes placed before the RGB part of the derived s5 colors: the evening
     * one for s2_dark, the morning one for s2.
     */
    public static final String S5_EVENING_ALPHA_PREFIX = "33";
    public static final String S5_MORNING_ALPHA_PREFIX = "14";
    private final Context context;
    /**
     * Holds every loader that updateColorResource added to Resources, so clearMappings removes
     * exactly those.
     */
    private ArrayList<ResourcesLoader> loaderArrayList;
    private static final String COLOR_NAME_PREFIX_MORNING = "sap_custom_morning_";
    private static final String COLOR_NAME_PREFIX_EVENING = "sap_custom_evening_";
    private static final String TAG = CustomColorMapper.class.getSimpleName();

    public CustomColorMapper(Context context) {
        this.context = context;
        loaderArrayList = new ArrayList<>();
    }

    /**
     * Looks up the int constant named colorName on R.color by reflection. It returns 0 when no
     * such field exists, and callers treat 0 as not found.
     */
    private int getColorByName(String colorName){
        int colorId = 0;
        try {
            Class<R.color> aClass = R.color.class;
            Field field = aClass.getField(colorName);
            colorId = field.getInt(null);
        } catch (Exception e) {
            Log.d(TAG, "Color name not found");
        }
        return colorId;

    }

    /**
     * Reads the whole stream as UTF-8, line by line, joining the lines with newlines, and parses
     * the result as one JSON object. Returns null for a null stream, a read error or invalid JSON.
     * Closing the reader also closes the given stream.
     */
    public JSONObject readJSONStream(InputStream inputStream) {
        if(inputStream == null) {
            return null;
        }
        JSONObject json = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line = reader.readLine();
            while (line != null) {
                stringBuilder.append(line).append("\n");
                line = reader.readLine();
            }
            reader.close();
            String content = stringBuilder.toString();
            json = new JSONObject(content);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Reading JSON File failed");
        }
        return json;
    }

    /**
     * Opens filePath from the app's assets and parses it with readJSONStream. Returns null when
     * the asset cannot be opened or parsed.
     */
    public JSONObject readJSONFile(String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(filePath);
            return readJSONStream(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "File cannot be opened");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Closing opened file failed");
                }
            }
        }
        return null;
    }

    /**
     * Builds the resource-id-to-color map from the "mapping" array. Each entry carries "color" (a
     * name such as s2 or s2_dark) and "value" (a hex string). An entry missing either field is
     * skipped, and a missing array yields an empty map. Because the map is keyed by resource id, a
     * later entry for the same resource replaces an earlier one.
     */
    private Map<Integer, Integer> getColorMappingFromJSon(JSONObject jsonObject) {
        Map<Integer, Integer> colorIdMap = new HashMap<>();
        try {
            JSONArray mappings = jsonObject.getJSONArray("mapping");
            for (int i = 0; i < mappings.length(); i++) {
                CharSequence colorName = null;
                CharSequence colorValue = null;
                JSONObject jsonObject1 = mappings.getJSONObject(i);
                try {
                    colorName = jsonObject1.getString(COLOR_KEY);
                    colorValue = jsonObject1.getString(COLOR_VALUE);

                    // An s2 color also defines s5 by giving its value the morning alpha, so
                    // #112233 becomes #14112233. This s5 entry is stored before s2 itself, so it
                    // overwrites an explicit s5 entry that came earlier in the array, and an
                    // explicit s5 entry later in the array wins.
                    if (colorName.toString().equalsIgnoreCase("s2")) {
                        CharSequence value = processColorStringWithAlpha(colorValue.toString(),S5_MORNING_ALPHA_PREFIX);
                        updateColorMap(colorIdMap, "s5", value.toString());
                    }
                    if (colorName.toString().equalsIgnoreCase("s2" + DARK_COLOR_SUFFIX)){
                        CharSequence value = processColorStringWithAlpha(colorValue.toString(),S5_EVENING_ALPHA_PREFIX);
                        updateColorMap(colorIdMap, "s5" + DARK_COLOR_SUFFIX, value.toString());
                    }

                } catch (JSONException ex) {
                    Log.d(TAG, "color/value field is not found in mapping");
                }
                if (colorName != null && colorValue != null) {

                    updateColorMap(colorIdMap, colorName, colorValue);
                } else {
                    Log.d(TAG, "Color value or name is null");
                }
            }

        } catch (JSONException e) {
            Log.d(TAG, "mapping field is not found");
        }
        return colorIdMap;
    }

    /**
     * Resolves the name to an R.color field: s2_dark becomes sap_custom_evening_s2 and s2 becomes
     * sap_custom_morning_s2. Unknown names, which give id 0, are skipped. The value is parsed by
     * processColor; a string that fits neither hex pattern yields 0 and is stored as 0. The passed
     * map is changed in place.
     */
    private Map<Integer, Integer> updateColorMap(Map<Integer, Integer> hashmap, CharSequence colorName, CharSequence colorValue) {
        int colorId = 0;
        if (colorName != null && colorValue != null) {
                if(colorName.toString().endsWith(DARK_COLOR_SUFFIX)) {
                    String s = COLOR_NAME_PREFIX_EVENING + colorName.subSequence(0,colorName.length() - DARK_COLOR_SUFFIX.length());
                    colorId = getColorByName(s);
                } else {
                    String s = COLOR_NAME_PREFIX_MORNING + colorName;
                    colorId = getColorByName(s);
                }
                if (colorId > 0) {
                    try {
                        int colorHex = processColor(colorValue.toString());
                        hashmap.put(colorId, colorHex);
                    } catch (IllegalArgumentException c) {
                        Log.d(TAG,"Unknown color");
                    }
                }
            return  hashmap;
            } else {
              Log.d(TAG,"Color value or name is null");
            }
            return hashmap;
    }

    /**
     * Expands a #RGB value first, then sets the alpha. A 7-character #RRGGBB gets the alpha
     * inserted after the #, and a 9-character #AARRGGBB has its two alpha digits replaced. For
     * example, #abc with alpha 33 becomes #aabbcc and then #33aabbcc; strings of any other length
     * are returned unchanged.
     */
    private CharSequence processColorStringWithAlpha(String colorString, String alpha) {
        CharSequence colorValue;
        Pattern sixPattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$", Pattern.CASE_INSENSITIVE);
        Pattern threePattern = Pattern.compile("^#([A-Fa-f0-9]{3})$", Pattern.CASE_INSENSITIVE);
        colorValue = colorString;
        Matcher threeMatcher = threePattern.matcher(colorString);
        if (threeMatcher.matches()) {
            colorValue = convert326Hex(colorString);
        }

        // Replace (or add) the alpha part of a #RRGGBB or #AARRGGBB value
        if (colorValue.length() == 7) {
            colorValue = "#" + alpha + colorValue.subSequence(1, colorValue.length());
        } else if (colorValue.length() == 9) {
            colorValue = "#" + alpha + colorValue.subSequence(3, colorValue.length());
        }
        return colorValue;
    }

    /**
     * Passes #RRGGBB and #AARRGGBB directly to Color.parseColor, and passes #RGB after expanding
     * it; any other string returns 0.
     */
    private int processColor(String colorValue) {
        int colorHex = 0;
        Pattern sixPattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$", Pattern.CASE_INSENSITIVE);
        Pattern threePattern = Pattern.compile("^#([A-Fa-f0-9]{3})$", Pattern.CASE_INSENSITIVE);
        Matcher sixMatcher = sixPattern.matcher(colorValue);
        Matcher threeMatcher = threePattern.matcher(colorValue);
        if (sixMatcher.matches()) {
            colorHex = Color.parseColor(colorValue);
        } else if (threeMatcher.matches()){
            colorHex = Color.parseColor(convert326Hex(colorValue));
        }
        return colorHex;
    }

    // Expands a #RGB value to #RRGGBB
    private String convert326Hex(String threeDigitHex) {
        StringBuilder twoDigitHex = new StringBuilder("#");
        int length = threeDigitHex.length();
        // The loop starts after the leading #, so for #abc it appends aa, bb and cc.
        for (int i = 1; i < length; i++) {
            twoDigitHex.append(threeDigitHex.charAt(i)).append(threeDigitHex.charAt(i));
        }
        return twoDigitHex.toString();
    }

    /**
     * Returns false for a null stream, for unparsable JSON, or when no loader could be built.
     */
    public boolean updateColors(InputStream inputStream) {

        if (inputStream == null) {
            return false;
        }
        JSONObject jsonObject = readJSONStream(inputStream);
        if (jsonObject!= null){
          Map<Integer, Integer> colorIdMap = getColorMappingFromJSon(jsonObject);
          return updateColorResource(colorIdMap);
        }

        return false;
    }
    /**
     * Does the same parsing as updateColors but returns the map without touching Resources.
     * Returns null for a null stream or invalid JSON.
     */
    public Map<Integer, Integer> getColorMap(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        JSONObject jsonObject = readJSONStream(inputStream);
        if (jsonObject != null) {
            return getColorMappingFromJSon(jsonObject);
        }
        return null;
    }

    /**
     * Each successful call adds one more loader, and earlier loaders stay attached until
     * clearMappings. Returns false below API 30 or when the loader creator returns null.
     */
    private boolean updateColorResource(Map<Integer, Integer> colorIdMap){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ResourcesLoader resourcesLoader = CustomColorResourceLoaderCreator.create(context, colorIdMap);
            if (resourcesLoader != null) {
                Resources resources = context.getResources();
                resources.addLoaders(resourcesLoader);
                loaderArrayList.add(resourcesLoader);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every loader this instance added and empties the list. It does nothing below API 30,
     * where no loader could have been added.
     */
    public void clearMappings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Resources resources = context.getResources();
            loaderArrayList.forEach(resources::removeLoaders);
            loaderArrayList.clear();
        }
    }
    public boolean updateColors(String jsonFilePath) {
        JSONObject jsonObject = readJSONFile(jsonFilePath);
        if (jsonObject != null) {
            Map<Integer, Integer> colorIdMap = getColorMappingFromJSon(jsonObject);
            return updateColorResource(colorIdMap);
        }
        return false;
    }

    /**
     * Parses the characters directly as JSON; invalid JSON returns false without touching
     * Resources.
     */
    public boolean updateColors(CharSequence jsonString) {
        JSONObject json = null;
        StringBuilder jsonStringBuilder = new StringBuilder(jsonString);
        try {
            json = new JSONObject(jsonStringBuilder.toString());
        } catch (JSONException e) {
            Log.d(TAG, "Error in color mapping");
        }
        if (json != null) {
            Map<Integer, Integer> colorIdMap = getColorMappingFromJSon(json);
            return updateColorResource(colorIdMap);
        }
        return false;
    }

}
