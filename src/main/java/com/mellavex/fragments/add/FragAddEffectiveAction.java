/*
 * Shows a one-field form that either adds an effective action or edits one passed in the
 * arguments, and sends it to the server through the Retrofit API service with the stored token.
 * initializeView must run first, because it sets mActivity, args and editMode, which every later
 * step reads. In edit mode the server record is fetched into object as soon as the view is built.
 * The save button later sends that same object back with the new text, project and report date. A
 * successful save pops the fragment off the back stack, and failures go to MethodHelper's shared
 * handlers.
 */
package com.mellavex.fragments.add;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.models.EffectiveAction;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.LogHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragAddEffectiveAction extends Fragment {
    private EditText mEditTextEffectiveActionText;
    private Button mButtonAdd;
    private String text;
    private Activity mActivity;
    private Bundle args;
    /**
     * Server copy of the action being edited, filled by getActionById; it stays null in add mode
     * and after a failed fetch or parse.
     */
    private JSONObject object;
    /**
     * Read from the "editMode" argument; a missing key reads as false, so the screen then adds a
     * new action.
     */
    private Boolean editMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_add_effective_action, container, false);
        initializeView(rootView);

        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);


        // Prefills the box from the passed EffectiveAction and starts fetching its full record,
        // which editEffectiveAction needs before it can save.
        if (editMode) {
            mEditTextEffectiveActionText.setText(((EffectiveAction) args.getSerializable("effectiveAction")).getText());
            getActionById(((EffectiveAction) args.getSerializable("effectiveAction")).getId());
        }


        /*
         * Save effective action
         */
        mButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed here, so whitespace-only input fails the length check below and the
                // stored text has no outer spaces; getActionDetailsAsJson sends this field.
                text = mEditTextEffectiveActionText.getText().toString().trim();
                /*
                 * Validation text box
                 */
                if (text.trim().length() > 0) {
                    try {
                        if (editMode) {
                            editEffectiveAction((
                                    (EffectiveAction) args.getSerializable("effectiveAction"))
                                    .getId());
                        } else {
                            /*
                             * Add effective action
                             */
                            addEffectiveAction();
                        }
                    } catch (JSONException e) {
                        // A JSON failure while building the body is only logged; no request is
                        // sent and the user sees no message.
                        Log.e(this.getClass().getSimpleName(), e.getMessage());
                    }
                } else {
                    /*
                     * Showing error in case of Invalid data input
                     */
                    MethodHelper.showToast(mActivity,
                            getString(R.string.enter_action),
                            Toast.LENGTH_SHORT);
                }
            }
        });
        /*
         * Setting font type
         */
        FontHelper.applyTypefaceToAll(rootView, mActivity);
        /*
         * Returning fragment view
         */
        return rootView;
    }

    private void editEffectiveAction(String id) throws JSONException {
        // Without the fetched record nothing is sent; the fetch is started again and the user has
        // to tap save once more after it returns.
        if (object == null) {
            MessageBox.hideLoading(mActivity, true);
            getActionById(id);
            return;
        }
        // Reuses the JSONObject fetched by getActionById, so keys the screen does not set are sent
        // back as received; if that fetch failed or has not returned, it is fetched again first.
        RequestBody data = RequestBody.create(MediaType.parse("application/json"), getActionDetailsAsJson(object));
        ApiUtils.getAPIService().editEffectiveAction(data, id, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Hides the loading view before the added check so it cannot stay on screen after
                // the fragment has gone.
                MessageBox.hideLoading(mActivity, true);
                // Once removed or detached, getString and the back-stack pop would act on a
                // fragment that is no longer attached.
                if (!isAdded())
                    return;
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.action_edited_successfully), Toast.LENGTH_LONG);
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                } else {
                    /*
                     * Showing error
                     */
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void getActionById(String id) {
        MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService().getEffectiveActionById(id, ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        // Hidden whatever the outcome, since the loading view was shown when this
                        // fetch started.
                        MessageBox.hideLoading(mActivity, true);

                        if (response.isSuccessful()) {
                            try {
                                // The whole body is parsed as one JSON object; a read or parse
                                // error only prints a stack trace and leaves object as it was, so
                                // a later save fetches again.
                                object = new JSONObject(response.body().string());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            MethodHelper.handleFailed(mActivity, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }

    /**
     * function add effective action
     */
    private void addEffectiveAction() throws JSONException {
        // A fresh object, so a new action carries only the keys getActionDetailsAsJson writes.
        JSONObject jsonObject = new JSONObject();
        /*
         * Showing loading
         */
        MessageBox.showLoading(mActivity, "", "", false);

        RequestBody data = RequestBody.create(MediaType.parse("application/json"), getActionDetailsAsJson(jsonObject));

        ApiUtils.getAPIService().addEffectiveAction(data, ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<EffectiveAction>() {
                    @Override
                    public void onResponse(Call<EffectiveAction> call, Response<EffectiveAction> response) {
                        MessageBox.hideLoading(mActivity, true);
                        /*
                         * Handling response from server
                         */
                        if (response.isSuccessful()) {
                            /*
                             * Handling success response from server
                             */
                            MethodHelper.showToast(mActivity, mActivity.getString(R.string.action_added_successfully), Toast.LENGTH_LONG);
                            // Logs the HTTP status message of the successful response at error
                            // level under the shared tag.
                            LogHelper.showErrorLog(LogHelper.getTag(), response.message());
                            /*
                             * Close fragment
                             */
                            ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                        } else {
                            /*
                             * Showing error
                             */
                            MethodHelper.handleFailed(mActivity, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<EffectiveAction> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }

    /**
     * Writes into the given object and returns its text, so in edit mode the fetched record itself
     * is changed and a repeated save rewrites the same keys. For example, adding "Fence repaired"
     * sends text, projectId, reportDate, verify 0 and lastUserLevel 1, while an edit sends every
     * fetched key with only text, projectId and reportDate replaced.
     */
    private String getActionDetailsAsJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("text", text);
        jsonObject.put("projectId", args.getString("projectId"));
        jsonObject.put("reportDate", args.getString("reportDate"));
        // verify and lastUserLevel are set only on creation; an edit keeps whatever values the
        // server returned in object.
        if (!editMode) {
            jsonObject.put("verify", 0);
            jsonObject.put("lastUserLevel", 1);

        }

        return jsonObject.toString();
    }

    /**
     * Must run before the rest of onCreateView, since the click handler and the callbacks read
     * mActivity, args and editMode. The arguments bundle is required: it must hold projectName,
     * projectId, reportDate and editMode, and in edit mode a serializable EffectiveAction under
     * "effectiveAction".
     */
    private void initializeView(View rootView) {
        mActivity = getActivity();
        mEditTextEffectiveActionText = (EditText) rootView.findViewById(R.id.edit_text_action);
        mButtonAdd = (Button) rootView.findViewById(R.id.button_add);
        /*
         * Getting transferred data
         */
        args = getArguments();
        editMode = args.getBoolean("editMode");
        /*
         * Setting project name to header title text view
         */
        TextView textViewProjectName = (TextView) mActivity.findViewById(R.id.text_view_main_title);
        // The title view belongs to the hosting ActivityMain layout, not to this fragment's view,
        // so it is looked up on the activity.
        textViewProjectName.setText(args.getString("projectName"));
        /*
         *verify button will set to gone when fragment changes
         */
        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
    }
}
