package app.camera;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileNameFormatter {
    /**
     * Quoted text is literal. The rest is a SimpleDateFormat pattern to the second.
     */
    public static String photoNameFormat = "'IMG'_yyyyMMdd_HHmmss";
    public static String videoNameFormat = "'VID'_yyyyMMdd_HHmmss";
    public static String panoNameFormat = "'PANO'_yyyyMMdd_HHmmss";

    private static String lastName = "";
    private static int duplicateCounter;

    /**
     * When the formatted time equals the previous formatted time, the counter is appended. For example,
     * a second call in the same second gets "_1".
     */
    public static String generateFileName(String format, long timeMillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        String name;
        if (dateFormat.format(timeMillis).equals(lastName)) {
            duplicateCounter++;
            name = lastName + "_" + duplicateCounter;
        } else {
            duplicateCounter = 0;
            name = dateFormat.format(timeMillis);
        }
        lastName = dateFormat.format(timeMillis);

        return name;
    }
}
