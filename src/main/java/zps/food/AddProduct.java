/*
 * Guides the user through photographing a product three times with the back camera, then collects
 * a spinner choice and free text, and hands them with the barcode from the launching intent to
 * UploadWorker through WorkManager. activityProgress is the shared step counter. Each capture
 * stores a bitmap in images at that index, the left pill button advances the step and saveImage
 * writes the previous step's bitmap to a private JPEG file, and the right pill button returns to
 * the preview without advancing. Once the third image is saved, the bottom bar becomes clickable
 * and swaps the photo panel for the input form. startSendProductService enqueues the upload and
 * watches its state, showing a thank-you panel on success or an error dialog whose OK button
 * re-enables sending.
 */
package zps.food;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import zps.food.service.UploadWorker;
import zps.food.util.ResultErrorType;
import zps.food.views.CustomAdapter;
import zps.food.views.CustomSpinner;

public class AddProduct extends AppCompatActivity implements CameraXConfig.Provider {

    private static final String TAG = "AddProductMsg";
    /**
     * Key of the int status that a failed UploadWorker run puts in its output data; it is read
     * back in startSendProductService.
     */
    private static final String RESULT_STATUS = "RESULT_STATUS_1";
    // Key for UploadWorker data
    private static final String UPLOAD_PRODUCT_SHOP_INFO = "UPLOAD_PRODUCT_1";
    /**
     * Used both as the intent extra key for the incoming barcode and as the worker input key that
     * carries it on.
     */
    private static final String UPLOAD_PRODUCT_BARCODE = "UPLOAD_PRODUCT_2";

    /**
     * File names in the app's private files directory; saving again under the same name replaces
     * the earlier file, because saveImage opens it with MODE_PRIVATE.
     */
    private static final String IMAGE_FILE_1 = "img1.jpeg";
    private static final String IMAGE_FILE_2 = "img2.jpeg";
    private static final String IMAGE_FILE_3 = "img3.jpeg";
    /**
     * JPEG quality on Android's 0 to 100 scale, so the saved files are strongly compressed.
     */
    private static final int IMAGE_QUALITY = 20;

    private Context context;
    private String barcodeString;

    private PreviewView previewView;
    private ImageView ivCapturedImg, ivTakePicture, ivCheck1, ivCheck2;
    private TextView tvProgress2, tvProgress3, tvHelpText;
    private LinearLayout llPillButton;
    private ConstraintLayout clBottomBar, clPhotoView, clProductData, clThankYou;

    // Input forms
    private Button bSendProduct;
    private CustomSpinner sProductData;
    private EditText editTextTextPersonName;

    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private ImageCapture imageCapture;

    /**
     * Current step, from 0 to 3: the images slot the next capture fills, and after advancing, one
     * past the slot to save. Capturing is turned off at 3, so writes stay within the three slots
     * of images.
     */
    private int activityProgress = 0;
    private Bitmap[] images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);

        // Get barcode
        barcodeString = Objects.requireNonNull(getIntent().getExtras()).getString(UPLOAD_PRODUCT_BARCODE);

        // Application context, used for WorkManager lookups and as the source of the capture
        // callback's main executor.
        context = getApplicationContext();
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        images = new Bitmap[3];

        // Views
        previewView = findViewById(R.id.previewView);
        ivCapturedImg = findViewById(R.id.ivCapturedImg);
        ivTakePicture = findViewById(R.id.ivTakePicture);
        ivCheck1 = findViewById(R.id.ivCheck1);
        ivCheck2 = findViewById(R.id.ivCheck2);
        ImageView ivBack = findViewById(R.id.ivBack);
        llPillButton = findViewById(R.id.llPillButton);
        TextView b_pill_l = findViewById(R.id.b_pill_l);
        TextView b_pill_r = findViewById(R.id.b_pill_r);
        clBottomBar = findViewById(R.id.clBottomBar);
        clPhotoView = findViewById(R.id.clPhotoView);
        TextView tvProgress1 = findViewById(R.id.tvProgress1);
        tvProgress2 = findViewById(R.id.tvProgress2);
        tvProgress3 = findViewById(R.id.tvProgress3);
        tvHelpText = findViewById(R.id.tvHelpText);
        clProductData = findViewById(R.id.clProductData);
        clThankYou = findViewById(R.id.clThankYou);
        // Input forms
        sProductData = findViewById(R.id.sProductData);
        editTextTextPersonName = findViewById(R.id.editTextTextPersonName);
        bSendProduct = findViewById(R.id.bSendProduct);

        // Set initial view
        ivCheck1.setEnabled(false);
        ivCheck2.setEnabled(false);
        tvProgress1.setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGreen, null));
        tvProgress1.setTypeface(Typeface.DEFAULT_BOLD);
        b_pill_l.setOnClickListener(v -> {
            // Accept: moves to the next step, then setActivityProgress saves the image just taken.
            // For example, after the first capture progress becomes 1 and images[0] is written to
            // img1.jpeg.
            activityProgress = activityProgress + 1;
            setActivityProgress();
        });
        // Retake: reruns the current step without advancing. At step 0 no branch matches, so only
        // the preview returns; at step 1 or 2 that step's branch runs again and rewrites the
        // previous file with the same bitmap.
        b_pill_r.setOnClickListener(v -> setActivityProgress());
        llPillButton.setVisibility(View.GONE);

        // Hide photo view and show inputs
        clBottomBar.setOnClickListener(v -> {
            Log.d(TAG, "onClick: POŠLJI");
            clProductData.setVisibility(View.VISIBLE);
            clPhotoView.setVisibility(View.GONE);
        });
        // The bottom bar stays inert until setActivityProgress reaches step 3.
        clBottomBar.setClickable(false);
        clBottomBar.setEnabled(false);

        // Create spinner
        CustomAdapter<String> adapter = new CustomAdapter<>(this, R.layout.spinner_dropdown_item,
                Arrays.asList(getResources().getStringArray(R.array.product_data_spinner)));
        sProductData.setAdapter(adapter);

        // Binds on the main thread once the camera provider is ready. Errors while getting the
        // provider, and a device without a back camera to bind, are dropped silently.
        cameraProviderFuture.addListener(() -> {
            try {
                bindPreview(cameraProviderFuture.get());
            } catch (ExecutionException | InterruptedException | IllegalArgumentException ignored) {}
        }, ContextCompat.getMainExecutor(this));

        // Take picture
        ivTakePicture.setOnClickListener(view -> {
            // A tap before bindPreview has run finds no capture use case yet, and is ignored.
            if (imageCapture == null) return;
            imageCapture.takePicture(ContextCompat.getMainExecutor(context),
                new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(@NonNull ImageProxy image) {
                // Runs on the main executor, so views are touched directly; the proxy is closed
                // only after its buffer has been copied into a bitmap.
                Log.d(TAG, "onCaptureSuccess: Image captured [" + activityProgress + "]");

                // Convert and save image as bitmap, turned upright by the image's own rotation info
                images[activityProgress] = rotateImage(convertImageProxyToBitmap(image), image.getImageInfo().getRotationDegrees());

                // Load captured image to image view
                ivCapturedImg.setImageBitmap(images[activityProgress]);

                // Freezes the shot on screen and blocks further captures until a pill button is
                // chosen.
                previewView.setVisibility(View.GONE);
                ivCapturedImg.setVisibility(View.VISIBLE);
                llPillButton.setVisibility(View.VISIBLE);
                ivTakePicture.setClickable(false);

                // Close image to prevent error
                image.close();
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                // A failed capture is only logged; the step and views stay as they were, so the
                // user can tap again.
                Log.e(TAG, "onError: ", exception);
            }
        });
        });

        ivBack.setOnClickListener(v -> finish());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    ///////////////////////// BIND PREVIEW /////////////////////////
    void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        // Builds the preview and capture use cases for the back lens and binds both to this
        // activity's lifecycle, so CameraX opens and closes the camera with it. imageCapture is
        // assigned before binding, which is what the tap handler's null check waits for.
        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        // Target rotation is taken from the display at bind time; the rotation degrees reported
        // with each captured image are what rotateImage later applies.
        imageCapture = new ImageCapture.Builder()
                .setTargetRotation(getWindowManager().getDefaultDisplay().getRotation())
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        // Bind the camera and image capture use case in one call
        cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, preview);
    }
    ///////////////////////// BIND PREVIEW /////////////////////////

    ///////////////////////// MODIFY CAMERA CONFIGURATION /////////////////////////
    @NonNull
    @Override
    public CameraXConfig getCameraXConfig() {
        // Supplies CameraX's default Camera2-backed setup.
        return Camera2Config.defaultConfig();
    }

    ///////////////////////// SET NEXT ACTIVITY VIEW /////////////////////////
    private void setActivityProgress() {
        // Every step first returns to the live preview; step 3 then overrides this.
        previewView.setVisibility(View.VISIBLE);
        ivCapturedImg.setVisibility(View.GONE);
        llPillButton.setVisibility(View.GONE);
        ivTakePicture.setClickable(true);

        // Each branch highlights the next progress label and saves the bitmap from the step just
        // finished, at index activityProgress minus 1.
        if (activityProgress == 1) {
            tvHelpText.setText(getResources().getText(R.string.add_product_info_text_1));
            ivCheck1.setEnabled(true);
            tvProgress2.setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGreen, null));
            tvProgress2.setTypeface(Typeface.DEFAULT_BOLD);
            saveImage(IMAGE_FILE_1, images[0]);
        }
        else if (activityProgress == 2) {
            tvHelpText.setText(getResources().getText(R.string.add_product_info_text_2));
            ivCheck2.setEnabled(true);
            tvProgress3.setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGreen, null));
            tvProgress3.setTypeface(Typeface.DEFAULT_BOLD);
            saveImage(IMAGE_FILE_2, images[1]);
        }
        else if (activityProgress == 3) {
            tvHelpText.setText(getResources().getText(R.string.add_product_info_text_3));

            // Last step: the capture button is removed and the bottom bar is enabled, leading on
            // to the form.
            previewView.setVisibility(View.GONE);
            ivCapturedImg.setVisibility(View.VISIBLE);
            llPillButton.setVisibility(View.GONE);
            ivTakePicture.setClickable(false);
            ivTakePicture.setVisibility(View.GONE);
            clBottomBar.setClickable(true);
            clBottomBar.setEnabled(true);
            saveImage(IMAGE_FILE_3, images[2]);
        }
    }

    ///////////////////////// START WORK MANAGER TO SEND PRODUCT /////////////////////////
    public void startSendProductService(View view) {
        // Stays disabled for the whole upload; only the error dialog's OK button enables it again.
        bSendProduct.setEnabled(false);

        // Load input data
        Data inputData = new Data.Builder()
                .putString(UPLOAD_PRODUCT_SHOP_INFO, sProductData.getSelectedItem().toString() + " "
                        + editTextTextPersonName.getText().toString())
                .putString(UPLOAD_PRODUCT_BARCODE, barcodeString)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(UploadWorker.class)
                .setInputData(inputData).build();

        WorkManager.getInstance(context).enqueue(workRequest);
        // The observer is bound to this activity's lifecycle, so it stops when the activity is
        // destroyed, and it is told of each state change of this one request.
        WorkManager.getInstance(context).getWorkInfoByIdLiveData(workRequest.getId()).observe(this, workInfo -> {
            if (workInfo != null) {
                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                    // Show "Thank you" message
                    clPhotoView.setVisibility(View.GONE);
                    clProductData.setVisibility(View.GONE);
                    clThankYou.setVisibility(View.VISIBLE);
                }
                else if (workInfo.getState() == WorkInfo.State.FAILED) {
                    Log.e(TAG, "startSendProductService: FAIL!!");

                    // Check for errors
                    Data errorData = workInfo.getOutputData();
                    // Compared by reference with Data.EMPTY. A missing status reads as FAIL.
                    // Output data that is Data.EMPTY, or a status outside the three listed, shows
                    // no dialog and leaves the send button disabled.
                    if (errorData != Data.EMPTY) {
                        // Set error dialog
                        if (errorData.getInt(RESULT_STATUS, ResultErrorType.FAIL.getValue()) == ResultErrorType.FAIL.getValue())
                            showErrorDialog(ResultErrorType.FAIL.getValue());
                        else if (errorData.getInt(RESULT_STATUS, ResultErrorType.FAIL.getValue()) == ResultErrorType.UPLOAD_ERROR.getValue())
                            showErrorDialog(ResultErrorType.UPLOAD_ERROR.getValue());
                        else if (errorData.getInt(RESULT_STATUS, ResultErrorType.FAIL.getValue()) == ResultErrorType.NETWORK_ERROR.getValue())
                            showErrorDialog(ResultErrorType.NETWORK_ERROR.getValue());
                    }
                }
            }
        });
    }

    ///////////////////////// UTILS /////////////////////////
    private Bitmap convertImageProxyToBitmap(ImageProxy image) {
        // Copies all of plane 0, from its start up to capacity, and decodes it as a compressed
        // image; BitmapFactory returns null when the bytes can't be decoded.
        ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
        byteBuffer.rewind();
        byte[] bytes = new byte[byteBuffer.capacity()];
        byteBuffer.get(bytes);
        byte[] clonedBytes = bytes.clone();
        return BitmapFactory.decodeByteArray(clonedBytes, 0, clonedBytes.length);
    }

    /**
     * Rotates about the origin and lets createBitmap shift the result into place with filtering.
     * For example, 90 degrees on a 4000x3000 image gives 3000x4000, while 0 degrees keeps the
     * size.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix objeect
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Compresses to memory first, then writes to the app's private files directory, replacing any
     * file of that name. IO errors are printed and swallowed, so the caller gets no signal; the
     * stream is closed in finally on both paths.
     */
    private void saveImage(String imageName, Bitmap finalBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, bytes);
        FileOutputStream outputStream = null;

        try {
            outputStream = openFileOutput(imageName, Context.MODE_PRIVATE);
            outputStream.write(bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showErrorDialog(final int resultError) {
        // Builds the dialog from the error_dialog layout. The message is chosen from resultError,
        // and any value other than the upload or network codes shows the general text.
        final AlertDialog.Builder errorDialog = new AlertDialog.Builder(this, R.style.DialogAnimationTheme);
        final View errorDialogView = LayoutInflater.from(this).inflate(
                R.layout.error_dialog,
                findViewById(R.id.layoutDialogContainer)
        );

        errorDialog.setView(errorDialogView);
        final AlertDialog alertDialog = errorDialog.create();

        TextView tvParagraph = errorDialogView.findViewById(R.id.tvParagraph);
        // Set correct error text
        if (resultError == ResultErrorType.UPLOAD_ERROR.getValue())
            tvParagraph.setText(getString(R.string.dialogErrorUpload));
        else if (resultError == ResultErrorType.NETWORK_ERROR.getValue())
            tvParagraph.setText(getString(R.string.dialogErrorContentNetwork));
        else // Generic error
            tvParagraph.setText(getString(R.string.dialogErrorGeneral));

        errorDialogView.findViewById(R.id.bOk).setOnClickListener(v -> {
            alertDialog.dismiss();
            bSendProduct.setEnabled(true); // Enable button
        });

        // Open dialog
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
