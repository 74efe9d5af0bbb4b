/*
 * Runs a community sign-up form. On submit, the click handler reads seven text fields. It posts
 * six values to the registerCommunity endpoint only when all fields are non-empty, the e-mail
 * passes PSD.isValidEmail and both password fields are equal; a failed check instead shows one
 * alert and stops. After a successful request the server's msg is shown, and a true status also
 * leaves the screen through onBackPressed. The region field is filled by tapping it: statepicker
 * offers the entries of re and writes the chosen one back into that field, and that text is later
 * sent as Region.
 */
package com.belvoria.psd.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belvoria.psd.API.API;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.belvoria.psd.gui.SuperFragment;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class Communityfragment extends SuperFragment {
    /**
     * Bound in onCreateView; the listeners read them only when tapped, so they hold whatever the
     * user has typed or picked at that moment.
     */
    EditText fname,lname,pass,cpass,email,scname,state;
    Button submit;
    ArrayList<String> re=new ArrayList<String>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.communityform,container,false);
        fname=(EditText)v.findViewById(R.id.fname);
        lname=(EditText)v.findViewById(R.id.lname);
        pass=(EditText)v.findViewById(R.id.pass);
        cpass=(EditText)v.findViewById(R.id.cpass);
        email=(EditText)v.findViewById(R.id.email);
        scname=(EditText)v.findViewById(R.id.sname);
        state=(EditText)v.findViewById(R.id.state);

        submit=(Button)v.findViewById(R.id.submit);

        // statepicker lists these entries in this order, and its callback uses the tapped row
        // index to read back from re. A view made again refills it from empty.
        re.clear();
        re.add("Europe");
        re.add("North America");
        re.add("China");
        re.add("Rest of Asia");
        re.add("South America");
        re.add("Other");

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The values are not trimmed, so a field holding only spaces passes the emptiness
                // check below and is sent as typed.
                String fName=fname.getText().toString();
                String lName=lname.getText().toString();
                String password=pass.getText().toString();
                String cpassword=cpass.getText().toString();
                String mail=email.getText().toString();
                String region=state.getText().toString();
                String screenname=scname.getText().toString();
                // Checks run in order: every field filled, then e-mail format, then password
                // match; only the first one that fails produces an alert.
                if(!fName.equals("") && !lName.equals("")
                        && !password.equals("") && !cpassword.equals("")
                        && !screenname.equals("")&& !mail.equals("")&& !region.equals("")){
                    if(!PSD.isValidEmail(mail)){
                        PSD.showAlert(getActivity(), "E-mail address is not valid!");
                    }else {
                        if(!cpassword.equals(password)){
                            PSD.showAlert(getActivity(), "Password fields doesn't match!");
                        }else {
                            // Only one password goes to the server; cpassword serves only the
                            // match check above.
                            RequestParams param=new RequestParams();
                            param.put("FirstName",fName);
                            param.put("LastName", lName);
                            param.put("ScreenUserName", screenname);
                            param.put("Email", mail);
                            param.put("Password", password);
                            param.put("Region", region);
                            API.post(getActivity(), "registerCommunity", param, new API.ResponseHandler() {

                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    // optString yields an empty string when msg is missing, so an
                                    // alert is shown even then.
                                    PSD.showAlert(getActivity(), jsonObject.optString("msg"));
                                    // optBoolean also accepts the string "true"
                                    // case-insensitively; any other or missing status keeps the
                                    // user on the filled form after the alert.
                                    if(jsonObject.optBoolean("status")){
                                        getActivity().onBackPressed();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e) {

                                }
                            });
                        }
                    }
                }else{
                    PSD.showAlert(getActivity(), "Please fill all mandatory fields!");
                }

            }
        });
        state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                statepicker().show();
            }
        });
        return v;
    }
    /**
     * Builds a new dialog on each call from the current contents of re, with -1 so that no row
     * starts checked.
     */
    public Dialog statepicker(){
        AlertDialog.Builder bi=new AlertDialog.Builder(getActivity());



        CharSequence[] mstring=re.toArray(new CharSequence[re.size()]);
        bi.setSingleChoiceItems(mstring, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is a row of mstring, built from re in the same order, so it indexes re
                // directly; picking a row closes the dialog at once.
                state.setText(re.get(which));
                dialog.dismiss();
            }
        });

        return bi.create();
    }
}
