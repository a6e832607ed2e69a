/*
 * Keeps the client's settings profile in step with a remote profile service through JSON POST
 * requests. A login, by password in loginAndPull or by saved token in attemptAutoLogin, stores
 * currentUser and currentToken. It then writes any returned settings into
 * profiles/<name>.properties under the cache directory and reloads Config. pushSettingsToCloud
 * sends that same file back, but only once a login has set both fields. Settings travel as a flat
 * JSON object of strings, except external_plugins, which is converted between a comma-separated
 * property and a JSON array in each direction.
 */
package src.main.java.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import src.main.java.base.Config;
import src.main.java.sign.signlink;

public class ProfileManager {
    
    /**
     * The endpoint can be overridden with the profile.url system property.
     */
    private static final String API_URL = System.getProperty("profile.url", "https://profiles.example/profile.php");
    /**
     * Both stay null until a login succeeds, and pushSettingsToCloud uses them as its login check;
     * attemptAutoLogin writes them from a background thread.
     */
    public static String currentUser = null;
    public static String currentToken = null;

    // --- LOGIN & STARTUP ---

    public static void attemptAutoLogin() {
        String lastUser = Config.lastProfileName;
        // A missing name, an empty one or the literal text "null" falls back to the profile named
        // default.
        if (lastUser == null || lastUser.isEmpty() || lastUser.equalsIgnoreCase("null")) {
            lastUser = "default";
        }
        
        Config.currentProfileName = lastUser;
        
        String savedToken = Config.getSavedTokenForUser(lastUser);
        // Without a saved token there is nothing to validate, so local settings load at once on
        // the calling thread.
        if (savedToken == null) {
            Config.loadAutomatedSettings(); 
            return;
        }

        final String finalLastUser = lastUser;

        // Validation runs on a new thread so startup does not wait on the network, which means the
        // method returns before settings are loaded. A rejected token, a null response or an
        // exception each fall back to the local file.
        new Thread(() -> {
            try {
                JSONObject payload = new JSONObject();
                payload.put("action", "validate_token");
                payload.put("username", finalLastUser);
                payload.put("token", savedToken);

                JSONObject response = sendPostRequest(payload);
                
                if (response != null && response.getBoolean("success")) {
                    currentUser = finalLastUser;
                    currentToken = savedToken;
                    
                    if (response.has("settings")) {
                        applySettingsFromCloud(response.getJSONObject("settings"));
                    } else {
                        Config.loadAutomatedSettings(); 
                    }
                } else {
                    Config.loadAutomatedSettings(); 
                }
            } catch (Exception e) {
                Config.loadAutomatedSettings(); 
            }
        }).start();
    }

    /**
     * Blocks the caller for the whole request. Returns true only when the service reports success;
     * network or JSON errors are printed and give false. Returned settings go to the file for
     * Config.currentProfileName, which this method does not change.
     */
    public static boolean loginAndPull(String username, String password) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("action", "login");
            payload.put("username", username);
            payload.put("password", password);

            JSONObject response = sendPostRequest(payload);

            if (response != null && response.getBoolean("success")) {
                currentUser = username;
                currentToken = response.getString("token");

                if (response.has("settings")) {
                    applySettingsFromCloud(response.getJSONObject("settings"));
                } else {
                    Config.loadAutomatedSettings();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // --- PUSH SETTINGS ---
    public static void pushSettingsToCloud() {
        if (currentUser == null || currentToken == null) {
            return;
        }

        try {
            JSONObject payload = new JSONObject();
            payload.put("action", "save");
            payload.put("username", currentUser);
            payload.put("token", currentToken);

            JSONObject settingsJson = new JSONObject();
            Properties props = new Properties();
            // This is the file applySettingsFromCloud writes; if it is absent, an empty settings
            // object is still sent.
            File file = new File(signlink.findcachedir() + "profiles/" + Config.currentProfileName + ".properties");
            
            if (file.exists()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    props.load(in);
                }
                
                for (String key : props.stringPropertyNames()) {
                    String value = props.getProperty(key);
                    
                    if (key.equals("external_plugins")) {
                        JSONArray pluginArray = new JSONArray();
                        if (!value.trim().isEmpty()) {
                            // Example: "a, b,,c" becomes ["a","b","c"], since pieces are trimmed
                            // and empty ones dropped.
                            String[] pluginArr = value.split(",");
                            for (String s : pluginArr) {
                                if (!s.trim().isEmpty()) {
                                    pluginArray.put(s.trim());
                                }
                            }
                        }
                        settingsJson.put(key, pluginArray);
                    } else {
                        settingsJson.put(key, value);
                    }
                }
            }
            
            payload.put("settings", settingsJson);

            // The response is ignored and errors are only printed.
            sendPostRequest(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void applySettingsFromCloud(JSONObject cloudSettings) {
        try {
            Properties props = new Properties();
            
            for (String key : cloudSettings.keySet()) {
                Object obj = cloudSettings.get(key);
                
                // Arrays are joined back with commas, reversing the split in pushSettingsToCloud.
                // Other values go through getString, so a non-string value throws and the whole
                // apply is abandoned before the file is written.
                if (obj instanceof JSONArray) {
                    JSONArray arr = (JSONArray) obj;
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < arr.length(); i++) {
                        sb.append(arr.getString(i));
                        if (i < arr.length() - 1) {
                            sb.append(",");
                        }
                    }
                    props.setProperty(key, sb.toString());
                } else {
                    props.setProperty(key, cloudSettings.getString(key));
                }
            }

            File profileDir = new File(signlink.findcachedir() + "profiles/");
            if (!profileDir.exists()) {
                profileDir.mkdirs();
            }

            File file = new File(profileDir, Config.currentProfileName + ".properties");
            // The cloud copy replaces the whole file, and Config is then reloaded from it.
            try (FileOutputStream out = new FileOutputStream(file)) {
                props.store(out, "Cloud Synced");
            }

            Config.loadAutomatedSettings();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the payload as UTF-8 JSON and parses the reply as one JSON object, with lines trimmed
     * and joined without separators. A non-success HTTP status makes getInputStream throw, so
     * callers get an exception rather than null.
     */
    private static JSONObject sendPostRequest(JSONObject payload) throws Exception {
        URL url = new URL(API_URL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; utf-8");
        conn.setDoOutput(true);

        try (OutputStream os = conn.getOutputStream()) {
            byte[] input = payload.toString().getBytes(StandardCharsets.UTF_8);
            os.write(input, 0, input.length);
        }

        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder response = new StringBuilder();
            String responseLine = null;
            while ((responseLine = br.readLine()) != null) {
                response.append(responseLine.trim());
            }
            return new JSONObject(response.toString());
        }
    }
}
