/*
 * Checks what the engine reads about the device and app once the game has been launched through
 * ExtHttpConnectionTest.startGame, which also plants the device id and Android id used by the id
 * assertions. Each test calls getters on CommonUtils, DeviceInfo and LanguageUtils against
 * Robolectric's emulated device. Between reads, tests change qualifiers, shadowed telephony or
 * connectivity, or the resource configuration. Several tests change device state in a fixed order
 * and assert after each step, so later assertions depend on earlier calls in the same test.
 */
package com.minelor.spartanwar.utils.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.device.DeviceUtils;
import com.minelor.spartanwar.utils.network.ExtHttpConnectionTest;
import com.minelor.spartanwar.utils.system.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/** J22: device and app information as the engine reads it from a started game. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    GameActivity game;

    @Before
    public void start() {
        // Launching before every test gives each one a fresh activity with the planted ids, and
        // the getters below read from that running game.
        game = ExtHttpConnectionTest.startGame();
    }

    @Test
    public void gettersGiveDeviceValuesAndPathsAreCreated() {
        assertEquals("com.minelor.kings_empire.tango", CommonUtils.getBundleIdentifier());
        assertEquals("1.0", CommonUtils.getAppVersion());
        assertEquals(game.getString(R.string.app_name), CommonUtils.getGameName());
        assertEquals(Build.VERSION.RELEASE, CommonUtils.getOSVersion());
        assertEquals(Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT, CommonUtils.getDeviceVersion());
        assertEquals(TimeZone.getDefault().getID(), CommonUtils.getTimeZone());
        assertEquals(DeviceUtils.getSystemLanguage(), CommonUtils.getDeviceLanguage());
        // The Android id here and the device id on the next line are the values startGame put into
        // secure settings and the telephony shadow.
        assertEquals("a1b2c3d4e5f60718", CommonUtils.getAndroidId());
        // The UDID is checked as a UUID whose two 64-bit halves are the String hash codes of the
        // Android id and the device id; the int hashes widen to long, so a negative hash fills its
        // upper 32 bits with ones.
        assertEquals(new UUID("a1b2c3d4e5f60718".hashCode(), "358240051111110".hashCode()).toString(), CommonUtils.getUDID());
        assertNotNull(CommonUtils.getMacAddress());
        // The drag distance is an int, so 160 * 6 / 132 = 960 / 132 = 7.27 is truncated to 7.
        assertEquals(7, CommonUtils.getDragPixes()); // mdpi: 160 * 6 / 132
        assertTrue(DeviceInfo.getAppDataPath().endsWith("/minelor/kingsempire_tango/AppOriginalData"));
        // Both paths must exist as directories after launch, not merely be returned as strings.
        assertTrue(new File(DeviceInfo.getAppDataPath()).isDirectory());
        assertTrue(new File(DeviceInfo.getDocumentsPath()).isDirectory());
    }

    @Test
    public void designSizeFollowsAspectRatio() {
        // Each row is a screen qualifier and the expected width and height scales joined by a
        // space. The numbers match dividing the screen by a design size that depends on the aspect
        // ratio, e.g. 1280 / 960 = 1.3333334 and 800 / 640 = 1.25, or 1920 / 1136 = 1.6901408. A
        // 1024x768 screen gives exactly 1.0, and portrait sizes swap the two divisors.
        String[][] cases = {{"w1280dp-h800dp", "1.3333334 1.25"}, {"w1920dp-h1080dp", "1.6901408 1.6875"},
                {"w1024dp-h768dp", "1.0 1.0"}, {"w800dp-h1280dp", "1.25 1.3333334"}, {"w720dp-h1280dp", "1.125 1.1267606"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            // init is repeated after each qualifier change so the scales reflect the new screen
            // before they are read.
            DeviceInfo.init();
            // The qualifier is passed as the failure message, so a failing row names the screen it
            // came from.
            assertEquals(c[0], c[1], DeviceInfo.getWidthScale() + " " + DeviceInfo.getHeightScale());
        }
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void countryCodeFromSimElseLocaleUpperCased() {
        // A non-empty SIM country wins and comes back upper-cased.
        shadowOf(game.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        assertEquals("DE", CommonUtils.getCountryCode());
        // With the SIM country emptied, the code falls back to the region of the fr-rCA locale set
        // by @Config.
        shadowOf(game.getSystemService(TelephonyManager.class)).setSimCountryIso("");
        assertEquals("CA", CommonUtils.getCountryCode());
    }

    @Test
    public void netStateFollowsConnectivity() {
        ShadowConnectivityManager cm = shadowOf(DeviceInfo.getConnectivityManager());
        // Each row is mobile up, wifi up, expected isNetConnected and expected isReachableWifi, as
        // 0 or 1: nothing up gives 0 0, mobile alone connects without reachable wifi, and wifi
        // alone gives 1 for both.
        int[][] states = {{0, 0, 0, 0}, {1, 0, 1, 0}, {0, 1, 1, 1}};
        for (int[] s : states) {
            // Both network types are replaced on every row, so no state carries over from the
            // previous row.
            cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, s[0] == 1));
            cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, s[1] == 1));
            assertEquals(s[2], CommonUtils.isNetConnected());
            assertEquals(s[3], CommonUtils.isReachableWifi());
        }
    }

    /**
     * Builds a network of the given type whose detailed state and state are both CONNECTED or both
     * DISCONNECTED, marked available, with subtype 0.
     */
    static NetworkInfo network(int type, boolean up) {
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void setLocaleSavesUserLanguageAndZhIsLocalized() {
        // The three-letter engine code is saved as the two-letter language, and an unrecognised
        // code saves en instead.
        CommonUtils.setLocale("ger");
        assertEquals("de", DeviceUtils.getSavedLanguage());
        CommonUtils.setLocale("unknown");
        assertEquals("en", DeviceUtils.getSavedLanguage());
        // Upper-case ZH is not treated as Chinese and maps to en, while other codes such as fr
        // pass through.
        assertEquals("en", LanguageUtils.localizeLanguage("ZH"));
        assertEquals("fr", LanguageUtils.localizeLanguage("fr"));
        // A copy of the current configuration is switched between the two Chinese locales, because
        // localizeLanguage of zh answers cn for simplified and zh for traditional.
        Configuration chinese = new Configuration(game.getResources().getConfiguration());
        for (Locale locale : new Locale[] {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE}) {
            chinese.setLocale(locale);
            game.getResources().updateConfiguration(chinese, null);
            // The == comparison is exact here because locale iterates over the same two constants
            // it is compared with.
            assertEquals(locale == Locale.SIMPLIFIED_CHINESE ? "cn" : "zh", LanguageUtils.localizeLanguage("zh"));
        }
    }

    @Test
    public void sendMailOpensChooserWithRecipientSubjectBody() {
        assertTrue(CommonUtils.sendMail("help@example.com", "Hello", "Body text"));
        // The chooser is the activity that gets started, and the mail intent sits inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Subject and body are joined with a space so one assertion checks both extras.
        assertEquals("Hello Body text", mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scaleImgRewritesFileAtNewSize() throws Exception {
        File image = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 40x20 PNG is written first so scaleImg has a real image to decode.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Width and height arrive as strings, and the result is exactly 10x30 even though that
        // drops the 2:1 ratio of the source.
        assertTrue(CommonUtils.scaleImg(image.getPath(), "10", "30"));
        Bitmap scaled = BitmapFactory.decodeFile(image.getPath());
        assertEquals("10x30", scaled.getWidth() + "x" + scaled.getHeight());
        // A path with no file behind it returns false.
        assertFalse(CommonUtils.scaleImg(new File(game.getCacheDir(), "none.png").getPath(), "10", "30"));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no bitmap from data that is no image
        File notes = new File(game.getCacheDir(), "notes.png");
        Files.write(notes.toPath(), "no image".getBytes());
        assertFalse(CommonUtils.scaleImg(notes.getPath(), "10", "30"));
        // A failed decode leaves the file's bytes as they were.
        assertEquals("no image", new String(Files.readAllBytes(notes.toPath())));
    }
}
