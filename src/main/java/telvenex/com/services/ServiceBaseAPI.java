package telvenex.com.services;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import telvenex.com.MyApplication;
import telvenex.com.R;

/**
 * Holds the Retrofit service and the API key that every request body carries as "X-API-KEY".
 * The service is built on first use of this class, from the string resource base_url, so
 * MyApplication.onCreate must have run before.
 */
public class ServiceBaseAPI {

    public static final String X_API_KEY = "telvenex-pos-key";
    public static final String x_API_KEY = X_API_KEY;

    public static final ServiceUrls url = createService();

    public static ServiceUrls getUrl() {
        return url;
    }

    public static String getX_API_KEY() {
        return x_API_KEY;
    }

    private static ServiceUrls createService() {
        String baseUrl = MyApplication.Companion.getContext().getString(R.string.base_url);
        // Scalars first, so the String bodies go out as they are; typed replies go through Gson.
        // Callbacks are posted to the main thread, as Retrofit does on a device.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();
        return retrofit.create(ServiceUrls.class);
    }
}
