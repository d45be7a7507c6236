/*
 * Shares one Retrofit instance with Gson conversion across all callers.
 */
package im.vtt.gamerz.Notification;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Client {

    private static Retrofit retrofit = null;

    public static Retrofit getClient(String url){
       // Only the first call's url takes effect, and later calls return the cached instance.
       if (retrofit == null) {
           retrofit = new Retrofit.Builder()
                   .baseUrl(url)
                   .addConverterFactory(GsonConverterFactory.create())
                   .build();
       }
       return retrofit;
    }

}
