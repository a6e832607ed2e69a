/*
 * Every five minutes, in a background thread, compares the running client version with the latest
 * number published by the game server and sets Config.outOfDate when the client is older. Any
 * fetch or parse failure counts as up to date.
 */
package src.main.java.base;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionCheck {

    private static final String VERSION_URL = System.getProperty("game.url", "https://game-server.example") + "/api/game/version.txt";

    public static void startBackgroundCheck() {
        new Thread(() -> {
            while (true) {
                try {
                    // The first check runs only after the initial five-minute sleep.
                    Thread.sleep(1000L * 60 * 5);
                    if (!isUpToDate()) {
                        // The flag is only ever set here, never cleared, so it stays true once
                        // raised.
                        Config.outOfDate = true;
                        System.out.println("[VersionChecker] Client out of date ver expect: " + Config.JAR_VERS);
                    }
                } catch (Exception ignored) {}
            }
        }, "VersionBackgroundThread").start();
    }

    public static boolean isUpToDate() {
        try {
            URL url = new URL(VERSION_URL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String latestVersionStr = reader.readLine();
                // An empty response counts as up to date.
                if (latestVersionStr == null) return true;
                double latestVersion = Double.parseDouble(latestVersionStr.trim());
                // For example, JAR_VERS 1.5 against "1.6" returns false, while "1.5" returns true.
                return Config.JAR_VERS >= latestVersion;
            }
        } catch (Exception e) {
            // A malformed version line also lands here and returns true.
            System.out.println("[VersionChecker] Could not connect to update server. Skipping check.");
            return true;
        }
    }
}
