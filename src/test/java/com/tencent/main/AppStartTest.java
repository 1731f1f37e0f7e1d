package com.tencent.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: the app launched as the launcher does, the host's part done, then pause, resume and
 * finish. Prints what the engine received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRunsTheEngineThroughItsLife() {
        RunningApp app = RunningApp.start();
        app.controller.pause();
        RunningApp.awaitEngine("ufoPause");
        app.controller.resume();
        RunningApp.awaitEngine("ufoResume");
        app.finish();
        RunningApp.awaitEngine("ufoFinish");

        List<String> names = new ArrayList<>();
        for (String line : RunningApp.engineLog()) {
            System.out.println(RunningApp.ENGINE + ": " + line);
            // Each log line is a call name followed by its bracketed arguments. Only the name
            // before the first '(' is kept, and only once, so the many render calls count a single
            // time, at their first appearance.
            String name = line.substring(0, line.indexOf('('));
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        // The expected list is the order of first calls: the version, file-root and asset calls
        // come before init, and the size change comes before the first render.
        assertEquals(Arrays.asList("ufoGameVersion", "ufoFileRootExt", "ufoAndroidSetAasset", "ufoInit",
                "ufoOnSizeChanged", "ufoRender", "ufoPause", "ufoResume", "ufoFinish"), names);
    }
}
