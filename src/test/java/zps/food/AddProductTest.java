/*
 * Robolectric tests of adding a product. AddProduct sends a barcode, a shop line and three stored
 * photos to the local server that Lookup.stub starts on port 8765, and the tests read back what
 * that server saved under Lookup.UPLOADS. sendStep builds the activity up to its send step, and
 * sendAndReadError presses send, waits for the error dialog, dismisses it and returns its text.
 * The other tests check three things: that the scan page and AddProduct bind a preview to the
 * camera from Start.backCamera, that ScanFragment's private QR helpers accept the app's links and
 * reject another host, and that a missing or unready camera is tolerated.
 */
package zps.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zps.food.ui.scan.AddProductFragment;
import zps.food.ui.scan.ScanFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Start.Host clears library and app singletons before each test, so no test sees camera, database
 * or Firebase instances left by the one before.
 */
@RunWith(Start.Host.class)
public class AddProductTest {

    /** AddProduct at its send step, with the three photos saved as the photo step leaves them. */
    private static AddProduct sendStep(String barcode) throws Exception {
        // Returns at once when something already listens on the server's port, so repeated calls
        // within one JVM share one server process.
        Lookup.stub();
        // Each file holds five bytes whose third byte is i, so the three photos differ. The upload
        // test later expects image_3.jpeg to be exactly these 5 bytes. Mode 0 is
        // Context.MODE_PRIVATE, which overwrites files left by an earlier test.
        for (int i = 1; i <= 3; i++) {
            try (FileOutputStream photo = RuntimeEnvironment.getApplication().openFileOutput("img" + i + ".jpeg", 0)) {
                photo.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) i, (byte) 0xFF, (byte) 0xD9});
            }
        }
        // The barcode travels under the extra key UPLOAD_PRODUCT_2. A later test passes an empty
        // string here to get a form that the server refuses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddProduct.class).putExtra("UPLOAD_PRODUCT_2", barcode);
        AddProduct activity = Robolectric.buildActivity(AddProduct.class, intent).setup().get();
        // The spinner position and the typed text together become the shop_info field. With entry
        // 1 of product_data_spinner, the form line is that entry, a space, and then the typed
        // text.
        activity.findViewById(R.id.clBottomBar).performClick();
        ((Spinner) activity.findViewById(R.id.sProductData)).setSelection(1);
        ((EditText) activity.findViewById(R.id.editTextTextPersonName)).setText("Tržnica Ljubljana");
        return activity;
    }

    /**
     * Send must be disabled while the upload runs and enabled again only after OK on the error
     * dialog, so both states are asserted around the wait.
     */
    private static String sendAndReadError(AddProduct activity) throws InterruptedException {
        activity.findViewById(R.id.bSendProduct).performClick();
        assertFalse(activity.findViewById(R.id.bSendProduct).isEnabled());
        // Lookup.until idles the main looper every 20 ms for up to 500 rounds, because the network
        // answer is delivered there. The dialog read is the latest one Robolectric recorded.
        Lookup.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) error.findViewById(R.id.tvParagraph)).getText().toString();
        error.findViewById(R.id.bOk).performClick();
        assertTrue(activity.findViewById(R.id.bSendProduct).isEnabled());
        return text;
    }

    @Test
    public void sendingAMissingProductUploadsItAndThanks() throws Exception {
        // Internet is on and the camera exists, so this send should end on the thank-you panel
        // rather than an error.
        Start.internet(true);
        Start.backCamera();
        AddProduct activity = sendStep("3830000000017");
        // Confirms that sendStep really reached the product-data step before sending.
        assertTrue(activity.findViewById(R.id.clProductData).isShown());

        activity.findViewById(R.id.bSendProduct).performClick();
        Lookup.until(() -> activity.findViewById(R.id.clThankYou).isShown());
        assertTrue(activity.findViewById(R.id.clThankYou).isShown());

        // The server names each upload directory after the barcode and a dash. Taking the greatest
        // name by string order picks a single directory when several exist for this barcode.
        File stored = Arrays.stream(Lookup.UPLOADS.listFiles((dir, name) -> name.startsWith("3830000000017-")))
                .max(Comparator.comparing(File::getName)).orElseThrow();
        String form = Files.readString(stored.toPath().resolve("form.txt"));
        // The expected shop prefix comes from the same resource array as the spinner, so the
        // assertion follows the resources instead of a fixed word.
        String shop = activity.getResources().getStringArray(R.array.product_data_spinner)[1];
        assertTrue(form, form.contains("shop_info=" + shop + " Tržnica Ljubljana"));
        assertTrue(form.contains("barcode=3830000000017"));
        // 5 is the byte count that sendStep wrote into img3.jpeg.
        assertEquals(5, Files.size(stored.toPath().resolve("image_3.jpeg")));
    }

    @Test
    public void failedUploadsShowTheirErrorAndOkEnablesSendAgain() throws Exception {
        // Without internet, sending must fail with the network error text.
        Start.internet(false);
        Start.backCamera();
        AddProduct activity = sendStep("3830000000024");
        assertEquals(activity.getString(R.string.dialogErrorContentNetwork), sendAndReadError(activity));

        // With internet back, an empty barcode must fail on the server side instead. The second
        // sendStep builds a fresh activity and rewrites the photos.
        Start.internet(true);
        // the stand-in refuses a form without a barcode
        assertEquals(activity.getString(R.string.dialogErrorUpload), sendAndReadError(sendStep("")));
    }

    @Test
    public void scanPageAndAddProductBindTheBackCameraAndTheAppsQrCodesYieldTheirBarcode() throws Exception {
        // The camera is registered before either activity is built, because they look for it while
        // they set up.
        Start.backCamera();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddProduct.class).putExtra("UPLOAD_PRODUCT_2", "3830000000017");
        AddProduct activity = Robolectric.buildActivity(AddProduct.class, intent).setup().get();
        PreviewView preview = activity.findViewById(R.id.previewView);
        // The preview view only gains a child once CameraX has bound the camera, and that happens
        // in queued main-looper work.
        Lookup.until(() -> preview.getChildCount() > 0);
        MainActivity main = Start.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        PreviewView scanPreview = main.findViewById(R.id.cameraXPreview);
        Lookup.until(() -> scanPreview.getChildCount() > 0);
        assertTrue(scanPreview.getChildCount() > 0);
        assertTrue(preview.getChildCount() > 0);

        // what the analyzer does with a QR code read three times (the native barcode model can't run here)
        Fragment scan = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments().get(0);
        // Both helpers are private, so they are reached by reflection and invoked on the fragment
        // shown in the nav host.
        Method valid = ScanFragment.class.getDeclaredMethod("RegexMatcher", String.class, String.class);
        Method extract = ScanFragment.class.getDeclaredMethod("ExtractBarcode", String.class);
        valid.setAccessible(true);
        extract.setAccessible(true);
        String regex = main.getString(R.string.regex_QR_validation);
        // A 13-digit code and an 8-digit code must both validate, and both must come back
        // unchanged from the link's b parameter.
        for (String code : new String[]{"3838888888881", "38300018"}) {
            assertTrue((Boolean) valid.invoke(scan, regex, "https://food.example.org/p/?b=" + code));
            assertEquals(code, extract.invoke(scan, "https://food.example.org/p/?b=" + code));
        }
        // The same path on another host must fail the regex.
        assertFalse((Boolean) valid.invoke(scan, regex, "https://example.com/p/?b=3838888888881"));
    }

    @Test
    public void theCameraFragmentIgnoresATapBeforeItsCameraIsReady() {
        Start.backCamera();
        MainActivity main = Start.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        // commitNow attaches the fragment synchronously but doesn't run the looper, so the tap
        // below happens before the camera provider is ready.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AddProductFragment()).commitNow();
        main.findViewById(R.id.ivTakePicture).performClick(); // the camera provider's answer is still queued
        // No drawable on ivTaken shows that the early tap took no picture and threw nothing.
        assertNull(((ImageView) main.findViewById(R.id.ivTaken)).getDrawable());
    }

    @Test
    public void withoutABackCameraAddProductStaysOpen() throws Exception {
        // Start.backCamera is not called, so the device has no camera at all.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddProduct.class).putExtra("UPLOAD_PRODUCT_2", "3830000000017");
        AddProduct activity = Robolectric.buildActivity(AddProduct.class, intent).setup().get();
        // Waiting on the provider future lets AddProduct's own camera setup finish before the test
        // checks that the activity hasn't closed itself.
        ListenableFuture<ProcessCameraProvider> provider = ProcessCameraProvider.getInstance(activity);
        Lookup.until(provider::isDone);
        assertFalse(activity.isFinishing());
    }
}
