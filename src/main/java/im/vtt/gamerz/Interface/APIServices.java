/*
 * Declares a Retrofit call that POSTs a Sender as JSON to fcm/send, relative to the client's base
 * URL, and parses the reply into MyResponse.
 */
package im.vtt.gamerz.Interface;

import im.vtt.gamerz.Notification.MyResponse;
import im.vtt.gamerz.Notification.Sender;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface APIServices {

    @Headers(
            {
                    "Content-Type:application/json",
                    "Authorization:key=YOUR_FCM_SERVER_KEY"
            }
    )

    @POST("fcm/send")
    Call<MyResponse> sendMessage(@Body Sender body);
}
