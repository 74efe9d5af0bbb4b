/*
 * Signs an e-mail address up for the newsletter together with a region. The region field opens a
 * single-choice list instead of taking typed text. The enter button checks the address with
 * PSD.isValidEmail before posting Email and Region to joinNewsLatter. On a true status both fields
 * are cleared, the server's msg is shown either way, and a failed request shows the shared failure
 * alert.
 */
package com.belvoria.psd.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvoria.psd.API.API;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.belvoria.psd.gui.SuperFragment;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class JoinNewsLatter extends SuperFragment {

    View rootView;
    EditText email,region;
    /**
     * Region labels for the picker. They are added inside the rootView null check, so the six
     * labels go in once per instance.
     */
    ArrayList<String> re=new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView==null)
        {
            re.add("Europe");
            re.add("North America");
            re.add("China");
            re.add("Rest of Asia");
            re.add("South America");
            re.add("Other");
            rootView= inflater.inflate(R.layout.join_latter,container,false);
            email=(EditText)rootView.findViewById(R.id.username);
            region=(EditText)rootView.findViewById(R.id.region);
            region.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statepicker();
                }
            });

            rootView.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String email_text=email.getText().toString();
                    String region_text=region.getText().toString();
                    // Only the address is validated, so an empty region is still sent.
                    if (!PSD.isValidEmail(email_text))
                        PSD.showAlert(getActivity(), "E-mail address is not valid!");
                    else {
                        RequestParams params=new RequestParams();
                        params.put("Email",email_text);
                        params.put("Region",region_text);
                        API.post(getActivity(), "joinNewsLatter", params, new API.ResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject output) {
                                // Fields are cleared only on success, which leaves the input in
                                // place to retry after the server refuses it.
                                if (output.optBoolean("status")) {
                                    email.setText("");
                                    region.setText("");
                                }
                                PSD.showAlert(getActivity(),output.optString("msg"));
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                PSD.showRequestFailed(getActivity());
                            }
                        });
                    }
                }
            });

        }
        return rootView;
    }

    public void statepicker()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
            // The dialog takes an array, so the list is copied into one of the same size. which
            // then indexes both in the same order.
            CharSequence[] cs=new CharSequence[re.size()];
        re.toArray(cs);
        builder.setSingleChoiceItems(cs, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                region.setText(re.get(which));
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
