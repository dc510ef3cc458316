package com.lanvelor;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.lanvelor.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's resource table, R classes and manifest load under Robolectric, its host. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void deviceInfoReadsTheManifestAndResources() {
        DeviceInfo.init(RuntimeEnvironment.getApplication());
        // This value comes from the manifest the test runner loads, so changing the application id
        // means changing this line.
        assertEquals("com.lanvelor", DeviceInfo.packageName);
        // getVersionCode returns text, so the expected code is given as a string.
        assertEquals("101", DeviceInfo.getVersionCode());
    }
}
