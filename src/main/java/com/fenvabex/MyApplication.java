/*
 * Sets up the app process. In the main process only, it reads channel and version data from the
 * manifest, initialises privacy-policy and helper state, and installs a TLS HTTP client. It then
 * loads game modules, starts third-party SDKs and loads feature switches on a worker thread. The
 * order in onCreate matters: later steps dereference applicationInfo and read currentChannel,
 * which initApplicationAttribute fills. Game modules are two fixed classes plus each manifest
 * meta-data key whose string value is game_module; they are sorted and then told the application
 * was created. Feature switches start as a default ChannelsFeature and are replaced once
 * game_switch.json from assets has been parsed.
 */
package com.fenvabex;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.fenvabex.activity.PPManager;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.channels.Channels;
import com.fenvabex.channels.ChannelsFeature;
import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.mdidsupport.MdidSupport;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.MainModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.modules.MoreGameModule;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.JacksonUtils;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyApplication extends Application {
    public static final String TAG = "WJUtilsAndroid";

    private static final String[] VERIFY_HOST_NAME_ARRAY = new String[]{"www.studio.example",
            "track.studio.example", "mgapi.studio.example", "lbpurchase.studio.example", "gamepromote.studio.example",
            "iap.studio.example", "austatus.studio.example", "redeem.studio.example",
            "version-upgrade.studio.example", "192.168.0.23"};

    /**
     * Delegates each check to the platform's default hostname verifier.
     */
    private static final HostnameVerifier hostnameVerifier = (hostname, session) ->
            HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    /**
     * Meta-data value marking its key as a game module name to load.
     */
    private static final String GAME_MODULE_TAG = "game_module";

    /**
     * Read from manifest meta-data FENVABEX_CHANNEL; stays null if the lookup threw.
     */
    public String currentChannel;
    public String currentUmengChannel;
    /**
     * Stored as a long because from API 28 the platform reports the version code as a long.
     */
    public long versionCode;
    public String versionName;

    /**
     * Manifest application info with meta-data; initGameModule and initLibrary dereference its
     * metaData, so initApplicationAttribute must run before them.
     */
    private ApplicationInfo applicationInfo;
    private Handler workHandler;
    private Handler mainHandler;

    private HandlerThread workThread;

    /**
     * Volatile because the worker thread swaps in the parsed instance while other threads read it
     * through getGameFeatureSwitch; readers see the default object until parsing succeeds.
     */
    private volatile ChannelsFeature channelsFeature = new ChannelsFeature();

    public String getCurrentChannel() {
        return currentChannel;
    }

    public String getCurrentUmengChannel() {
        return currentUmengChannel;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public ChannelsFeature getGameFeatureSwitch() {
        return channelsFeature;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate runs.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the process check, so every process has the provider's application reference,
        // while the rest of the setup runs only in the main process.
        ModuleProvider.get().application = this;
        if (!isMainProcess()) {
            return;
        }
        // A Handler built without a looper binds to the calling thread's looper, which here is the
        // main thread.
        mainHandler = new Handler();
        initApplicationAttribute();
        PPManager.init(this);
        AppHelper.init(this);
        initNetworkModule();
        initGameModule();
        initLibrary();
        initGameFeatureSwitch();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Modules are told of termination in the provider's current module order.
        List<IModule> modules = ModuleProvider.get().getGameModules();
        for (IModule module : modules) {
            module.onTerminate();
        }
    }

    private void initLibrary() {
        MdidSupport.init(this);
        // Umeng SDK
        UMConfigure.preInit(this, null, null);
        // AdManager
        AdManager.setDebugModule(applicationInfo.metaData.getBoolean("debug.admanager"));
        AdManager.init();
        //Promote
        PromoteSDK.setDebugModule(applicationInfo.metaData.getBoolean("debug.promote"));
        PromoteSDK.init(this);
        //track
        FenvabexTracking.setDebugModule(applicationInfo.metaData.getBoolean("debug.track"));
        // foreign channels use a different device id source
        FenvabexTracking.setDeviceIdSource(Channels.isForeignChannel(currentChannel) ? 1 : 0);
    }

    private void initGameFeatureSwitch() {
        workThread = new HandlerThread("GameApplication-work");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        // The asset read and JSON parse run on the worker looper, so onCreate does not wait for
        // them.
        workHandler.post(() -> {
            try (InputStream stream = getAssets().open("game_switch.json");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // Lines are joined without separators; this is harmless for JSON, where newlines
                // are only whitespace.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                channelsFeature = JacksonUtils.stringAsBean(stringBuilder.toString(), ChannelsFeature.class);
                Log.d(TAG, "Application init game feature switch success. ");
                // The worker thread is quit after a successful parse; on IOException nothing is
                // logged and the default ChannelsFeature stays in place.
                workThread.quit();
            } catch (IOException ignored) {
            }
        });
    }

    private void initApplicationAttribute() {
        try {
            // Any exception here leaves applicationInfo and both channel fields null.
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            currentChannel = applicationInfo.metaData.getString("FENVABEX_CHANNEL");
            currentUmengChannel = applicationInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
        }
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // getLongVersionCode exists only from API 28 (P); older devices fall back to the int
            // versionCode.
            versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
    }

    private void initGameModule() {
        ModuleProvider provider = ModuleProvider.get();
        // The two fixed modules are requested by class before any module declared in the manifest.
        provider.getGameModule(MainModule.class);
        provider.getGameModule(MoreGameModule.class);
        Set<String> keys = applicationInfo.metaData.keySet();
        for (String key :
                keys) {
            Object value = applicationInfo.metaData.get(key);
            // For example, a meta-data entry with key "com.x.SomeModule" and value "game_module"
            // leads to getGameModule("com.x.SomeModule"); keys with non-string values are skipped.
            if (value instanceof String) {
                String type = (String) value;
                if (GAME_MODULE_TAG.equals(type)) {
                    provider.getGameModule(key);
                }
            }
        }
        // Sorting comes before the onApplicationCreate loop, so modules are created in sorted
        // order.
        provider.sortModulesMap();
        for (IModule iModule : provider.getGameModules()) {
            iModule.onApplicationCreate();
        }
    }

    public boolean isMainProcess() {
        // Compares this process's pid with the app's default process name from the manifest.
        return isPidOfProcessName(android.os.Process.myPid(),
                getMainProcessName());
    }

    public String getMainProcessName() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(
                    getPackageName(), 0);
            return info.processName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isPidOfProcessName(int pid, String name) {
        if (name == null)
            return false;
        boolean result = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am
                .getRunningAppProcesses();
        // Stops at the first entry with a matching pid; the result is false if no entry matches.
        for (ActivityManager.RunningAppProcessInfo processInfo : appList) {
            if (processInfo.pid == pid) {
                result = processInfo.processName.equals(name);
                break;
            }
        }
        return result;
    }

    private void initNetworkModule() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted CA store.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory
                    .getTrustManagers();
            // Exactly one X509TrustManager is required; otherwise an IllegalStateException is
            // thrown, which none of the catch blocks below handle.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null SecureRandom make the context use its defaults for
            // both.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLSocketFactory sf = sslContext.getSocketFactory();
            HttpUtils.ClientBuilder builder = new HttpUtils.ClientBuilder();
            builder.sslSocketFactory(sf, trustManager)
                    .hostnameVerifier(hostnameVerifier);
            // The shared HTTP client is built with the default-trust socket factory and the
            // delegating verifier; if one of the three caught exceptions occurs, only its stack
            // trace is printed and this call is skipped.
            HttpUtils.initClient(builder);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

}
