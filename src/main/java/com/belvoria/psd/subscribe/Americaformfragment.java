/*
 * Shows a North American subscription form, checks what the user entered and posts it to the
 * server. onCreateView binds the fields, builds parallel lists of state names and codes from the
 * embedded JSON, and wires tap handlers. Tapping a pick-only field opens a single-choice dialog
 * through statePicker, or the multi-choice dialog through product. Those dialogs leave shared
 * state behind: statevalue holds the chosen state's code and selectedproduct the ticked products,
 * and the submit handler reads both when it builds the request. Submission runs its checks in a
 * fixed order and posts only once all of them pass, then shows the server's success or error
 * message.
 */
package com.belvoria.psd.subscribe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belvoria.psd.API.API;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.belvoria.psd.gui.SuperFragment;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Americaformfragment extends SuperFragment {
    /**
     * The country, state, jfunction, numemp, business and product fields get their text from
     * picker dialogs opened through textclick. The rest hold typed input that the submit handler
     * reads at tap time.
     */
    EditText fname, lname, org, address1, address2, address3, city, postalcode, country, pass, cpass, email, cemail, numemp, jfunction, business, product, state;
    /**
     * Display names and submitted codes from statesJson, filled in one loop so index i in sname
     * matches index i in svalue. statePicker relies on that pairing to turn a picked row into a
     * code.
     */
    ArrayList<String> sname, svalue;
    // US states and Canadian provinces with the values sent to the server
    String statesJson = "{ \"status\": \"true\", \"state\": [ { \"name\": \"Alabama \", \"value\": \"AL\" }, { \"name\": \"Alaska \", \"value\": \"AK\" }, { \"name\": \"Arizona \", \"value\": \"AZ\" }, { \"name\": \"Arkansas \", \"value\": \"AR\" }, { \"name\": \"California \", \"value\": \"CA\" }, { \"name\": \"Colorado \", \"value\": \"CO\" }, { \"name\": \"Connecticut \", \"value\": \"CT\" }, { \"name\": \"Delaware \", \"value\": \"DE\" }, { \"name\": \"District of Columbia \", \"value\": \"DC\" }, { \"name\": \"Florida \", \"value\": \"FL\" }, { \"name\": \"Georgia \", \"value\": \"GA\" }, { \"name\": \"Hawaii \", \"value\": \"HI\" }, { \"name\": \"Idaho \", \"value\": \"ID\" }, { \"name\": \"Illinois \", \"value\": \"IL\" }, { \"name\": \"Indiana \", \"value\": \"IN\" }, { \"name\": \"Iowa \", \"value\": \"IA\" }, { \"name\": \"Kansas \", \"value\": \"KS\" }, { \"name\": \"Kentucky \", \"value\": \"KY\" }, { \"name\": \"Louisiana \", \"value\": \"LA\" }, { \"name\": \"Maine \", \"value\": \"ME\" }, { \"name\": \"Maryland \", \"value\": \"MD\" }, { \"name\": \"Massachusetts \", \"value\": \"MA\" }, { \"name\": \"Michigan \", \"value\": \"MI\" }, { \"name\": \"Minnesota \", \"value\": \"MN\" }, { \"name\": \"Mississippi \", \"value\": \"MS\" }, { \"name\": \"Missouri \", \"value\": \"MO\" }, { \"name\": \"Montana \", \"value\": \"MT\" }, { \"name\": \"Nebraska \", \"value\": \"NE\" }, { \"name\": \"Nevada \", \"value\": \"NV\" }, { \"name\": \"New Hampshire \", \"value\": \"NH\" }, { \"name\": \"New Jersey \", \"value\": \"NJ\" }, { \"name\": \"New Mexico \", \"value\": \"NM\" }, { \"name\": \"New York \", \"value\": \"NY\" }, { \"name\": \"North Carolina \", \"value\": \"NC\" }, { \"name\": \"North Dakota \", \"value\": \"ND\" }, { \"name\": \"Ohio \", \"value\": \"OH\" }, { \"name\": \"Oklahoma \", \"value\": \"OK\" }, { \"name\": \"Oregon \", \"value\": \"OR\" }, { \"name\": \"Pennsylvania \", \"value\": \"PA\" }, { \"name\": \"Rhode Island \", \"value\": \"RI\" }, { \"name\": \"South Carolina \", \"value\": \"SC\" }, { \"name\": \"South Dakota \", \"value\": \"SD\" }, { \"name\": \"Tennessee \", \"value\": \"TN\" }, { \"name\": \"Texas \", \"value\": \"TX\" }, { \"name\": \"Utah \", \"value\": \"UT\" }, { \"name\": \"Vermont \", \"value\": \"VT\" }, { \"name\": \"Virginia \", \"value\": \"VA\" }, { \"name\": \"Washington \", \"value\": \"WA\" }, { \"name\": \"West Virginia \", \"value\": \"WV\" }, { \"name\": \"Wisconsin \", \"value\": \"WI\" }, { \"name\": \"Wyoming \", \"value\": \"WY\" }, { \"name\": \"Alberta \", \"value\": \"Alberta\" }, { \"name\": \"British Columbia \", \"value\": \"British Columbia\" }, { \"name\": \"Manitoba \", \"value\": \"Manitoba\" }, { \"name\": \"New Brunswick \", \"value\": \"New Brunswick\" }, { \"name\": \"Newfoundland & Labrador \", \"value\": \"Newfoundland & Labrador\" }, { \"name\": \"Northwest Territories \", \"value\": \"Northwest Territories\" }, { \"name\": \"Nova Scotia \", \"value\": \"Nova Scotia\" }, { \"name\": \"Nunavut \", \"value\": \"Nunavut\" }, { \"name\": \"Ontario \", \"value\": \"Ontario\" }, { \"name\": \"Prince Edward Island \", \"value\": \"Prince Edward Island\" }, { \"name\": \"Qu?bec \", \"value\": \"Qu?bec\" }, { \"name\": \"Saskatchewan \", \"value\": \"Saskatchewan\" }, { \"name\": \"Yukon \", \"value\": \"Yukon\" } ] }";
    CheckBox check;
    Button submit;
    /**
     * Code sent as State. It is set only when a row is tapped in the state dialog, never from the
     * state text field's contents.
     */
    String statevalue;
    /**
     * Products ticked in the current product dialog, kept in tick order. It is recreated each time
     * that dialog opens, and each entry is sent under its own numbered key.
     */
    ArrayList<String> selectedproduct;
    /**
     * Choices for the business picker; the chosen entry's text itself is sent as Business.
     */
    String[] businessarr = {"Computers, Computer Systems & Peripherals", "Communications Systems & Equipment", "Automotive Electronics & Other Ground Vehicles/Transport",
            "Aircraft, Avionics, Marine, Space & Military Electronics", "Industrial Control, Motion Control, Robotics, Motors & Drive Control", "Power Supplies/Batteries & Power Protection",
            "Medical & Optoelectronic Equipment", "Test & Measurement Equipment/Instrumentation", "Consumer Electronics & Appliances", "Electronic Components - Materials", "Energy Generation",
            "Government or Military Agencies", "Education, Research, Consultants", "Other"};
    /**
     * Choices for the multi-choice product dialog, passed to product by textclick.
     */
    String entriesarr[] = {"Power Semiconductors", "Power Modules", "Power Conversion ICs", "Power Management ICs",
            "Power Distribution ICs", "Power Minimization ICs", "Optoelectronic Devices", "Passive Components",
            "Magnetics & Core Materials", "Thermal Management", "Sensors & Transducers",
            "Assemblies & Subsystems", "Servo Technology/Actuators", "Intelligent Motion Products", "Power Supplies/Batteries",
            "Power Quality Products", "Test & Measurement", "Development Software", "Other"};
    String[] montharr = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Choices for the employee-count picker; the picked range text, such as "50 - 99", is sent as
     * NumberOfEmployees.
     */
    String[] emparr = {"1 - 49", "50 - 99", "100 - 249", "250 - 499", "500 - 999", "1000 +"};
    /**
     * Choices for the job function picker; the picked text is sent as JobFunction.
     */
    String[] jobarr = {"General/Corporate Management", "Design/Development Management", "Design/Development Engineering", "Engineering Services",
            "Test/Manufacturing/Production Engineering Management", "Test/Manufacturing/Production Engineering", "Procurement/Purchasing Management",
            "Sales/Marketing", "Research Institute/Education/Consulting", "Other"};
    /**
     * Choices for the country picker; the picked name itself is sent as Country.
     */
    String[] countryarr = { "Canada", "United States"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.americaform, container, false);
        fname = (EditText) view.findViewById(R.id.fname);
        lname = (EditText) view.findViewById(R.id.lname);
        org = (EditText) view.findViewById(R.id.org);
        address1 = (EditText) view.findViewById(R.id.address1);
        address2 = (EditText) view.findViewById(R.id.address2);
        address3 = (EditText) view.findViewById(R.id.address3);
        city = (EditText) view.findViewById(R.id.city);
        postalcode = (EditText) view.findViewById(R.id.postalcode);
        country = (EditText) view.findViewById(R.id.country);
        pass = (EditText) view.findViewById(R.id.password);
        cpass = (EditText) view.findViewById(R.id.cpassword);
        email = (EditText) view.findViewById(R.id.email);
        cemail = (EditText) view.findViewById(R.id.cemail);
        jfunction = (EditText) view.findViewById(R.id.jfunction);
        numemp = (EditText) view.findViewById(R.id.numemp);
        business = (EditText) view.findViewById(R.id.business);
        product = (EditText) view.findViewById(R.id.product);
        check = (CheckBox) view.findViewById(R.id.check);
        state = (EditText) view.findViewById(R.id.state);
        submit = (Button) view.findViewById(R.id.submit);
        try {
            // Parsing runs on every view creation, so both lists are rebuilt from scratch each
            // time. A parse failure only prints a stack trace, and the view is still returned.
            JSONArray jarr = new JSONObject(statesJson).getJSONArray("state");
            sname= new ArrayList<>();
            svalue= new ArrayList<>();
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject j = jarr.getJSONObject(i);
                // Names keep their trailing space, so the state field shows "Alabama " while the
                // code kept for sending is "AL".
                sname.add(j.getString("name"));
                svalue.add(j.getString("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All six pick-only fields share one listener, which tells them apart by view id.
        product.setOnClickListener(textclick);
        state.setOnClickListener(textclick);
        country.setOnClickListener(textclick);
        jfunction.setOnClickListener(textclick);
        numemp.setOnClickListener(textclick);
        business.setOnClickListener(textclick);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fnameval = fname.getText().toString();
                String lnameval = lname.getText().toString();
                String orgval = org.getText().toString();
                String address1val = address1.getText().toString();
                String address2val = address2.getText().toString();
                String address3val = address3.getText().toString();
                String cityval = city.getText().toString();
                String postalcodeval = postalcode.getText().toString();
                String countryval = country.getText().toString();
                String emailval = email.getText().toString();
                String cemailval = cemail.getText().toString();
                String jfunctionval = jfunction.getText().toString();
                String numempval = numemp.getText().toString();
                String businessval = business.getText().toString();
                String productval = product.getText().toString();
                String stateval = state.getText().toString();
                String passval = pass.getText().toString();
                String cpassval = cpass.getText().toString();
                // Fields left out of this check may be blank: address2, address3, job function and
                // employee count are then sent as empty strings. Confirm password is not in the
                // list, but a blank one next to a filled password fails the match check further
                // down.
                if (fnameval.equals("") || lnameval.equals("") || orgval.equals("") || address1val.equals("") || cityval.equals("") || countryval.equals("") ||
                        postalcodeval.equals("") || emailval.equals("") || cemailval.equals("") || businessval.equals("") || address1val.equals("") || productval.equals("") ||
                        stateval.equals("") || passval.equals("")) {
                    // The empty OK listener is enough because an AlertDialog button dismisses the
                    // dialog by default.
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Please fill all mandatory fields!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } else if (!cemailval.equals(emailval)) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Email fields doesn't match!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } else if (!cpassval.equals(passval)) {
                    // Only the first failing check shows an alert on each tap, so a password
                    // mismatch is reported only after the emails match.
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Password and confirm password fields doesn't match!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } else if (!PSD.isValidEmail(emailval)) {
                    // The format check comes last, so a matching pair of badly formed addresses
                    // passes the earlier checks and is rejected here.
                    new AlertDialog.Builder(getActivity())
                            .setMessage("E-mail address is not valid!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } else {
                      RequestParams params = new RequestParams();
                    params.put("FirstName", fnameval);
                    params.put("LastName", lnameval);
                    params.put("OrganizationName", orgval);
                    params.put("EmailID", emailval);
                    params.put("Address1", address1val);
                    params.put("Address2", address2val);
                    params.put("Address3",address3val);
                    params.put("City", cityval);
                    params.put("PostalCode", postalcodeval);
                    params.put("Country", countryval);
                    params.put("Password", passval);
                    params.put("JobFunction", jfunctionval);
                    params.put("NumberOfEmployees", numempval);
                    params.put("Business", businessval);
                    // A fixed region value is sent with every request from this form, whatever
                    // country was picked.
                    params.put("SubscribedFor","North America");
                    // State takes the code from the picker, not stateval: picking Texas sends
                    // "TX", and a province sends its full name.
                    params.put("State", statevalue);
                    // An unticked checkbox sends "No" and a ticked one sends "Yes".
                    if(!check.isChecked())
                    params.put("ThirdPartyOfferings", "No");
                    else
                        params.put("ThirdPartyOfferings", "Yes");
                    // Each product gets its own numbered key. With Power Modules ticked before
                    // Sensors & Transducers, the request carries Products0 = "Power Modules" and
                    // Products1 = "Sensors & Transducers".
                    for (int i = 0; i < selectedproduct.size(); i++) {
                        params.put("Products"+i,selectedproduct.get(i));
                    }
                    API.post(getActivity(), "setSubscription.php", params, new API.ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // optString returns "" for a missing key, so only the exact string
                            // "true" counts as success. A response with no status takes the error
                            // branch.
                            if(response.optString("status").equals("true")){
                                PSD.showAlert(getActivity(),response.optString("successmessage"));
                            }else{
                                PSD.showAlert(getActivity(),response.optString("errormessage"));
                            }
                        }
                        // A transport failure says so.
                        @Override
                        public void onFailure(Throwable e) {
                            PSD.showRequestFailed(getActivity());
                        }
                    });
                }
            }
        });
        return view;
    }

    // Opens the matching picker dialog for the tapped field
    View.OnClickListener textclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.country:
                    statePicker(countryarr, country).show();
                    break;
                case R.id.jfunction:
                    statePicker(jobarr, jfunction).show();
                    break;
                case R.id.numemp:
                    statePicker(emparr, numemp).show();
                    break;
                case R.id.business:
                    statePicker(businessarr, business).show();
                    break;
                case R.id.product:
                    product(entriesarr).show();
                    break;
                case R.id.state:
                    // The state names live in an ArrayList, so they are copied into an array in
                    // sname's order. That keeps each picked index aligned with svalue.
                    String sna[]= new String[sname.size()];
                    sna=sname.toArray(sna);
                    statePicker(sna, state).show();
                    break;
            }
        }
    };
    /**
     * Builds, but does not show, a single-choice dialog with nothing preselected (-1). Tapping a
     * row writes that row's text into Ed and closes the dialog at once, with no OK step. Every
     * single-choice field uses it. Only when Ed is the state field does the tapped index also pick
     * the code from svalue, which works because items is then sname in list order.
     */
    public Dialog statePicker(final String items[], final EditText Ed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Ed.setText(items[item]);
                if(Ed.getId()==R.id.state) {
                    statevalue=svalue.get(item);
                    System.out.println(statevalue);
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Builds the multi-choice product dialog and returns it for the caller to show; ticks take
     * effect on selectedproduct and the product field as they happen.
     */
    public Dialog product(final String items[]){
        final boolean[] checkedItems = new boolean[items.length];
        // Opening the dialog starts a fresh list, and checkedItems starts all false. A reopened
        // dialog therefore shows nothing ticked and drops earlier picks, and the product field
        // is emptied with them.
        selectedproduct=new ArrayList<>();
        product.setText("");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
                // Toggles by membership, not by isChecked, so the list keeps picks in the order
                // they were made. Unticking removes the matching entry.
                if (selectedproduct.contains(items[i]))
                    selectedproduct.remove(items[i]);
                else
                    selectedproduct.add(items[i]);
                // Rebuilt from the whole list on every tap and joined by " , " with nothing after
                // the last entry. Picks A then B give "A , B", and a single pick gives just "A".
                String displayedText = "";
                for (int it = 0; it < selectedproduct.size(); it++) {
                    if (selectedproduct.size() - 1 == it) {
                        displayedText = displayedText + selectedproduct.get(it);
                    }else{
                        displayedText = displayedText + selectedproduct.get(it) + " , ";
                    }
                }
                // The field updates live, so it passes the required-field check as long as at
                // least one product stays ticked.
                product.setText(displayedText);
            }
        });

        // OK only prints the list, and the button's default dismissal closes the dialog. Picks
        // already sit in selectedproduct, so closing the dialog another way keeps them as well.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                System.out.println(selectedproduct);
            }
        });
        return builder.create();
    }
}
