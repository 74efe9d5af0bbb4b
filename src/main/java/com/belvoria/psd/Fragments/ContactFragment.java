/*
 * Runs a contact form. The submit handler trims five fields and requires the first name, last
 * name, organization and e-mail to be non-empty. It then checks the e-mail with PSD.isValidEmail
 * and posts all five values, the comment possibly empty, to the setContact endpoint. When the
 * answer carries a true status the form is cleared, and in either case the server's msg is shown
 * as an alert.
 */
package com.belvoria.psd.Fragments;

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

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ContactFragment extends SuperFragment{
    /**
     * Bound in onCreateView; the submit handler reads them on each tap and clears them after an
     * accepted submission.
     */
    EditText fName,lName,org,email,comment;
    Button submit;
    List<String> sname;
    List<String> svalue;
    String statevalue="";
    String statesJson=
            "{" +
                    " \"status\": \"true\"," +
                    " \"state\": " +
                    "[ { \"name\": \"Alabama \", \"value\": \"AL\" }," +
                    " { \"name\": \"Alaska \", \"value\": \"AK\" }," +
                    " { \"name\": \"Arizona \", \"value\": \"AZ\" }," +
                    " { \"name\": \"Arkansas \", \"value\": \"AR\" }," +
                    " { \"name\": \"California \", \"value\": \"CA\" }," +
                    " { \"name\": \"Colorado \", \"value\": \"CO\" }," +
                    " { \"name\": \"Connecticut \", \"value\": \"CT\" }," +
                    " { \"name\": \"Delaware \", \"value\": \"DE\" }," +
                    " { \"name\": \"District of Columbia \", \"value\": \"DC\" }," +
                    " { \"name\": \"Florida \", \"value\": \"FL\" }," +
                    " { \"name\": \"Georgia \", \"value\": \"GA\" }," +
                    " { \"name\": \"Hawaii \", \"value\": \"HI\" }," +
                    " { \"name\": \"Idaho \", \"value\": \"ID\" }," +
                    " { \"name\": \"Illinois \", \"value\": \"IL\" }," +
                    " { \"name\": \"Indiana \", \"value\": \"IN\" }," +
                    " { \"name\": \"Iowa \", \"value\": \"IA\" }," +
                    " { \"name\": \"Kansas \", \"value\": \"KS\" }," +
                    " { \"name\": \"Kentucky \", \"value\": \"KY\" }," +
                    " { \"name\": \"Louisiana \", \"value\": \"LA\" }," +
                    " { \"name\": \"Maine \", \"value\": \"ME\" }," +
                    " { \"name\": \"Maryland \", \"value\": \"MD\" }," +
                    " { \"name\": \"Massachusetts \", \"value\": \"MA\" }," +
                    " { \"name\": \"Michigan \", \"value\": \"MI\" }," +
                    " { \"name\": \"Minnesota \", \"value\": \"MN\" }," +
                    " { \"name\": \"Mississippi \", \"value\": \"MS\" }," +
                    " { \"name\": \"Missouri \", \"value\": \"MO\" }," +
                    " { \"name\": \"Montana \", \"value\": \"MT\" }," +
                    " { \"name\": \"Nebraska \", \"value\": \"NE\" }," +
                    " { \"name\": \"Nevada \", \"value\": \"NV\" }," +
                    " { \"name\": \"New Hampshire \", \"value\": \"NH\" }," +
                    " { \"name\": \"New Jersey \", \"value\": \"NJ\" }," +
                    " { \"name\": \"New Mexico \", \"value\": \"NM\" }," +
                    " { \"name\": \"New York \", \"value\": \"NY\" }," +
                    " { \"name\": \"North Carolina \", \"value\": \"NC\" }," +
                    " { \"name\": \"North Dakota \", \"value\": \"ND\" }," +
                    " { \"name\": \"Ohio \", \"value\": \"OH\" }," +
                    " { \"name\": \"Oklahoma \", \"value\": \"OK\" }," +
                    " { \"name\": \"Oregon \", \"value\": \"OR\" }," +
                    " { \"name\": \"Pennsylvania \", \"value\": \"PA\" }," +
                    " { \"name\": \"Rhode Island \", \"value\": \"RI\" }," +
                    " { \"name\": \"South Carolina \", \"value\": \"SC\" }," +
                    " { \"name\": \"South Dakota \", \"value\": \"SD\" }," +
                    " { \"name\": \"Tennessee \", \"value\": \"TN\" }," +
                    " { \"name\": \"Texas \", \"value\": \"TX\" }," +
                    " { \"name\": \"Utah \", \"value\": \"UT\" }," +
                    " { \"name\": \"Vermont \", \"value\": \"VT\" }," +
                    " { \"name\": \"Virginia \", \"value\": \"VA\" }," +
                    " { \"name\": \"Washington \", \"value\": \"WA\" }," +
                    " { \"name\": \"West Virginia \", \"value\": \"WV\" }," +
                    " { \"name\": \"Wisconsin \", \"value\": \"WI\" }," +
                    " { \"name\": \"Wyoming \", \"value\": \"WY\" }" +
                    ", { \"name\": \"Alberta \", \"value\": \"Alberta\" }," +
                    " { \"name\": \"British Columbia \", \"value\": \"British Columbia\" }," +
                    " { \"name\": \"Manitoba \", \"value\": \"Manitoba\" }," +
                    " { \"name\": \"New Brunswick \", \"value\": \"New Brunswick\" }," +
                    " { \"name\": \"Newfoundland & Labrador \", \"value\": \"Newfoundland & Labrador\" }," +
                    " { \"name\": \"Northwest Territories \", \"value\": \"Northwest Territories\" }," +
                    " { \"name\": \"Nova Scotia \", \"value\": \"Nova Scotia\" }," +
                    " { \"name\": \"Nunavut \", \"value\": \"Nunavut\" }," +
                    " { \"name\": \"Ontario \", \"value\": \"Ontario\" }," +
                    " { \"name\": \"Prince Edward Island \", \"value\": \"Prince Edward Island\" }," +
                    " { \"name\": \"Qu?bec \", \"value\": \"Qu?bec\" }," +
                    " { \"name\": \"Saskatchewan \", \"value\": \"Saskatchewan\" }," +
                    " { \"name\": \"Yukon \", \"value\": \"Yukon\" }" +
                    " ] }";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.contactform,container,false);
        fName=(EditText)v.findViewById(R.id.fname);
        lName=(EditText)v.findViewById(R.id.lname);
        org=(EditText)v.findViewById(R.id.org);
        email=(EditText)v.findViewById(R.id.email);
        comment=(EditText)v.findViewById(R.id.cmnt);
        submit=(Button)v.findViewById(R.id.submit);
        sname=Arrays.asList("North America", "Europe", "China", "Rest of World");
        svalue=Arrays.asList("North America", "Europe", "China", "Rest of World");
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming means a field of only spaces counts as empty in the check below, and
                // the trimmed text, not the raw input, is what gets sent.
                String firstName=fName.getText().toString().trim();
                String lastName=lName.getText().toString().trim();
                String organization=org.getText().toString().trim();
                String emailid=email.getText().toString().trim();
                String comment1=comment.getText().toString().trim();
                // comment1 is left out of this check, so the comment is optional; an empty one is
                // still sent as an empty Comments value.
                if(!firstName.equals("") && !lastName.equals("")
                        && !organization.equals("") && !emailid.equals("")){
                    // The format check runs only after all required fields are present, so an
                    // empty form reports missing fields rather than a bad address.
                    if(!PSD.isValidEmail(emailid)){
                        PSD.showAlert(getActivity(), "E-mail address is not valid!");
                    }else {
                        // The e-mail goes under the key EmailID, and nothing beyond these five
                        // values is sent.
                        RequestParams param=new RequestParams();
                        param.put("FirstName", firstName);
                        param.put("LastName", lastName);
                        param.put("Organization", organization);
                        param.put("EmailID", emailid);
                        param.put("Comments", comment1);

                        API.post(getActivity(), "setContact", param, new API.ResponseHandler() {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // Fields are cleared only on a true status, so a refused
                                // submission keeps the input for the user to correct and resend.
                                if(jsonObject.optBoolean("status")){
                                    fName.setText("");
                                    lName.setText("");
                                    org.setText("");
                                    email.setText("");
                                    comment.setText("");
                                }
                                // Shown after any clearing and for both outcomes; a missing msg
                                // gives an empty string from optString.
                                PSD.showAlert(getActivity(), jsonObject.optString("msg"));
                            }

                            @Override
                            public void onFailure(Throwable e) {

                            }
                        });
                    }
                }else{
                    // Reached when any of the four required fields is empty after trimming.
                    PSD.showAlert(getActivity(), "Please fill all mandatory fields!");
                }
            }
        });
        return v;
    }
}
