package com.meldelix.basic.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Locale;

/**
 * CPU and GPU temperatures in degrees from the kernel's thermal zones: the first zone whose type
 * names "cpu" or "gpu". 0 when there is none.
 */
public class MeldelixTemp {
    static String thermalDir = "/sys/class/thermal";

    public float getCpuTemp() {
        return readTemp("cpu");
    }

    public float getGpuTemp() {
        return readTemp("gpu");
    }

    private float readTemp(String kind) {
        File[] zones = new File(thermalDir).listFiles((dir, name) -> name.startsWith("thermal_zone"));
        if (zones == null) {
            return 0;
        }
        Arrays.sort(zones);
        for (File zone : zones) {
            try {
                if (readLine(new File(zone, "type")).toLowerCase(Locale.US).contains(kind)) {
                    float temp = Float.parseFloat(readLine(new File(zone, "temp")));
                    // Most kernels report millidegrees, some whole degrees.
                    return temp > 1000 ? temp / 1000 : temp;
                }
            } catch (Exception e) {
                // unreadable zone: try the next
            }
        }
        return 0;
    }

    private static String readLine(File file) throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return reader.readLine().trim();
        }
    }
}
