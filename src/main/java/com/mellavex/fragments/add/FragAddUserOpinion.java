/*
 * Shows a screen of contact entries: tapping the WhatsApp entry opens its text as a link, the two
 * phone entries call the number in their own text, and the email entry opens an email composer. A
 * call needs the CALL_PHONE permission; without it the tap asks for the permission and shows a
 * toast, and the entry must be tapped again once it is granted. The class also holds code that
 * checks an opinion or problem report and posts it to the server as JSON.
 */
package com.mellavex.fragments.add;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.models.UsersOpinion;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragAddUserOpinion extends Fragment {

    private RelativeLayout mLinearStars;
    private RatingBar mRatingBar;
    private Button mButtonAccept;
    private Activity mActivity;
    private Spinner mSpinnerUserOpinion;
    private EditText mEditTextContent;
    private Bundle args;

    private TextView phone;
    private TextView phoneNumber;
    private TextView email;
    private TextView whatsApp;


    /**
     * Sent as the Quality rating in the JSON body.
     */
    private int quality;
    /**
     * Sent inverted as IsProblem, so true here means an opinion rather than a problem.
     */
    private Boolean isOpinion;

    /**
     * The statement text that isValid checks and that is sent as Statement.
     */
    private String comment;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_user_opinions, container, false);
        initializeFields(view);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
        // The entry's visible text is used as the link itself, so it must hold a full URL the
        // system can open.
        whatsApp.setOnClickListener(v -> {
            String url = whatsApp.getText().toString();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });
        phone.setOnClickListener(v -> {
            // ACTION_CALL places the call directly, without a dialer confirmation, which is why
            // the runtime permission is checked first.
            if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED){
                //Creating intent with action call.
                Intent intentCall = new Intent(Intent.ACTION_CALL);
                //Adding phone number with intent.
                intentCall.setData(Uri.parse("tel:"+phone.getText().toString() ));
                //Starting intent.
                getActivity().startActivity(intentCall);
            }

            else{
                // Request code 1001 is the one onRequestPermissionsResult looks for; the call is
                // not made again after a grant.
                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CALL_PHONE},1001);
                Toast.makeText(getContext(),"لطفا مجوز تلفن را اعطا بفرمایید" ,Toast.LENGTH_SHORT).show();
            }

        });
        // Same flow as the phone entry, but it calls the number shown in this text view.
        phoneNumber.setOnClickListener(v -> {
            if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED){
                //Creating intent with action call.
                Intent intentCall = new Intent(Intent.ACTION_CALL);
                //Adding phone number with intent.
                intentCall.setData(Uri.parse("tel:"+phoneNumber.getText().toString() ));
                //Starting intent.
                getActivity().startActivity(intentCall);
            }

            else{
                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CALL_PHONE},1001);
                Toast.makeText(getContext(),"لطفا مجوز تلفن را اعطا بفرمایید" ,Toast.LENGTH_SHORT).show();
            }

        });
        // A bare mailto: URI limits the handlers to email apps, and the single recipient goes in
        // EXTRA_EMAIL; if no app can take the intent, the exception is only logged.
        email.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this

                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                getActivity().startActivity(intent);
            } catch (Exception e) {
                Log.d("ex", "yes");
            }
        });

        FontHelper.applyTypefaceToAll(view, mActivity);
        return view;
    }

    /**
     * Rejects the first spinner entry as unchosen and a statement that is empty after trimming,
     * for example three spaces, and shows a toast for each case.
     */
    private boolean isValid() {
        if (mSpinnerUserOpinion.getSelectedItemPosition() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_type_opinion_or_problem), Toast.LENGTH_SHORT);
            return false;
        } else if (comment.trim().length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_your_statement), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Shows a loading dialog and posts the JSON from getUserOpinionsAsJson to addUsersOpinions
     * with the stored token. The dialog is hidden when a response arrives, and on success the
     * fragment pops itself off the back stack.
     */
    private void sendUserOpinions() throws JSONException {
        MessageBox.showLoading(mActivity, "", "", true);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getUserOpinionsAsJson());
        ApiUtils.getAPIService().addUsersOpinions(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<UsersOpinion>() {
            @Override
            public void onResponse(@NonNull Call<UsersOpinion> call, @NonNull Response<UsersOpinion> response) {
                MessageBox.hideLoading(mActivity);
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.your_opinion_added_successfully), Toast.LENGTH_LONG);
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UsersOpinion> call, @NonNull Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Builds the body from the fields and the arguments: Date is the current time in SQL format,
     * PhoneNumber is the stored user name, IsAnswered is fixed at 1, and IsProblem is the inverse
     * of isOpinion.
     */
    private String getUserOpinionsAsJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Statement", comment);
        object.put("Date", MethodHelper.getCurrentDateBySqlFormat());
        object.put("PhoneNumber", ValueKeeper.getUserName(mActivity));
        object.put("Quality", quality);
        object.put("IsAnswered", 1);
        object.put("CompanyName",args.getString("companyName"));
        object.put("ProjectId",args.getString("projectId"));
        object.put("ReportDate",args.getString("reportDate"));
        object.put("IsProblem",!isOpinion);
        return object.toString();
    }

    /**
     * Reads the arguments before setting the toolbar, since the project name shown there comes
     * from them; the host must be an ActivityMain for its verify button to be hidden.
     */
    private void initializeFields(View view) {
        mActivity = getActivity();
        args=getArguments();
        phone = view.findViewById(R.id.tv_userOpinions_phone);
        phoneNumber = view.findViewById(R.id.tv_userOpinions_phoneNumber);
        email = view.findViewById(R.id.tv_userOpinions_email);
        whatsApp = view.findViewById(R.id.tv_userOpinions_whatsApp);
        ((TextView) mActivity.findViewById(R.id.tv_toolBarProject)).setText(args.getString("projectName"));
        (((ActivityMain) mActivity).mImageButtonVerify).setVisibility(View.GONE);
    }

    /**
     * Passes the result to the superclass and checks only the first result of request 1001;
     * neither branch takes any action, so a grant does not place the call the user tapped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==1001&&grantResults.length>0){
            if(grantResults[0]== PackageManager.PERMISSION_GRANTED){

            }
            else {
            }
        }
    }
}
