/*
 * Shows the splash layout for 800 ms, then starts MainActivity and finishes itself. A "url" extra
 * is copied over, and the "b" query parameter of the launch URI becomes a "barcode" extra when
 * present. onDestroy removes the pending runnable, so a splash destroyed before the delay starts
 * nothing.
 */
package zps.food;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity
{
    private Handler mHandler;
    private Runnable mRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        final Uri data = intent.getData();

        // Forward the url and the barcode query parameter to MainActivity after a short delay
        mRunnable = () ->
        {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);

            if (url != null)
            {
                i.putExtra("url", url);
            }

            if (data != null)
            {
                // A missing parameter gives null, and the barcode extra is then left out.
                String barcode = data.getQueryParameter("b");

                if (barcode != null)
                {
                    i.putExtra("barcode", barcode);
                }
            }

            startActivity(i);
            finish();
        };

        mHandler = new Handler();
        // The delay is in milliseconds; new Handler() binds to the calling thread's Looper, here
        // the main thread.
        mHandler.postDelayed(mRunnable, 800);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Both are null only if onCreate did not reach them, so the check avoids a
        // NullPointerException.
        if (mHandler != null && mRunnable != null)
        {
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
