/*
 * Reads a product barcode and hands the looked-up product to the next screen. The code can come
 * from the camera, typed input or an intent extra. Camera frames go through a barcode scanner and
 * a three-frame agreement check before getRequest sends the code to the product search API;
 * handleResponse checks the code's length, looks the barcode up in the local favourites table, and
 * onProductFound saves the result to the recent-searches list and navigates by its alcohol flag.
 * The isScanning flag is shared by the analyzer, the dialogs and the delayed handlers: it is
 * cleared once a code is accepted and set again on resume, on dialog buttons or 3.5 s after an
 * error.
 */
package zps.food.ui.scan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Image;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zps.food.AddProduct;
import zps.food.MainActivity;
import zps.food.R;
import zps.food.db.AppDatabase;
import zps.food.db.FavouritesItem;
import zps.food.util.ProductValues;

/**
 * Implements the CameraX configuration provider and returns the default Camera2 setup from
 * getCameraXConfig.
 */
public class ScanFragment extends Fragment implements CameraXConfig.Provider {

    private static final String TAG = "barcode.scanner";
    private static final String UPLOAD_PRODUCT_BARCODE = "UPLOAD_PRODUCT_2";

    /**
     * Last code sent for lookup from a scan or accepted by handleResponse; the "Yes" button of the
     * no-item dialog passes it to AddProduct.
     */
    private String readBarcode = "";
    private Context context;
    private View rootView;
    private EditText etBarcode;
    private ImageView ivBarcode;
    private PreviewView previewView;
    private ProcessCameraProvider cameraProvider;
    /**
     * Counts agreeing reads, from 0 to 2; the analyzer resets it to 0 on an empty frame, a
     * mismatch or a rejected code.
     */
    private int consecutiveBarcodes = 0;
    /**
     * Slot 0 holds the first read and slot 1 the second; the third read must equal both to be
     * accepted.
     */
    private final String[] PREV_BARCODES = new String[2];
    /**
     * Gates the analyzer: while false, every frame is closed unread.
     */
    private boolean isScanning = true;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private Camera camera = null;
    // One barcode scanner serves every analyzed frame; onDestroy closes it.
    private BarcodeScanner scanner;
    // One request queue serves every lookup; onDestroy stops it.
    private RequestQueue requestQueue;

    /**
     * Set in onViewCreated so the first onResume does not rebind, since cameraSetup binds on its
     * own; onPause clears it so the next onResume rebinds the camera.
     */
    private boolean initializedScanner = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity, or this cast throws; its favourite and camera buttons are
        // hidden while this screen is shown.
        MainActivity mainActivity = (MainActivity) requireActivity();
        mainActivity.mButtonAddFavourite.setVisibility(View.GONE);
        mainActivity.mButtonCamera.setVisibility(View.GONE);

        rootView = inflater.inflate(R.layout.fragment_scan, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");

        initializedScanner = true;
        context = getContext();
        ivBarcode = view.findViewById(R.id.ivBarcode);
        etBarcode = view.findViewById(R.id.etBarcode);
        previewView = view.findViewById(R.id.cameraXPreview);
        cameraProviderFuture = ProcessCameraProvider.getInstance(context);

        // Pressing Done on the keyboard looks up the typed text; returning false leaves the
        // default editor action to run as well.
        etBarcode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Log.d(TAG, "onDone: code: " + etBarcode.getText().toString());
                if (etBarcode.getText() != null) {
                    getRequest(etBarcode.getText().toString());
                }
            }
            return false;
        });

        ivBarcode.setOnClickListener(v -> {
            if (etBarcode.getText() != null) {
                getRequest(etBarcode.getText().toString());
                // The button is disabled only for non-empty input and enabled again in
                // handleResponse, when the call fails, or by OK on the no-network dialog. Empty
                // input still sends a request.
                if (!etBarcode.getText().toString().isEmpty())
                    v.setEnabled(false);
            }
        });

        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                // The extra is removed right after it is read, so a later onViewCreated with the
                // same activity intent does not repeat the lookup.
                String barcodeFromIntent = intent.getStringExtra("barcode");
                intent.removeExtra("barcode");

                if (barcodeFromIntent != null)
                    getRequest(barcodeFromIntent);
            }
        }

        // Without camera permission a request is launched; the camera is set up only if it is
        // granted, otherwise a toast is shown and typed input is the only way in.
        if (checkCameraPermission()) {
            cameraSetup();
        } else {
            ActivityResultContracts.RequestPermission resultContract = new ActivityResultContracts.RequestPermission();

            registerForActivityResult(resultContract, requestGranted -> {

                if (requestGranted) {
                    Log.d(TAG, "onRequestPermissionsResult: Permission granted");
                    cameraSetup();
                } else {
                    Toast.makeText(context, R.string.toast_camera_permission_denied, Toast.LENGTH_SHORT).show();
                }

            }).launch(Manifest.permission.CAMERA);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-enables scanning and clears the field, so coming back from a product
        // screen starts a fresh scan.
        isScanning = true;
        etBarcode.setText("");
        Log.d(TAG, "onResume: ");

        // The rebind runs only after a pause has cleared the flag and only once the provider has
        // been obtained; camera is nulled first so bindPreview binds again instead of skipping.
        if (!initializedScanner) {
            initializedScanner = true;
            if (cameraProvider != null) {
                camera = null;
                bindPreview(cameraProvider);
            }
        } else {
            Log.d(TAG, "scanner is initialized");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        initializedScanner = false;
        if (cameraProvider != null) {
            // Dropping the camera reference makes the next bindPreview call bindToLifecycle again.
            camera = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Both are created lazily, so either may still be null if no frame was analyzed or no
        // lookup was sent.
        if (scanner != null) scanner.close();
        if (requestQueue != null) requestQueue.stop();
    }

    @NonNull
    @Override
    public CameraXConfig getCameraXConfig() {
        return Camera2Config.defaultConfig();
    }

    /**
     * The provider future completes asynchronously; its listener runs on the main thread, stores
     * the provider for onResume and binds the use cases.
     */
    private void cameraSetup() {
        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = Objects.requireNonNull(cameraProviderFuture.get());
                bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                Log.e(TAG, "cameraSetup: ", e);
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(context));
    }

    @SuppressLint("UnsafeOptInUsageError")
    void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        // Clearing earlier bindings first keeps a rebind from onResume from stacking use cases on
        // the same provider.
        cameraProvider.unbindAll();
        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

        // The back camera is preferred, and the front camera is used only if no back camera
        // exists; if camera info cannot be read, a toast is shown and the back camera stays
        // selected.
        try {
            if (!cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)) {
                if (cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)) {
                    cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
                }
            }

        } catch (CameraInfoUnavailableException e) {
            Toast.makeText(context, context.getString(R.string.no_camera_info_available), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // Only the newest frame is kept, so while one frame is still being scanned the older
        // frames are dropped rather than queued.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();

        // The analyzer runs on the main thread, so it shares isScanning and the counter with the
        // UI callbacks without locking. Each path must close imageProxy, since no further frame is
        // delivered until the current one is closed.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(context), imageProxy -> {

            if (!isScanning) {
                imageProxy.close();
                return;
            }

            // A frame without a backing image is skipped and closed.
            Image mediaImage = imageProxy.getImage();
            if (mediaImage == null) {
                Log.d(TAG, "media image is null");
                imageProxy.close();
                return;
            }

            // Options are built for every frame but used only when the scanner is first created
            // below.
            BarcodeScannerOptions options =
                    new BarcodeScannerOptions.Builder()
                            .setBarcodeFormats(
                                    Barcode.FORMAT_EAN_8,
                                    Barcode.FORMAT_EAN_13,
                                    Barcode.FORMAT_QR_CODE,
                                    Barcode.FORMAT_UPC_A,
                                    Barcode.FORMAT_UPC_E
                            )
                            .build();

            InputImage image =
                    InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
            if (scanner == null) scanner = BarcodeScanning.getClient(options);

            // A code is accepted only after the same value was read in three consecutive frames
            scanner.process(image)
                    .addOnSuccessListener(barcodes -> {
                        // An empty frame breaks the run, so the code must be seen in three frames
                        // in a row with nothing missing in between.
                        if (barcodes.size() == 0) {
                            PREV_BARCODES[0] = "";
                            PREV_BARCODES[1] = "";
                            consecutiveBarcodes = 0;
                            imageProxy.close();
                            return;
                        }

                        // Only the first barcode found in a frame is checked; others in the same
                        // frame are ignored.
                        String barcodeValue = barcodes.get(0).getDisplayValue();
                        int barcodeFormat = barcodes.get(0).getFormat();

                        // Trace: reads A, A, A accept A on the third frame; reads A, A, B reset on
                        // the third frame, and the next frame starts a new run at 0.
                        switch (consecutiveBarcodes) {
                            case 0:
                                consecutiveBarcodes++;
                                PREV_BARCODES[0] = barcodeValue;
                                imageProxy.close();
                                break;

                            case 1:
                                if (PREV_BARCODES[0].equals(barcodeValue)) {
                                    consecutiveBarcodes++;
                                    PREV_BARCODES[1] = barcodeValue;
                                } else {
                                    PREV_BARCODES[0] = "";
                                    PREV_BARCODES[1] = "";
                                    consecutiveBarcodes = 0;
                                }
                                imageProxy.close();
                                break;

                            case 2:
                                if (PREV_BARCODES[0].equals(barcodeValue) && PREV_BARCODES[1].equals(barcodeValue)) {

                                    // A QR code is accepted only if it matches the validation
                                    // pattern; the barcode is then pulled out of it by
                                    // ExtractBarcode, which may give null, and handleResponse then
                                    // shows the null-barcode toast.
                                    if (barcodeFormat == Barcode.FORMAT_QR_CODE) {
                                        if (RegexMatcher(getString(R.string.regex_QR_validation), barcodeValue)) {
                                            readBarcode = ExtractBarcode(barcodeValue);
                                            getRequest(readBarcode);
                                            isScanning = false;

                                        } else {
                                            PREV_BARCODES[0] = "";
                                            PREV_BARCODES[1] = "";
                                            consecutiveBarcodes = 0;
                                        }

                                    } else if (barcodeFormat == Barcode.FORMAT_EAN_13 || barcodeFormat == Barcode.FORMAT_EAN_8) {
                                        // EAN-8 and EAN-13 values go to the lookup as read;
                                        // clearing isScanning stops further frames until something
                                        // sets it again.
                                        readBarcode = barcodeValue;
                                        getRequest(readBarcode);
                                        isScanning = false;
                                    } else {
                                        // UPC-A, UPC-E and any other format are rejected here: the
                                        // run is reset, a toast is shown and scanning pauses for
                                        // 3.5 s.
                                        PREV_BARCODES[0] = "";
                                        PREV_BARCODES[1] = "";
                                        consecutiveBarcodes = 0;
                                        isScanning = false;
                                        Toast.makeText(context, context.getString(R.string.toast_wrong_code_format), Toast.LENGTH_SHORT).show();
                                        new Handler().postDelayed(() -> isScanning = true, 3500);
                                    }
                                } else {
                                    PREV_BARCODES[0] = "";
                                    PREV_BARCODES[1] = "";
                                    consecutiveBarcodes = 0;
                                }
                                imageProxy.close();
                                break;
                        }
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "onFailure: ", e);
                        imageProxy.close();
                    });
        });

        // The preview surface is set on every call, but use cases are bound only while camera is
        // null, which onPause clears.
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        try {
            if (camera == null) {
                Log.d(TAG, "bindPreview: camera is null - initialize it");
                camera = cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis, preview);
            }
        } catch (RuntimeException e) {
            // Binding errors, such as having no usable camera, are logged and leave the fragment
            // without a camera.
            Log.e(TAG, "bindPreview: " + e.getMessage());
        }

    }

    /**
     * True only when the camera permission is already granted.
     */
    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Needs network first: without it the error dialog is shown and no request is sent. A null
     * barcode becomes the text "null" in the query.
     */
    private void getRequest(@Nullable String barcode) {
        String url = this.getResources().getString(R.string.api_url_base) + "search/?code=" + barcode;
        Log.e(TAG, "getRequest: NETWORK: " + hasNetwork());
        if (!hasNetwork()) {
            showNetworkErrorDialog();
            return;
        }

        // Hiding the keyboard before the request keeps it from covering the dialogs or the next
        // screen.
        InputMethodManager inputMethodManager = (InputMethodManager) Objects.requireNonNull(this.context.getSystemService(Context.INPUT_METHOD_SERVICE));
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                response -> handleResponse(response, barcode),
                error -> {
                    // A failed call (no answer, a timeout, a server error) is told to the user,
                    // the button is enabled again and scanning resumes after 3.5 s.
                    Log.d(TAG, "getRequest: ERROR: " + error);
                    Toast.makeText(this.context, R.string.dialogErrorGeneral, Toast.LENGTH_LONG).show();
                    ivBarcode.setEnabled(true);
                    new Handler().postDelayed(() -> isScanning = true, 3500);
                }) {
            // Every request sends a JSON content type and a bearer authorization header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer YOUR_API_TOKEN");
                return headers;
            }
        };
        // The queue is created on the first lookup and reused by later ones.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this.context);
        requestQueue.add(request);
    }

    /**
     * A successful answer still has to pass checks here: a null barcode, a length other than 8 or
     * 13, or an empty array each lead to a message instead of navigation.
     */
    private void handleResponse(JSONArray response, String barcode) {
        Log.d(TAG, "onResponse: " + response.toString());
        // A null barcode, as from a QR code whose barcode could not be extracted, shows a toast
        // and resumes scanning after 3.5 s.
        if (barcode == null) {
            Log.e(TAG, "handleResponse: " + response);
            Toast.makeText(context, context.getString(R.string.null_barcode), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> isScanning = true, 3500);
            return;
        }
        ivBarcode.setEnabled(true);
        try {
            // Only EAN lengths pass: "5901234123457" (13 digits) goes on, while "12345" (5) clears
            // the field and takes the wrong-format path below.
            if (barcode.length() != 8 && barcode.length() != 13) {
                etBarcode.setText("");
                throw new IllegalArgumentException(this.context.getString(R.string.exception_ean_format));
            }
            readBarcode = barcode;
            // An empty array makes get(0) throw JSONException, which shows the no-item dialog.
            JSONObject objFromArr = (JSONObject) response.get(0);
            Log.e(TAG, "handleResponse: objFromArr: " + objFromArr);
            // The favourites lookup is observed on the host activity; the observer removes itself
            // after the first value, so navigation happens at most once per response.
            LiveData<FavouritesItem> favProduct = AppDatabase.getDatabase(this.context).favouritesDao().getFavouritesItemByBarcode(barcode);
            favProduct.observe((LifecycleOwner) this.context, new Observer<FavouritesItem>() {
                @Override
                public void onChanged(FavouritesItem favouritesItem) {

                    if (favouritesItem != null) {
                        // A favourite passes its group id, and any other product passes -1.
                        onProductFound(objFromArr, barcode, favouritesItem.groupId);
                    } else {
                        onProductFound(objFromArr, barcode, -1);
                    }
                    favProduct.removeObserver(this);
                }
            });

        } catch (JSONException e) {
            // Clearing focus drops the keyboard focus from the field before the dialog appears.
            rootView.clearFocus();
            showNoItemFoundDialog();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // The message is compared with the format string so that only the length check above
            // leads to the toast and delayed resume; other argument errors are only logged.
            if (Objects.equals(e.getMessage(), this.context.getString(R.string.exception_ean_format))) {
                Toast.makeText(this.context, R.string.toast_wrong_code_format, Toast.LENGTH_LONG).show();
                new Handler().postDelayed(() -> isScanning = true, 3500);
            }
        }
    }

    private void onProductFound(JSONObject objFromArr, String barcode, int favouritesGroupId) {
        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        // The map is parsed before FAVOURITES_GROUP is added, so it reflects the server fields;
        // the IS_ALCOHOL key must be present and boolean.
        HashMap<String, Object> productResponseBodyMap = new Gson().fromJson(objFromArr.toString(), type);
        try {
            // The favourites group goes into the JSON that is saved to recent searches as well as
            // into the product values.
            objFromArr.put("FAVOURITES_GROUP", favouritesGroupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ProductValues product = new ProductValues(objFromArr, barcode, favouritesGroupId);

        // The search is saved before navigating, so it is stored even if navigation fails.
        saveSearch(objFromArr);
        try {
            // Alcohol products go to the alcohol screen, and all others go to the product info
            // screen.
            if ((Boolean) Objects.requireNonNull(productResponseBodyMap.get("IS_ALCOHOL"))) {
                ScanFragmentDirections.ActionNavigationScanToNavigationAlcohol actionNavigationScanToNavigationAlcohol = ScanFragmentDirections.actionNavigationScanToNavigationAlcohol(product);
                Navigation.findNavController(rootView).navigate(actionNavigationScanToNavigationAlcohol);

            } else {
                ScanFragmentDirections.ActionNavigationScanToProductInfo actionProductInfoZps = ScanFragmentDirections
                        .actionNavigationScanToProductInfo(product);
                Navigation.findNavController(rootView).navigate(actionProductInfoZps);
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            // Navigation errors, such as the controller no longer being at this destination, are
            // logged instead of thrown.
            Log.e("onProductFound: ", e.getMessage());
        }
    }

    private void showNoItemFoundDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.DialogAnimationTheme);
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_layout,
                rootView.findViewById(R.id.layoutDialogContainer));
        alertDialogBuilder.setView(dialogView);

        AlertDialog alertDialog = alertDialogBuilder.create();
        // "Yes" opens AddProduct with the last code; scanning stays paused until this fragment
        // resumes.
        dialogView.findViewById(R.id.bYes).setOnClickListener(v2 -> {
            Intent addProduct = new Intent(context, AddProduct.class);
            addProduct.putExtra(UPLOAD_PRODUCT_BARCODE, readBarcode);
            startActivity(addProduct);
            alertDialog.dismiss();
        });

        // "No" clears the field and resumes scanning at once.
        dialogView.findViewById(R.id.bNo).setOnClickListener(v2 -> {
                    isScanning = true;
                    etBarcode.setText("");
                    alertDialog.dismiss();
                }
        );

        Objects.requireNonNull(alertDialog.getWindow())
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    private void showNetworkErrorDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.DialogAnimationTheme);
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.error_dialog,
                rootView.findViewById(R.id.layoutDialogContainer));
        alertDialogBuilder.setView(dialogView);

        AlertDialog alertDialog = alertDialogBuilder.create();
        TextView paragraph = dialogView.findViewById(R.id.tvParagraph);
        paragraph.setText(getString(R.string.dialogErrorContentNetwork));

        // OK re-enables the lookup button and scanning and clears the field, so the user can
        // retry.
        dialogView.findViewById(R.id.bOk).setOnClickListener(v2 -> {
                    isScanning = true;
                    ivBarcode.setEnabled(true);
                    etBarcode.setText("");
                    alertDialog.dismiss();
                }
        );

        Objects.requireNonNull(alertDialog.getWindow())
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Keeps up to 10 recent products in shared preferences as one JSON array of JSON strings,
     * oldest first.
     */
    private void saveSearch(@NonNull JSONObject response) {
        SharedPreferences prefs = context.getSharedPreferences("last10", Context.MODE_PRIVATE);
        String json = prefs.getString("last10Array", null);

        JSONArray jsonArray;

        // A missing or unparsable stored value starts an empty list instead of failing.
        try {
            jsonArray = new JSONArray(json);
        } catch (Exception e) {
            jsonArray = new JSONArray();
        }

        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();

        try {

            // An earlier entry with the same BARCODE is removed, so a repeated search moves to the
            // end instead of appearing twice; any error while comparing is printed and the new
            // entry is still added.
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> productDetails = new Gson().fromJson(jsonArray.get(i).toString(), type);

                if (Objects.requireNonNull(productDetails.get("BARCODE")).equals(response.get("BARCODE"))) {
                    jsonArray.remove(i);
                    break;
                }
            }

        } catch (Exception e) {
            System.out.println(e.toString());
        }

        jsonArray.put(response.toString());

        // Only one entry is added per call, so dropping index 0 once is enough: 10 stored plus 1
        // new gives 11, and removing the oldest leaves 10.
        if (jsonArray.length() > 10) {
            jsonArray.remove(0);
        }
        prefs.edit().putString("last10Array", jsonArray.toString()).apply();
    }

    /**
     * Uses find, so the pattern may match anywhere in the text unless it is anchored.
     */
    private boolean RegexMatcher(@NonNull String regex, @NonNull String URIString) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(URIString);

        return matcher.find();
    }

    /**
     * Two steps: the first pattern finds the parameter part of the QR text, and the second finds
     * the barcode inside that part only.
     */
    private String ExtractBarcode(@NonNull String URIString) {

        Pattern paramPattern = Pattern.compile(this.getString(R.string.regex_QR_barcode_param));
        Pattern barcodePattern = Pattern.compile(this.getString(R.string.regex_QR_barcode));
        Matcher paramMatcher = paramPattern.matcher(URIString);

        if (paramMatcher.find()) {
            Matcher barcodeMatcher = barcodePattern.matcher(paramMatcher.group());
            if (barcodeMatcher.find()) {
                return barcodeMatcher.group();
            }
        }

        // Null when either pattern finds nothing.
        return null;
    }

    /**
     * True only when an active network exists and reports internet capability; this does not prove
     * the server is reachable.
     */
    private boolean hasNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            Network network = connectivityManager.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        }
        return false;
    }

}
