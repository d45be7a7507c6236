/*
 * Collects a contact email, a description and up to three images, then posts them as form fields
 * to a feedback endpoint. Each of the three image views launches the system picker with its own
 * request code (1, 2 or 3). onActivityResult shows the picked image in that slot, re-encodes it as
 * JPEG and stores it as Base64 in the slot's field. The send action checks the email and
 * description, wraps every filled slot in an ImageObject, serializes the list with Gson and sends
 * it with the text fields in one POST. Pause and resume write an offline or online status for the
 * signed-in user to Firebase.
 */
package im.vtt.gamerz.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Receives the feedback details from the user.
 */
public class App_feedback extends AppCompatActivity implements View.OnClickListener {

    private EditText emailInput, descriptionInput;
    /**
     * Grows by one path per successful pick, including repeat picks of the same slot. The request
     * built in sendFeedback does not include it.
     */
    private ArrayList<String> attachedImageNames;
    /**
     * Null until its slot is picked, and a later pick of the same slot replaces it. sendFeedback
     * skips slots that are still null.
     */
    private String image1Base64;
    private String image2Base64;
    private String image3Base64;
    private ImageView image1View;
    private ImageView image2View;
    private ImageView image3View;
    private Bitmap last_bitmap;
    private Boolean compressed;
    /**
     * Request code for the first slot. It must stay 1 to match case 1 in onActivityResult, while
     * slots two and three use the literals 2 and 3.
     */
    private static int Pick_request_code = 1;
    private ArrayList<ImageObject> imageObjects;
    /**
     * Assigned in sendFeedback before the request is queued, and read later by getParams when
     * Volley builds the body.
     */
    private String imagesJson;
    /**
     * Captured in onCreateOptionsMenu. sendFeedback disables it so a second tap cannot queue
     * another post until a response or error arrives.
     */
    private MenuItem send_menu;

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column. Returns null when
     * the query yields no cursor or no rows. getColumnIndexOrThrow throws if the result has no
     * such column.
     */
    private String getPathFromUri(Uri uri, Activity activity) {
        String[] projection = {
                MediaStore.Images.Media.DATA
        };
        String result;
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        if (cursor == null) {
            result = null;
        } else {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            } else {
                result = null;
            }
        }
        return result;
    }

    private static final String logTag = "App_feedback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_feedback);
        Toolbar mToolbar = findViewById(R.id.fb_toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_close);
        drawable.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.send_feedback);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        emailInput = findViewById(R.id.ed_fdb_mailid);
        descriptionInput = findViewById(R.id.ed_fdb_description);
        image1View = findViewById(R.id.iv_fdb);
        image2View = findViewById(R.id.iv_fdb2);
        image3View = findViewById(R.id.iv_fdb3);

        attachedImageNames = new ArrayList<>();
        imageObjects = new ArrayList<>();

        image1View.setOnClickListener(this);
        image2View.setOnClickListener(this);
        image3View.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feedback_menu, menu);
        send_menu = menu.findItem(R.id.action_send);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Validation runs in order, email first and then description, and sendFeedback is called
        // only when both pass. Because of trim, whitespace-only input counts as empty.
        if (item.getItemId() == R.id.action_send) {
            String email = emailInput.getText().toString().trim();
            if (!isValidEmail(email)) {
                Toast.makeText(getApplicationContext(), "InValid Email Address", Toast.LENGTH_SHORT).show();
            } else {
                String description = descriptionInput.getText().toString().trim();
                if (description.length() != 0) {
                    sendFeedback();
                } else {
                    Toast.makeText(getApplicationContext(), " Enter description ", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateStatus(String onlineStatus) {
        try {
            // requireNonNull turns a signed-out user into an exception, which the catch prints, so
            // the status write is simply skipped.
            DatabaseReference currentUserDb = Utils.database.getReference("Users").child(Objects.requireNonNull(Utils.auth.getCurrentUser()).getUid());
            Map<String, Object> taskMap = new HashMap<>();
            taskMap.put("status", onlineStatus);
            currentUserDb.updateChildren(taskMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateStatus("offline");
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStatus("online");
    }

    private static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void sendFeedback() {
        send_menu.setEnabled(false);
        Gson gson = new Gson();
        // One image per slot, the slot's latest pick.
        imageObjects.clear();
        for (String image : new String[]{image1Base64, image2Base64, image3Base64}) {
            if (image != null) {
                imageObjects.add(new ImageObject(image));
            }
        }
        // With no images this yields "[]". With two picks it yields an array of two objects, each
        // holding one Base64 string.
        imagesJson = gson.toJson(imageObjects);
        Log.wtf(logTag, "List key :" + imagesJson);

        StringRequest myReq = new StringRequest(Request.Method.POST,
                "https://api.example/php/app_feedback.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The listener does not look at the body: any successful HTTP response
                        // thanks the user, re-enables the menu and closes the screen.
                        Toast.makeText(getApplicationContext(), R.string.Sent, Toast.LENGTH_LONG).show();
                        send_menu.setEnabled(true);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                        Log.d("Exception :", String.valueOf(error));
                        System.err.print("Exception :" + error.toString());
                        send_menu.setEnabled(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> send_details = new HashMap<>();
                send_details.put("E_mailid", emailInput.getText().toString());
                send_details.put("Description", descriptionInput.getText().toString());
                send_details.put("Feedback_images", imagesJson);
                Log.d("Send_details :", String.valueOf(send_details));
                return send_details;
            }

        };
        // Each attempt has a ten-second timeout and is retried with Volley's default count and
        // backoff multiplier.
        myReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Utils.getRequestQueue(this).add(myReq);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

        // Request codes 1 to 3 come from onClick and select which view and Base64 field to fill. A
        // cancelled pick leaves that slot unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri targetUri = returnedIntent.getData();
                    String image_path = getPathFromUri(targetUri, this);
                    // The image is decoded by the ImageView and then read back as a Bitmap, so the
                    // cast below succeeds only if the view produced a BitmapDrawable.
                    image1View.setImageURI(targetUri);

                    //Setting the image into bitmap
                    last_bitmap = ((BitmapDrawable) image1View.getDrawable()).getBitmap();

                    //Adding the path of image to array.
                    attachedImageNames.add(image_path);

                    //Compressing the image
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 80 JPEG re-encodes the picked image whatever its original format.
                    // Base64.DEFAULT output contains line breaks, which Gson later escapes inside
                    // the JSON string.
                    compressed = last_bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                    byte[] ImagesBytes = byteArrayOutputStream.toByteArray();


                    //Encoding the image as a Base64 string.
                    image1Base64 = Base64.encodeToString(ImagesBytes, Base64.DEFAULT);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Uri targetUri = returnedIntent.getData();
                    String image_path = getPathFromUri(targetUri, this);
                    image2View.setImageURI(targetUri);

                    //Setting the image into bitmap
                    last_bitmap = ((BitmapDrawable) image2View.getDrawable()).getBitmap();

                    //Adding the path of image to array.
                    attachedImageNames.add(image_path);

                    //Compressing the image
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    compressed = last_bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                    byte[] ImagesBytes = byteArrayOutputStream.toByteArray();


                    //Encoding the image as a Base64 string.
                    image2Base64 = Base64.encodeToString(ImagesBytes, Base64.DEFAULT);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    Uri targetUri = returnedIntent.getData();
                    String image_path = getPathFromUri(targetUri, this);
                    image3View.setImageURI(targetUri);

                    //Setting the image into bitmap
                    last_bitmap = ((BitmapDrawable) image3View.getDrawable()).getBitmap();

                    //Adding the path of image to array.
                    attachedImageNames.add(image_path);

                    //Compressing the image
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    compressed = last_bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                    byte[] ImagesBytes = byteArrayOutputStream.toByteArray();


                    //Encoding the image as a Base64 string.
                    image3Base64 = Base64.encodeToString(ImagesBytes, Base64.DEFAULT);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
            case R.id.iv_fdb:
                mIntent = new Intent(Intent.ACTION_PICK);
                mIntent.setType("image/*");
                startActivityForResult(mIntent, Pick_request_code);
                break;
            case R.id.iv_fdb2:
                mIntent = new Intent(Intent.ACTION_PICK);
                mIntent.setType("image/*");
                startActivityForResult(mIntent, 2);
                break;
            case R.id.iv_fdb3:
                mIntent = new Intent(Intent.ACTION_PICK);
                mIntent.setType("image/*");
                startActivityForResult(mIntent, 3);
                break;
        }
    }

    /**
     * Inner class holding one encoded image. Gson writes only this field, so the list becomes an
     * array of single-key objects, one per filled slot.
     */
    class ImageObject {
        // Serialized by Gson under the key "b"
        @SerializedName("b")
        private String base64Image;

        ImageObject(String base64Image) {
            this.base64Image = base64Image;
        }
    }

}
