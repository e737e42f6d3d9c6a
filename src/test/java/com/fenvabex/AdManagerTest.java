/*
 * Checks AdManager's ad switches, per-format rules and answer cache under Robolectric. Each test
 * starts after the listener has been told once; each later AdManager.init call adds one more entry
 * to told, which is why the tests wait for counts of 2 or 3. A test seeds the cached answer under
 * CACHE before init and compares the switches as a list in the order banner, rewarded,
 * interstitial, splash.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.BannerRulesBean;
import com.fenvabex.ads.manager.InterstitialRulesBean;
import com.fenvabex.ads.manager.RewardedAdRulesBean;
import com.fenvabex.ads.manager.SplashRulesBean;
import com.fenvabex.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * The preferences key the tests read and seed as AdManager's cached answer.
     */
    private static final String CACHE = "ad_control_params";

    private final AdManager manager = AdManager.get();
    private final List<AdManager> told = new ArrayList<>();
    /**
     * Each notification appends the manager it came from, so the size of told counts the
     * notifications.
     */
    private final AdManager.OnInitializeFinishListener listener = told::add;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** Lets the start-up request, answered by the stand-in, arrive. */
    @Before
    public void startUpRequestArrives() throws Exception {
        manager.addOnInitializeFinishListener(listener);
        // told is a new list for every test instance, so this waits for this test's first
        // notification.
        StandIns.idleUntil(() -> told.size() == 1);
    }

    @After
    public void removeListener() {
        manager.removeOnInitializeFinishListener(listener);
    }

    private List<Boolean> switches() {
        return Arrays.asList(manager.isEnableBannerAd(), manager.isEnableRewardedAd(),
                manager.isEnableInterstitialAd(), manager.isEnableSplashAd());
    }

    /**
     * channelInfo goes into the JSON as raw text, so "{}" gives an empty object and "\"\"" gives a
     * JSON string; for example, answer(true, false, "{}") turns the award switch off and every
     * adSwitch field on.
     */
    private static String answer(boolean banner, boolean awardSwitch, String channelInfo) {
        return "{\"act\":1,\"msg\":\"\",\"data\":{\"adSwitch\":{\"banSwitch\":" + banner
                + ",\"getFreeSwitch\":true,\"interSwitch\":true,\"splashSwitch\":true},"
                + "\"awardSwitch\":{\"awardSwitch\":" + awardSwitch + "},\"channelManageInfo\":" + channelInfo + "}}";
    }

    @Test
    public void serverAnswerSetsSwitchesAndRulesAndIsCached() throws Exception {
        // stubs/ad_config.json: banner off, rewarded on, interstitial off, splash on, awardSwitch false
        assertEquals(Arrays.asList(false, true, false, true), switches());
        // The listener is handed the singleton itself.
        assertSame(manager, told.get(0));
        assertTrue(manager.isInitFinish());
        assertNotNull(manager.getBannerRules());
        assertNotNull(manager.getSplashRules());
        assertNotNull(manager.getInterstitialRules());
        assertTrue(manager.getRewardedAdRules().isEnableRewardImmediately());
        // The cache holds the answer's text byte for byte, not a re-serialised form.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs", "ad_config.json")), StandardCharsets.UTF_8),
                SPUtils.getInstance().getString(CACHE, ""));
    }

    @Test
    public void cachedAnswerIsAppliedAtInitAndAFailedRequestStillTellsListeners() throws Exception {
        SPUtils.getInstance().put(CACHE, answer(true, true, "{}"));
        StandIns.withDeadProxy("http.proxyPort", () -> {
            // The switches are checked straight after init, before any waiting, so the cached
            // answer is applied within the init call.
            AdManager.init();
            assertEquals(Arrays.asList(true, true, true, true), switches());
            assertFalse(manager.getRewardedAdRules().isEnableRewardImmediately());
            StandIns.idleUntil(() -> told.size() == 2);
        });
        // The switches are still all on after the notification, so that round leaves the cached
        // switches in place.
        assertEquals(Arrays.asList(true, true, true, true), switches());
    }

    @Test
    public void errorCodeAndMalformedAnswersLeaveTheRulesAlone() throws Exception {
        RewardedAdRulesBean rules = manager.getRewardedAdRules();
        StandIns.withDeadProxy("http.proxyPort", () -> {
            // One answer carries act 0, and the other has its first five characters cut off, which
            // leaves text that is no longer valid JSON.
            for (String bad : new String[]{"{\"act\":0,\"msg\":\"closed\",\"data\":" + answer(true, true, "{}") + "}",
                    answer(true, true, "{}").substring(5)}) {
                SPUtils.getInstance().put(CACHE, bad);
                AdManager.init();
                // Each bad answer leaves the switches from the start-up answer and the very same
                // rules object.
                assertEquals(Arrays.asList(false, true, false, true), switches());
                assertSame(rules, manager.getRewardedAdRules());
            }
            // The start-up round plus two init calls make three notifications.
            StandIns.idleUntil(() -> told.size() == 3);
        });
    }

    @Test
    public void rulesFallBackToTheDefaultsWhenTheAnswerHasNone() throws Exception {
        BannerRulesBean banner = new BannerRulesBean();
        SplashRulesBean splash = new SplashRulesBean();
        RewardedAdRulesBean rewarded = new RewardedAdRulesBean();
        InterstitialRulesBean interstitial = new InterstitialRulesBean();
        manager.setDefaultBannerRules(banner);
        manager.setDefaultSplashRules(splash);
        manager.setDefaultRewardedAdRules(rewarded);
        manager.setDefaultInterstitialRules(interstitial);
        // channelManageInfo is a string here, so no rules can be read from it.
        SPUtils.getInstance().put(CACHE, answer(true, true, "\"\""));
        StandIns.withDeadProxy("http.proxyPort", () -> {
            AdManager.init();
            StandIns.idleUntil(() -> told.size() == 2);
        });
        // assertSame shows that the getters return the registered default objects themselves.
        assertSame(banner, manager.getBannerRules());
        assertSame(splash, manager.getSplashRules());
        assertSame(rewarded, manager.getRewardedAdRules());
        assertSame(interstitial, manager.getInterstitialRules());
    }
}
