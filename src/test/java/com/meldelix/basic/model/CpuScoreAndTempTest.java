/*
 * Checks the CPU benchmark result and the temperature readings taken from a directory of thermal
 * zones. A two-run benchmark must report its run count and a positive average cost. Then
 * MeldelixTemp.thermalDir, a shared static, is pointed at temporary folders, read through the SDK,
 * and put back in a finally block so later tests see the real path.
 */
package com.meldelix.basic.model;

import static org.junit.Assert.*;

import com.meldelix.basic.core.BasicSDK;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CpuScoreAndTempTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a thermal_zoneN folder holding one-line type and temp files; mkdirs creates it inside
     * the given folder for any n.
     */
    private void zone(File dir, int n, String type, String temp) throws Exception {
        File zone = new File(dir, "thermal_zone" + n);
        zone.mkdirs();
        Files.writeString(new File(zone, "type").toPath(), type + "\n");
        Files.writeString(new File(zone, "temp").toPath(), temp + "\n");
    }

    @Test
    public void cpuScoreAndThermalZones() throws Exception {
        BasicSDK sdk = BasicSDK.getInstance();
        sdk.initApplication(RuntimeEnvironment.getApplication());
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        sdk.runCpuScore(2, results::add);
        // Waits at most 30 seconds for the benchmark's single result before parsing it.
        JSONObject score = new JSONObject(results.poll(30, TimeUnit.SECONDS));
        assertEquals(2, score.getInt("times"));
        assertTrue(score.getDouble("avgCostMS") > 0);

        File dir = tmp.newFolder();
        zone(dir, 0, "battery", "30000");
        zone(dir, 1, "cpu-0-0-usr", "45000");
        zone(dir, 2, "gpu", "38");
        String real = MeldelixTemp.thermalDir;
        try {
            MeldelixTemp.thermalDir = dir.getPath();
            // The cpu zone holds 45000 and is expected as 45, while the gpu zone's 38 is expected
            // unchanged, and the battery zone must not be picked for either reading.
            assertEquals(45f, sdk.getCpuTemp(), 1e-6);
            assertEquals(38f, sdk.getGpuTemp(), 1e-6);
            // A folder with no zones at all must give 0 for both readings.
            MeldelixTemp.thermalDir = tmp.newFolder().getPath();
            assertEquals(0f, sdk.getCpuTemp(), 0);
            assertEquals(0f, sdk.getGpuTemp(), 0);
        } finally {
            MeldelixTemp.thermalDir = real;
        }
    }
}
