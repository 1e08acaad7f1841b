/*
 * Static helpers for file lists: they sort a file name by its lowercase suffix into an icon
 * drawable or one of the TYPE_ codes, take out an extension, and format a file's modification time
 * and a byte count for display. They also check whether a path exists and whether external storage
 * is mounted. No state is shared between calls, and each method works only on its arguments.
 */
package unnamed;

import android.os.Environment;

import com.rennovex.quickshare.phone.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 文件相关工具类
 *
 */
public class FileUtils {
    /**
     * Codes returned by getDocumentType; any suffix not matched, .apk included, maps to
     * TYPE_OTHER.
     */
    public static final int TYPE_WORD = 0;
    public static final int TYPE_PPT = 1;
    public static final int TYPE_EXCEL = 2;
    public static final int TYPE_PDF = 3;
    public static final int TYPE_TXT = 4;
    public static final int TYPE_ZIP = 5;
    public static final int TYPE_OTHER = 6;

    /**
     * 获取文件扩展名
     *
     * @param filename 文件名
     * @return 文件扩展名
     */
    public static String getExtension(String filename) {
        // The last dot is used, so "archive.tar.gz" gives "gz"; a name with no dot gives "", and
        // so does "name.", because the substring starts just past the final dot.
        int i = filename.lastIndexOf('.');
        String ext = i != -1 ? filename.substring(i + 1, filename.length()) : "";
        return ext;
    }

    /**
     * 返回文件图标资源ID
     *
     * @param name 文件名
     * @return R.drawable中图标资源ID
     */
    public static int getDocumentIcon(String name) {
        // Lowercasing first lets "REPORT.PDF" match ".pdf"; each check tests the suffix with its
        // dot, so "notepdf" is not a PDF and keeps the other icon.
        String name_lwc = name.toLowerCase();
        int iconId = R.drawable.document_type_other;

        if (name_lwc.endsWith(".txt")) {
            iconId = R.drawable.document_type_txt;

        } else if (name_lwc.endsWith(".doc") || name_lwc.endsWith(".docx")) {
            iconId = R.drawable.document_type_word;

        } else if (name_lwc.endsWith(".xls") || name_lwc.endsWith(".xlsx")) {
            iconId = R.drawable.document_type_excel;

        } else if (name_lwc.endsWith(".ppt") || name_lwc.endsWith(".pptx")) {
            iconId = R.drawable.document_type_ppt;

        } else if (name_lwc.endsWith(".pdf")) {
            iconId = R.drawable.document_type_pdf;

        } else if (name_lwc.endsWith(".zip") || name_lwc.endsWith(".rar") || name_lwc.endsWith(".tar") ||
                name_lwc.endsWith(".gz")) {
            iconId = R.drawable.document_type_zip;

        } else if (name_lwc.endsWith(".apk")) {
            iconId = R.drawable.document_type_other;
        }

        return iconId;
    }

    /**
     * 获取文档类型
     *
     * @param name 文档名称
     * @return 文档类型
     */
    public static int getDocumentType(String name) {
        // Follows the same suffix rules as getDocumentIcon, and the first match wins: "a.DOCX"
        // gives TYPE_WORD (0) and "b.gz" gives TYPE_ZIP (5).
        String name_lwc = name.toLowerCase();
        if (name_lwc.endsWith(".doc") || name_lwc.endsWith(".docx")) {
            return TYPE_WORD;
        } else if (name_lwc.endsWith(".ppt") || name_lwc.endsWith(".pptx")) {
            return TYPE_PPT;
        } else if (name_lwc.endsWith(".xls") || name_lwc.endsWith(".xlsx")) {
            return TYPE_EXCEL;
        } else if (name_lwc.endsWith(".pdf")) {
            return TYPE_PDF;
        } else if (name_lwc.endsWith(".txt")) {
            return TYPE_TXT;
        } else if (name_lwc.endsWith(".zip") || name_lwc.endsWith(".rar") ||
                name_lwc.endsWith(".tar") || name_lwc.endsWith(".gz")) {
            return TYPE_ZIP;
        } else if (name_lwc.endsWith(".apk")) {
            return TYPE_OTHER;
        }
        return TYPE_OTHER;
    }

    /**
     * 格式化日期
     *
     * @param file 文件
     * @return String 格式化后的日期
     */
    public static String formatModifiedTime(File file) {
        Calendar calendar = Calendar.getInstance();
        // File.lastModified returns 0 for a missing file, which is then formatted as the epoch in
        // the device's time zone instead of failing.
        long time = file.lastModified();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        calendar.setTimeInMillis(time);
        String formatedTime = simpleDateFormat.format(calendar.getTime());
        return formatedTime;
    }

    /**
     * 判断文件是否存在
     *
     * @param fileFullName
     * @return
     */
    public static boolean fileExists(String fileFullName) {
        File file = new File(fileFullName);
        return file.exists();
    }

    /**
     * 判断是否为图片文件
     *
     * @param filename
     * @return boolean 是否为图片文件
     */
    public static boolean isImageFile(String filename) {
        // Only .jpg, .jpeg and .png count, in any letter case; .gif or .webp return false.
        String name_lwc = filename.toLowerCase();
        if (name_lwc.endsWith(".jpg") || name_lwc.endsWith(".jpeg")
                || name_lwc.endsWith(".png") ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否有SD卡
     *
     * @return boolean 是否有SD卡
     */
    public static boolean isExternalStorageMounted() {
        String existence = Environment.getExternalStorageState();
        // Only the fully mounted state counts; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(existence)) {
            return true;
        }
        return false;
    }

    /**
     * The size of a file in bytes (0 for one that is missing).
     */
    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * A size for people: 512 gives "512 B", 2048 gives "2.0 KB", 3145728 gives "3.0 MB".
     */
    public static String formatFileSize(long size) {
        // Below 1024 the raw count is printed with no decimals, e.g. 1023 gives "1023 B".
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB: 1536 gives 1.5 KB,
        // while 2^50 stops at "1024.0 TB" because no larger unit exists.
        for (; value >= 1024 && unit < units.length - 1; unit++) {
            value /= 1024;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device language is.
        return String.format(java.util.Locale.US, "%.1f %s", value, units[unit]);
    }
}
