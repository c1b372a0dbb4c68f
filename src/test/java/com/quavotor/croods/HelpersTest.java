/*
 * Checks the cut-out rectangle and the asset helpers against a game that Host.startGame starts
 * before each test. The rectangle tests turn the Robolectric display with screenAt and compare
 * Tools.GetCutoutRect with the screen size read back in that rotation, so the expected values
 * follow whatever size the display reports. The asset tests read and copy files from the app's
 * assets through SKAndroidUtility, and the copy test also watches the messages Unity receives.
 */
package com.quavotor.croods;

import static com.quavotor.croods.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import cn.com.cyvonor.SKAndroidUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import testsupport.SdkHarness;

/** The cut-out area and the asset helpers the Unity scripts call. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private MainActivity game;

    @Before
    public void setUp() {
        game = startGame();
    }

    /** Turns the screen; answers its {width, height}. */
    private int[] screenAt(int rotation) {
        // The metrics are read after the rotation is set, so each call reports the size for that
        // rotation.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
        DisplayMetrics dm = new DisplayMetrics();
        game.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    @Test
    public void plainDeviceHasTheWholeScreenInEveryRotation() {
        for (int r = Surface.ROTATION_0; r <= Surface.ROTATION_270; r++) {
            int[] s = screenAt(r);
            // The six values are left, top, right and bottom of the free area, then the full width
            // and height; with no notch the free area is the whole screen.
            assertArrayEquals(new int[]{0, 0, s[0], s[1], s[0], s[1]}, Tools.GetCutoutRect());
        }
    }

    @Test
    public void oppoNotchIsKeptClearTwiceOnTheSideItIsOn() {
        ShadowBuild.setManufacturer("oppo");
        shadowOf(game.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // The expected rectangles use the notch depth 160 in each rotation: ROTATION_0 trims only
        // the bottom, ROTATION_90 the left and right, ROTATION_180 the top and bottom, and
        // ROTATION_270 only the right. For example, at ROTATION_90 on a display w pixels wide, the
        // free area runs from 160 to w-160.
        int n = 160, s[] = screenAt(Surface.ROTATION_0);
        assertArrayEquals(new int[]{0, 0, s[0], s[1] - n, s[0], s[1]}, Tools.GetCutoutRect());
        s = screenAt(Surface.ROTATION_90);
        assertArrayEquals(new int[]{n, 0, s[0] - n, s[1], s[0], s[1]}, Tools.GetCutoutRect());
        s = screenAt(Surface.ROTATION_180);
        assertArrayEquals(new int[]{0, n, s[0], s[1] - n, s[0], s[1]}, Tools.GetCutoutRect());
        s = screenAt(Surface.ROTATION_270);
        assertArrayEquals(new int[]{0, 0, s[0] - n, s[1], s[0], s[1]}, Tools.GetCutoutRect());
    }

    @Test
    public void fileDataReadsAnAssetOrAnswersErrorData() throws Exception {
        assertEquals("1001", new String(SKAndroidUtility.getFileData("quickgame_sdk/channel_id.txt"), "UTF-8"));
        // An asset that cannot be opened answers a one-byte zero array rather than null.
        assertArrayEquals(new byte[1], SKAndroidUtility.getFileData("no/such/asset"));
        assertEquals("1.0.0", SKAndroidUtility.getVersion());
    }

    @Test
    public void copyFileCopiesAssetsAndTellsUnityProgressErrorsAndDone() throws Exception {
        File dir = new File(game.getFilesDir(), "res"); // made with its subfolders as needed
        String to = "Platform Listener.onPlatformFuncReceive(1001;{\"rs\":";
        // Two entries separated by a semicolon: one asset that exists and one that does not, so
        // the run reports a copy, then an error, then the end.
        SKAndroidUtility.copyFile("quickgame_sdk/channel_id.txt;missing.txt", dir.getPath());
        // The rs 1 message marks the end of the run, so waiting for it means both entries have
        // been handled.
        assertTrue(SdkHarness.await(() -> received(to + "1, ")));
        assertEquals("1001", new String(Files.readAllBytes(new File(dir, "quickgame_sdk/channel_id.txt").toPath()), "UTF-8"));
        String[] m = UnityPlayer.messages.toArray(new String[0]);
        // The final message is found first, and the two per-file reports are checked just before
        // it, so they must arrive as copy, then error, then done. With two entries each per-file
        // report carries progress 0.5, and the done report carries 1.0.
        int at = Arrays.asList(m).indexOf(to + "1, \"progress\":1.0,\"curFile\":\"\",\"error\":\"\"})");
        assertTrue(m[at - 2].startsWith(to + "0, \"progress\":0.5,") && m[at - 2].endsWith("\"curFile\":\"quickgame_sdk/channel_id.txt\",\"error\":\"\"})"));
        assertTrue(m[at - 1].startsWith(to + "-1, \"progress\":0.5,\"curFile\":\"missing.txt\",\"error\":\"java.io.FileNotFoundException"));
    }
}
