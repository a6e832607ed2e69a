package src.main.java.sign;

import java.io.File;

public class signlink {

    /**
     * The client's cache folder under the user's home, with a trailing separator. It holds the
     * profiles and the account file (see Config).
     */
    public static String findcachedir() {
        String dir = System.getProperty("user.home") + File.separator + ".gameclient_cache" + File.separator;
        // Creates the folder on every call; when it already exists nothing changes.
        new File(dir).mkdirs();
        return dir;
    }
}
