/*
 * Orders File objects by parsing each name as a double, so folders "2" and "10" sort as 2 before
 * 10 rather than in text order.
 */
package app.ftp;

import java.io.File;

/**
 * 小さい順数値文字数字フォルダ用の比較クラス
 */

public final class NumericFolderComparator implements java.util.Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        File file1 = (File)o1;
        File file2 = (File)o2;

        Double int1 = Double.parseDouble(file1.getName());
        Double int2 = Double.parseDouble(file2.getName());

        double diff = int1 - int2;

        if (diff < 0.0) {
            return -1;
        } else if (diff > 0.0) {
            return 1;
        } else {
            return 0;
        }
    }
}
