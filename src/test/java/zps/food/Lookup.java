package zps.food;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/** Runs the product API stand-in (stubs/ProductApi.java) for the tests and looks codes up as a user does. */
public final class Lookup {
    public static final File UPLOADS = new File("target/stub-uploads");

    private Lookup() {
    }

    /** Starts the stand-in once for this JVM, unless one is already listening. */
    public static synchronized void stub() throws Exception {
        if (listening()) {
            return;
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ProductApi.java", "8765", UPLOADS.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket ignored = new Socket("localhost", 8765)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Lets the main looper run until done holds, for at most 10 s (network answers arrive on it). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the app with internet and the stand-in running. */
    public static MainActivity app() throws Exception {
        stub();
        Start.internet(true);
        return Start.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
    }

    /** Types the code on the Scan page and presses Done; waits until another page opens. */
    public static void type(MainActivity activity, String code) throws InterruptedException {
        EditText barcode = activity.findViewById(R.id.etBarcode);
        barcode.setText(code);
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until(() -> page(activity) != R.id.navigation_scan);
    }

    /** Back from a page opened by a lookup, to the Scan page. */
    public static void back(MainActivity activity) throws InterruptedException {
        activity.onBackPressed();
        until(() -> page(activity) == R.id.navigation_scan);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static int page(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }
}
