/*
 * Collects a registration form for article downloads, checks it locally and posts it to the
 * articleDownloadRegister endpoint; on success it stores the returned member id and opens the
 * article PDF. onCreateView binds the form fields, fills the fixed region list used by the region
 * picker, and starts a countryList request whose JSON text is kept in countryString for the static
 * country dialog. Submit reads all seven fields, and a request is sent only when every check
 * passes; the server reply then decides between opening the PDF and showing its message.
 */
package com.belvoria.psd.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvoria.psd.API.API;
import com.belvoria.psd.API.LocalDB;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.belvoria.psd.gui.SuperFragment;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ArticleDownloadRegister extends SuperFragment {
    EditText fname, lname, pass, cpass, email, org, state;
    Button submit;
    String countryString;
    /**
     * Region names shown by statePicker; the tapped index maps straight back into this list, so
     * the order here is the order shown.
     */
    ArrayList<String> re = new ArrayList<>();
    /**
     * Appended to the PDF link after a successful registration; it is not assigned anywhere in
     * this class.
     */
    String pageID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.article_download_register, container, false);
        fname = (EditText) v.findViewById(R.id.fname);
        lname = (EditText) v.findViewById(R.id.lname);
        pass = (EditText) v.findViewById(R.id.pass);
        cpass = (EditText) v.findViewById(R.id.cpass);
        email = (EditText) v.findViewById(R.id.email1);
        org = (EditText) v.findViewById(R.id.org);
        state = (EditText) v.findViewById(R.id.state);
        submit = (Button) v.findViewById(R.id.submit);
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryCodeList(getActivity(), state, countryString);
            }
        });
        // The six fixed regions offered by statePicker; the chosen name is what is sent as Region.
        re.add("Europe");
        re.add("North America");
        re.add("China");
        re.add("Rest of Asia");
        re.add("South America");
        re.add("Other");

        // Requests the country list with no parameters; on success its JSON text is kept for
        // showCountryCodeList, and a failure leaves countryString as it was.
        API.post(getActivity(), "countryList", null, new API.ResponseHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                countryString = obj.toString();
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstname = fname.getText().toString();
                String lastname = lname.getText().toString();
                String password = pass.getText().toString();
                String cpassword = cpass.getText().toString();
                String emailID = email.getText().toString();
                String region = state.getText().toString();
                String organization = org.getText().toString();
                // Checks run in order (any empty field, then email format via PSD.isValidEmail,
                // then password match), and only the first failing one is reported. For example,
                // an empty organization together with a bad email reports only the missing fields.
                if (firstname.equals("") || lastname.equals("") || password.equals("") || cpassword.equals("") || organization.equals("") || emailID.equals("") || region.equals("")) {
                    PSD.showAlert(getActivity(), "Please fill all fields!");
                } else if (!PSD.isValidEmail(emailID)) {
                    PSD.showAlert(getActivity(), "E-mail address is not valid!");
                } else if (!cpassword.equals(password)) {
                    PSD.showAlert(getActivity(), "Password fields doesn't match!");
                } else {
                    // These keys are the names the endpoint reads; cpassword is only compared
                    // locally and never sent.
                    RequestParams params = new RequestParams();
                    params.put("FirstName", firstname);
                    params.put("LastName", lastname);
                    params.put("CompanyName", organization);
                    params.put("Email", emailID);
                    params.put("Password", password);
                    params.put("Region", region);
                    API.post(getActivity(), "articleDownloadRegister", params, new API.ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject obj) {
                            // status is read as a boolean, so a missing key counts as false and
                            // the server message is shown instead.
                            if (obj.optBoolean("status")) {
                                // The member id is saved under the PersonID key before the PDF is
                                // opened.
                                LocalDB.saveStringPreferences("PersonID", obj.optString("memberid"), getActivity());
                                // The link is PSD.pdfPath followed by the current article id in
                                // PSD.pid and then this fragment's pageID.
                                PSD.openPDFLink(getActivity(), PSD.pdfPath + PSD.pid + "&pageID=" + pageID);
                                // Flag 0 pops every entry above the one named ArticleDetails but
                                // keeps that entry, so the user lands back on the article.
                                getFragmentManager().popBackStack("ArticleDetails", 0);
                            } else {
                                PSD.showAlert(getActivity(), obj.optString("msg"));
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            PSD.showRequestFailed(getActivity());
                        }
                    });
                }
            }
        });

        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statePicker().show();
            }
        });
        return v;
    }

    /**
     * Builds a single-choice dialog over re with nothing preselected (-1); tapping an item writes
     * its name into the region field and closes the dialog at once, so there is no confirm button.
     */
    public Dialog statePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(re.toArray(new CharSequence[re.size()]), -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                state.setText(re.get(which));
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Parses countryText with Gson into a list of string maps, shows each map's CountryName in an
     * untitled list dialog and copies the tapped name into editText. items and dialog are final so
     * the click listener can reach them.
     */
    public static void showCountryCodeList(Activity activity, final EditText editText, String countryText) {
        Gson gson = new Gson();
        final ArrayList<HashMap<String, String>> items;
        Type listType = new TypeToken<ArrayList<HashMap<String, String>>>() {
        }.getType();
        items = gson.fromJson(countryText, listType);
        SimpleAdapter countrylist = new SimpleAdapter(activity, items,
                R.layout.new_spinner_layout,
                new String[]{"CountryName"}, new int[]{
                R.id.spin_text, R.id.countryCode});

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog fills the screen width and wraps the list's height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.layout_list, null);
        ListView lv = (ListView) v.findViewById(R.id.itemlist);

        lv.setAdapter(countrylist);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                editText.setText(items.get(position).get("CountryName"));

                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        dialog.show();
    }


}
