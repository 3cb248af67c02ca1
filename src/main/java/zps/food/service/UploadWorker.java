/*
 * Background WorkManager job that uploads one product. It reads a barcode and shop info from its
 * input data, checks for an internet-capable network, then sends a multipart POST with three JPEG
 * files from the app's files directory. Success is reported as Result.success; every other outcome
 * is Result.failure with a ResultErrorType code under RESULT_STATUS: FAIL for missing input,
 * NETWORK_ERROR when offline, and UPLOAD_ERROR when the request is rejected, fails or throws. The
 * images have to be written under the fixed names before the work runs.
 */
package zps.food.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import zps.food.R;
import zps.food.util.ResultErrorType;

public class UploadWorker extends Worker {
    private final static String TAG = "UploadWorker";
    /**
     * Each name serves as both the uploaded filename and the path under getFilesDir(), so the code
     * that writes the images must use these exact names.
     */
    private final static String IMAGE_FILE_1 = "img1.jpeg";
    private final static String IMAGE_FILE_2 = "img2.jpeg";
    private final static String IMAGE_FILE_3 = "img3.jpeg";
    /**
     * Output-data key for the ResultErrorType code; whoever observes the work result reads the
     * code under this key.
     */
    private final static String RESULT_STATUS = "RESULT_STATUS_1";

    /**
     * Input-data keys, which the code that enqueues the work must use with the same strings.
     */
    private static final String UPLOAD_PRODUCT_SHOP_INFO = "UPLOAD_PRODUCT_1";
    private static final String UPLOAD_PRODUCT_BARCODE = "UPLOAD_PRODUCT_2";


    public UploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        String shopInfo = getInputData().getString(UPLOAD_PRODUCT_SHOP_INFO);
        String barcode = getInputData().getString(UPLOAD_PRODUCT_BARCODE);
        // If either value is missing, the job fails with FAIL without checking the network or
        // sending anything.
        if (shopInfo != null && barcode != null) {
            try {
                // When offline the job fails at once with NETWORK_ERROR; Result.failure ends this
                // work request, and WorkManager does not retry it.
                if (hasNetwork()) {
                    boolean isUploaded = POSTproduct(barcode, shopInfo);
                    if (isUploaded)  //wysłanie produktu
                        return ListenableWorker.Result.success();
                    else {
                        Data data = new Data.Builder()
                                .putInt(RESULT_STATUS, ResultErrorType.UPLOAD_ERROR.getValue())
                                .build();
                        return ListenableWorker.Result.failure(data);
                    }
                } else {
                    Data data = new Data.Builder()
                            .putInt(RESULT_STATUS, ResultErrorType.NETWORK_ERROR.getValue())
                            .build();
                    return ListenableWorker.Result.failure(data);
                }
            } catch (Exception exception) {
                Data data = new Data.Builder()
                        .putInt(RESULT_STATUS, ResultErrorType.UPLOAD_ERROR.getValue())
                        .build();
                return ListenableWorker.Result.failure(data);
            }
        } else {
            Data data = new Data.Builder()
                    .putInt(RESULT_STATUS, ResultErrorType.FAIL.getValue())
                    .build();
            return ListenableWorker.Result.failure(data);
        }
    }

    /**
     * Returns true only for a 2xx HTTP response; a non-2xx code or an IOException is logged and
     * gives false.
     */
    private boolean POSTproduct(String barcode, String shop_info) {
        boolean uploadResult = false;
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        // Two text parts carry the product data and three file parts carry the images. Each file
        // is read only while the body is written during execute, so an absent image shows up there
        // as an IOException.
        RequestBody rBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("barcode", barcode)
                .addFormDataPart("shop_info", shop_info)
                .addFormDataPart("format", "jpeg")
                .addFormDataPart("app_version", "v7.7 - 3000077")
                .addFormDataPart("image_1", IMAGE_FILE_1,
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                new File(getApplicationContext().getFilesDir() + "/" + IMAGE_FILE_1)))
                .addFormDataPart("image_2", IMAGE_FILE_2,
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                new File(getApplicationContext().getFilesDir() + "/" + IMAGE_FILE_2)))
                .addFormDataPart("image_3", IMAGE_FILE_3,
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                new File(getApplicationContext().getFilesDir() + "/" + IMAGE_FILE_3)))
                .build();

        // The path "product/" is appended directly to the api_url_base string, so that base must
        // end with a separator.
        Request request = new Request.Builder()
                .url(getApplicationContext().getResources().getString(R.string.api_url_base) + "product/")
                .method("POST", rBody)
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Bearer YOUR_API_TOKEN")
                .build();


        // execute() blocks until the response arrives, which works because doWork runs on a
        // WorkManager background thread; try-with-resources closes the response.
        try (Response response = client.newCall(request).execute()) {
            uploadResult = response.isSuccessful();
            if (!uploadResult) {
                Log.e(TAG, "Upload failed with code: " + response.code());
            }
        } catch (IOException e) {
            uploadResult = false;
            Log.e(TAG, "Upload failed: ", e);
        }

        return uploadResult;
    }

    /**
     * Returns true only when the active network reports the INTERNET capability. With no active
     * network the capabilities are null and the result is false. The capability does not prove
     * that the server can actually be reached.
     */
    private boolean hasNetwork() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false; // Initial Value
        if (connectivityManager != null) {
            NetworkCapabilities capabilities =
                    connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                isConnected = true;
        }
        return isConnected;
    }
}
