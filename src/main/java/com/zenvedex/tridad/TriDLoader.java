/*
 * Checks whether a versioned engine directory under the app's files directory holds every required
 * file, loads the native library from it, and reports the outcome to the caller's Handler. The
 * constructor runs the check at once. If it fails, it creates the directory and repeats the check
 * on a new thread. The handler receives one message either way. Callers then read ready() to learn
 * the result.
 */
package com.zenvedex.tridad;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class TriDLoader {
    private static final String ENGINE_URL = "http://engine.example:15151/lib/tridad";
    private static final String ENGINE_PACKAGE_PREFIX = "tridad";
    private static final String ENGINE_PACKAGE_EXT = ".zip";
    private static final String TEST_ENGINE_URL = "http://test.example/update/OSP/Update/Files/android/tridad";

    /**
     * checkEngine requires every entry to exist, and it loads index 0 as the native library, so
     * the shared object must stay first.
     */
    public static final String ENGINE_FILES[] = new String[]{
            "libtridad.so",
            "_TriDCommon.lua",
            "_TriDDynamicData.lua",
            "_TriDStartup.lua",
            "json.lua"
    };

    /**
     * Only USE_LOCAL_ENGINE skips checkEngine; the test type only adds a log line and is otherwise
     * checked like the real one.
     */
    public static final int USE_REMOTE_REAL_ENGINE = 0;
    public static final int USE_REMOTE_TEST_ENGINE = 1;
    public static final int USE_LOCAL_ENGINE = 2;

    private Context context;
    Handler checkedHandler;
    String engineVersion;
    int useEngineType;
    boolean ready;

    public TriDLoader(Context context, Handler checkedHandler, String engineVersion, int useEngineType) {
        this.context = context;
        this.checkedHandler = checkedHandler;
        this.engineVersion = engineVersion;
        this.useEngineType = useEngineType;

        if (this.useEngineType == USE_REMOTE_TEST_ENGINE) {
            Log.d("TriDLoader", "TriDLoader - test url.");
        }

        // The local engine is marked ready without checking any file or loading the library.
        if(this.useEngineType == USE_LOCAL_ENGINE) {
            ready = true;
            Log.d("TriDLoader", "TriDLoader - use local engine.");
        }
        else {
            ready = checkEngine();
        }
        // Exactly one message is posted per construction: here synchronously, or from the worker
        // thread even when the recheck fails, so receivers must consult ready().
        if(ready) {
            this.checkedHandler.sendMessage(this.checkedHandler.obtainMessage());
        }
        else {
            // mkdirs returns false for an existing directory; the result is ignored.
            File file = new File(getEnginePath() + "/");
            file.mkdirs();
            Log.d("log", "try to download trid ad engine." + Thread.currentThread().getId());
            // Re-checks the engine off the calling thread, keeps the result and notifies the handler.
            new Thread(new Runnable()
            {
                public void run() {
                    ready = checkEngine();
                    checkedHandler.sendMessage(checkedHandler.obtainMessage());
                }
            }).start();
        }
    }

    /**
     * Returns false at the first missing file without trying to load. Every Throwable from
     * System.load, including UnsatisfiedLinkError, is logged and turned into false.
     */
    final boolean checkEngine() {
        boolean isReady = false;
        String dir = getEnginePath() + "/";
        boolean ret = true;
        for (String e : ENGINE_FILES) {
            File file = new File(dir + e);
            if (!file.exists()) {
                ret = false;
                break;
            }
        }
        if (ret == false) {
            return false;
        }

        try {
            System.load(getEnginePath() + "/" + ENGINE_FILES[0]);
            isReady = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("error", "TriDLoader - can not load engine [1].");
        }
        catch (java.lang.StackOverflowError err) {
            Log.e("error", "TriDLoader - can not load engine [2]." + err);
        }
        catch (java.lang.Error err) {
            Log.e("error", "TriDLoader - can not load engine [3]." + err);
        }
        catch (java.lang.Throwable err) {
            Log.e("error", "TriDLoader - can not load engine [4].");
        }
        return isReady;
    }

    final String getEnginePackagePath() {
        // With engineVersion "3", this yields <filesDir>/tridad3.zip, next to the directory given
        // by getEnginePath.
        return context.getFilesDir().getAbsolutePath() + "/" + ENGINE_PACKAGE_PREFIX + engineVersion + ENGINE_PACKAGE_EXT;
    }

    public String getEnginePath() {
        return context.getFilesDir().getAbsolutePath() + "/" + ENGINE_PACKAGE_PREFIX + engineVersion;
    }

    public boolean isLocalEngine() { return (this.useEngineType == USE_LOCAL_ENGINE); }

    public boolean ready() {
        return ready;
    }
}
