package ad.bridge;

public class FileProviderConfig {

    /**
     * Evaluates to "com.ralmevo.center.fileprovider". It must match the FileProvider authority
     * declared for the app.
     */
    public static String authority = String.format("%1$s.fileprovider", "com.ralmevo.center");
}
