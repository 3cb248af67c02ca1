/*
 * Shared setup for every Robolectric test of the app. Host resets process-wide state before each
 * test and shuts CameraX down after it. internet and backCamera shape the shadowed device, and
 * launch runs SplashScreen for 800 ms before building the MainActivity it started. The start test
 * uses these in that order, then prints every visible non-empty text and saves the screen as
 * target/start.png. Host works by reflection through the sandbox's class loader because the state
 * it resets lives in the sandbox's copies of those classes.
 */
package zps.food;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

/**
 * Android's part, which Robolectric leaves out, and the app's start as its users start it:
 * SplashScreen from the launcher, MainActivity after 800 ms. Run it with the README's start command;
 * with -Dbarcode=CODE it then types CODE on the Scan page and presses Done, as a user would.
 * Host is the runner of every test: each test starts like a new app process, with the manifest's
 * providers created (Firebase, ML Kit, WorkManager register themselves there).
 */
@RunWith(Start.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static class Host extends RobolectricTestRunner {
        // Process-wide singletons of the libraries and of the app, gone when Android starts a new process
        private static final String[] SINGLETONS = {"androidx.startup.AppInitializer", "androidx.work.impl.WorkManagerImpl",
                "com.google.mlkit.common.sdkinternal.MlKitContext", "zps.food.db.AppDatabase"};

        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Clearing happens before super.beforeTest creates the application, so that Firebase,
         * WorkManager and the database start fresh when the manifest's providers run.
         */
        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            ClassLoader loader = sandbox.getRobolectricClassLoader();
            // Drops every FirebaseApp instance so that the next initialisation builds new ones.
            loader.loadClass("com.google.firebase.FirebaseApp").getMethod("clearInstancesForTest").invoke(null);
            // clearCaches is not public, hence setAccessible, and it is invoked on the class since
            // it takes no instance.
            Method topics = loader.loadClass("com.google.firebase.messaging.TopicsStore").getDeclaredMethod("clearCaches");
            topics.setAccessible(true);
            topics.invoke(null);
            for (String name : SINGLETONS) {
                Class<?> singleton = loader.loadClass(name);
                for (Field field : singleton.getDeclaredFields()) {
                    // Only static fields whose declared type is exactly the class itself are set
                    // to null.
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            // Enables installing the manifest's content providers on this sandbox's test
            // environment, where the libraries register themselves.
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
            super.beforeTest(sandbox, method, bootstrappedMethod);
            // Android names the app's process after the package; WorkManager runs work only there
            Object application = loader.loadClass("org.robolectric.RuntimeEnvironment").getMethod("getApplication").invoke(null);
            Object info = application.getClass().getMethod("getApplicationInfo").invoke(application);
            // Must run after super.beforeTest, because only then does the application exist.
            info.getClass().getField("processName").set(info, "zps.food");
        }

        @Override
        protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
            try {
                // CameraX keeps its process-wide instance in a final field: it is shut down instead
                bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("androidx.camera.lifecycle.ProcessCameraProvider")
                        .getMethod("shutdown").invoke(null);
            } catch (ReflectiveOperationException e) {
                // A reflection failure is rethrown unchecked, and finally still lets Robolectric
                // finish its own cleanup.
                throw new IllegalStateException(e);
            } finally {
                super.afterTest(method, bootstrappedMethod);
            }
        }
    }

    /** The device's network: with or without internet. */
    public static void internet(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fresh capabilities object has no capabilities, which reads as no internet. Only when
        // on is true is the internet capability added.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (on) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        // Replaces whatever capabilities an earlier call set on the active network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The device's back camera, which the user has let the app use. */
    public static void backCamera() {
        Application application = RuntimeEnvironment.getApplication();
        // Grants the camera permission so the app can open the camera without asking the user.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Lens facing, hardware level and orientation are set, the characteristics CameraX reads
        // when choosing and configuring a camera.
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // Three output formats are offered, each at the one size 320x240.
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, new Size(320, 240)).addOutputSize(0x23, new Size(320, 240)).addOutputSize(0x22, new Size(320, 240)).build());
        // Registers the camera under id "0" with the characteristics built above.
        shadowOf((CameraManager) application.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }

    /** Starts the launcher activity as Android does and returns the activity it hands over to. */
    public static MainActivity launch(Intent intent) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        // 800 ms is the splash delay that LaunchTest checks, so by then the splash has started
        // MainActivity.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void start() throws Exception {
        internet(true);
        backCamera();
        Activity activity = launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        // Set with -Dbarcode, this property makes the run type that code on the Scan page.
        String barcode = System.getProperty("barcode");
        if (barcode != null) {
            EditText code = activity.findViewById(R.id.etBarcode);
            code.setText(barcode);
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // Gives the lookup about 5 s of looper runs, 50 rounds of 100 ms.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
        }
        System.out.println("Showing: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes the
        // drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
