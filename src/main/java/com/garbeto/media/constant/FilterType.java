/*
 * Lists colour filters, each pairing the asset path of a lookup bitmap with an integer index. The
 * static lookups scan every constant for a matching index, and getFilterBitmap loads the matching
 * bitmap from assets through FileUtil.
 */
package com.garbeto.media.constant;

import android.content.Context;
import android.graphics.Bitmap;

import com.garbeto.media.utils.FileUtil;

public enum FilterType {
    NONE("", 0), GIRL("lookup/girl.bmp", 1), LOLITA("lookup/lolita.bmp", 2), JAPAN("lookup/japan.bmp", 3),
    OLDTIME("lookup/oldtime.bmp", 4), BLUE("lookup/blue.bmp", 5), LIVELY("lookup/lively.bmp", 6),
    DELICACY("lookup/delicacy.bmp", 7), CITY("lookup/city.bmp", 8), GREY("lookup/grey.bmp", 9),
    /**
     * VIVID uses 1000 rather than continuing the sequence, so indices are not ordinal positions;
     * match on getIndex, not ordinal().
     */
    COLORFUL("lookup/colorful.bmp", 10), VIVID("lookup/vivid.bmp", 1000);

    public String mPath;
    public int mIndex;

    FilterType(String path, int index) {
        mPath = path;
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getPath() {
        return mPath;
    }

    public static FilterType getFilter(int index) {
        for (FilterType type : FilterType.values()) {
            if (type.getIndex() == index) {
                return type;
            }
        }
        // An unknown index gives null, and callers must handle that.
        return null;
    }

    public static Bitmap getFilterBitmap(Context context, int index) {
        for (FilterType type : FilterType.values()) {
            if (type.getIndex() == index) {
                // Repeats getFilter's scan instead of calling it; an unknown index returns null
                // without touching assets.
                return FileUtil.getImageFromAssetsFile(context, type.getPath());
            }
        }
        return null;
    }
}
