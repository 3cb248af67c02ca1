/*
 * Shows a live back-camera preview and, when the capture image is tapped, takes a still photo,
 * decodes it into a bitmap, turns it upright and shows it in a second ImageView. onViewCreated
 * asks for the process camera provider, and when that future completes on the main thread,
 * bindPreview builds the Preview and ImageCapture use cases and binds them to this fragment's
 * lifecycle. The imageCapture field is shared between bindPreview and the click listener, so
 * capture only works once binding has run. getCameraXConfig supplies the default Camera2
 * configuration.
 */
package zps.food.ui.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.ListenableFuture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;

import zps.food.R;

public class AddProductFragment extends Fragment implements CameraXConfig.Provider{

    private static final String TAG = "cameraXfragment";

    private PreviewView previewView;
    private ImageCapture imageCapture;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Stored in onCreate and used later for the provider request and for the main-thread executor
     * that runs camera callbacks.
     */
    private Context context;



    public AddProductFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by the time onCreate runs, so getContext returns the host here
        // and is kept for the later callbacks.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_product, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The request is asynchronous; nothing is bound until the listener below runs.
        cameraProviderFuture = ProcessCameraProvider.getInstance(context);

        previewView = view.findViewById(R.id.previewView);
        ImageView takePictureButton = view.findViewById(R.id.ivTakePicture);

        // The listener runs on the main executor, so bindPreview can read the view's display and
        // set the surface provider on the UI thread.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                bindPreview(cameraProvider);

            } catch (ExecutionException | InterruptedException | IllegalArgumentException e) {
                // IllegalArgumentException: the device has no back camera to bind.
                Log.e(TAG, "onViewCreated: ", e);
            }
        }, ContextCompat.getMainExecutor(context));


        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before bindPreview has run finds no capture use case yet, and is ignored.
                if (imageCapture == null) return;
                imageCapture.takePicture(ContextCompat.getMainExecutor(context), new ImageCapture.OnImageCapturedCallback() {
                    @Override
                    public void onCaptureSuccess(@NonNull ImageProxy image) {
                        Log.d(TAG, "onCaptureSuccess: Image captured");
                        // view is the fragment root passed to onViewCreated, captured by this
                        // callback.
                        ImageView takenImage = view.findViewById(R.id.ivTaken);

                        // Turned by the image's own rotation info, so the picture stands upright
                        // in any orientation. The bitmap is decoded before close(), because
                        // closing releases the plane buffer.
                        takenImage.setImageBitmap(rotateImage(convertImageProxyToBitmap(image), image.getImageInfo().getRotationDegrees()));

                        // Until it is closed, the captured image stays held by CameraX.
                        image.close();
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        Log.e(TAG, "onError: ", exception );
                    }
                });
            }
        });
    }

    @NonNull
    @Override
    public CameraXConfig getCameraXConfig() {
        return Camera2Config.defaultConfig();
    }

    /**
     * Requires the back lens and binds the preview and capture use cases to this fragment, so the
     * camera opens and closes with the fragment's lifecycle. It must run after onViewCreated
     * because requireView is called inside.
     */
    void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder()
                .build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        // The target rotation is taken from the current display, so the rotation degrees reported
        // with each capture are relative to how the screen is turned.
        imageCapture = new ImageCapture.Builder()
                .setTargetRotation(requireView().getDisplay().getRotation())
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, preview);
    }


    /**
     * For in-memory JPEG captures the first plane holds the whole compressed file. The buffer is
     * rewound so reading starts at byte 0, and its full capacity is copied out and handed to
     * BitmapFactory.
     */
    private Bitmap convertImageProxyToBitmap(ImageProxy image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        ((Buffer) buffer).rewind();
        byte[] bytes = new byte[buffer.capacity()];
        buffer.get(bytes);
        byte[] clonedBytes = bytes.clone();
        return BitmapFactory.decodeByteArray(clonedBytes, 0, clonedBytes.length);
    }

    /**
     * Builds a new bitmap through a rotation matrix with filtering on. At 90 degrees, width and
     * height swap, so a 4000x3000 source comes out 3000x4000.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }
}
