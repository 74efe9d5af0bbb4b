/*
 * Shows the European subscription form, checks what the user typed and posts it to the server.
 * onCreateView binds the input fields, sends taps on the country, job function, business and
 * product fields to picker dialogs through one shared listener, and attaches the submit handler.
 * statePicker fills a single field from a list. product() keeps the selectedproduct list and the
 * product field's text in step as boxes are ticked. The submit handler reads that list to add one
 * request parameter per chosen product.
 */
package com.belvoria.psd.subscribe;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belvoria.psd.API.API;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class Europefragment extends Fragment {
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.europeform, container, false);
		
	// The fields are declared further down the class and assigned here right after inflation, so
	// the listeners and dialogs below can use them.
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
	business = (EditText) view.findViewById(R.id.business);
	product = (EditText) view.findViewById(R.id.product);
	check = (CheckBox) view.findViewById(R.id.check);
	submit = (Button) view.findViewById(R.id.submit);
	
	// These four fields take their value from a picker dialog rather than the keyboard; the shared
	// listener picks the dialog by view id.
	product.setOnClickListener(textclick);
	country.setOnClickListener(textclick);
	jfunction.setOnClickListener(textclick);
	business.setOnClickListener(textclick);	
	
	submit.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String firstname = fname.getText().toString();
			String lastname = lname.getText().toString();
			String orgname = org.getText().toString();
			String address1value = address1.getText().toString();
			String address2value = address2.getText().toString();
			String address3value = address3.getText().toString();
			String cityvalue = city.getText().toString();
			String postalcodevalue = postalcode.getText().toString();
			String countryvalue = country.getText().toString();
			String passwordvalue = pass.getText().toString();
			String cpasswordvalue = cpass.getText().toString();
			String emailvalue = email.getText().toString();
			String cemailvalue = cemail.getText().toString();
			String jfunctionvalue =jfunction.getText().toString();
			String businessvalue =business.getText().toString();
			String productvalue =product.getText().toString();
			
			// Address2, address3, job function and confirm password are not tested for emptiness
			// here, but confirm password must still equal a non-empty password to pass the next
			// checks.
			if(!(firstname.equals("") || lastname.equals("") || orgname.equals("") || 
					address1value.equals("") || cityvalue.equals("") || countryvalue.equals("") || 
					postalcodevalue.equals("") || emailvalue.equals("") || cemailvalue.equals("") || 
					businessvalue.equals("") || address1value.equals("") || productvalue.equals("") || 
					passwordvalue.equals(""))){
				
				// The checks run in this order and only the first failure is shown: the emails
				// must match, then the passwords must match, then the email must pass
				// PSD.isValidEmail.
				if(!cemailvalue.equals(emailvalue)){
					PSD.showAlert(getActivity(), "Email fields doesn't match!");
				}
				else if(!cpasswordvalue.equals(passwordvalue)){
					PSD.showAlert(getActivity(), "Password and confirm password fields doesn't match!");
				}
				else if(!PSD.isValidEmail(emailvalue)){
					PSD.showAlert(getActivity(), "E-mail address is not valid!");
				}
				else{
					
					// Only the primary email and password are sent; the confirm values serve only
					// the checks above.
					RequestParams param = new RequestParams();
					param.put("FirstName", firstname);
					param.put("LastName", lastname);
					param.put("OrganizationName", orgname);
					param.put("EmailID", emailvalue);
					param.put("Address1", address1value);
					param.put("Address2", address2value);
					param.put("Address3", address3value);
					param.put("City", cityvalue);
					param.put("PostalCode", postalcodevalue);
					param.put("Country", countryvalue);
					param.put("Password", passwordvalue);
					param.put("JobFunction", jfunctionvalue);
					param.put("Business", businessvalue);
					// Every request from this form carries the fixed region value "Europe".
					param.put("SubscribedFor", "Europe");
					
					// The checkbox becomes the string "Yes" or "No" rather than a boolean.
					if(!check.isChecked()){
					param.put("ThirdPartyOfferings", "No");	
					}
					else{
					param.put("ThirdPartyOfferings", "Yes");
					}
					
					// Each chosen product goes under its own indexed key in the order it was
					// ticked, so two choices give Products0 and Products1. selectedproduct holds
					// the list built by the last opening of the product picker.
					for(int i=0;i<selectedproduct.size();i++){
						param.put("Products"+i,selectedproduct.get(i));
					}
					
					
					// The request runs asynchronously, and the result reaches the user only
					// through these callbacks as an alert.
					API.post(getActivity(), "setSubscription.php", param, new API.ResponseHandler() {
						
						@Override
						public void onSuccess(JSONObject response) {
							// The server's status is compared as the string "true", which also
							// decides whether the success or the error message is shown.
							if(response.optString("status").equals("true")){
								PSD.showAlert(getActivity(), response.optString("successmessage"));
							}
							else{
								PSD.showAlert(getActivity(), response.optString("errormessage"));
							}
						}
						
						@Override
						public void onFailure(Throwable throwable) {
							// A failed request shows the shared request-failed alert instead of
							// any server message.
							PSD.showRequestFailed(getActivity());
						}
					});
				}
			}
			else{
				PSD.showAlert(getActivity(), "Please fill all mandatory fields!");
			}
		}
	});
	
		
		return view;
	}
	
	/**
	 * The listener is a field initializer, so it exists before onCreateView attaches it. Ids other
	 * than the four picker fields fall through to the default case and do nothing.
	 */
	View.OnClickListener textclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.jfunction:
				statePicker(jobarr, jfunction).show();
				break;
				
			case R.id.business:
				statePicker(businessarr, business).show();
				break;
				
			case R.id.country:
				statePicker(countryarr, country).show();
				break;
				
			case R.id.product:
				product(entriesarr).show();
				break;

			default:
				break;
			}
		}
	};
	
	EditText fname,lname,org,address1,address2,address3,city,postalcode,
	         country,pass,cpass,email,cemail,jfunction,business,product;
	CheckBox check;
	Button  submit;
	
	String[] businessarr = { "Computers, Computer Systems & Peripherals",
			"Communications Systems & Equipment",
			"Automotive Electronics & Other Ground Vehicles/Transport",
			"Aircraft, Avionics, Marine, Space & Military Electronics",
			"Industrial Control, Motion Control, Robotics, Motors & Drive Control",
			"Power Supplies/Batteries & Power Protection",
			"Medical & Optoelectronic Equipment",
			"Test & Measurement Equipment/Instrumentation",
			"Consumer Electronics & Appliances",
			"Electronic Components - Materials", "Energy Generation",
			"Government or Military Agencies",
			"Education, Research, Consultants", "Other" };
	
	String[] entriesarr = {"Power Semiconductors","Power Modules","Power Conversion ICs","Power Management ICs","Power Distribution ICs","Power Minimization ICs","Optoelectronic Devices",
			               "Passive Components","Magnetics & Core Materials","Thermal Management","Sensors & Transducers","Assemblies & Subsystems","Servo Technology/Actuators","Intelligent Motion Products",
			               "Power Supplies/Batteries","Power Quality Products","Test & Measurement","Development Software","Other"};
	
	String[] montharr = { "January", "February", "March", "April", "May",
			"June", "July", "August", "September", "October", "November",
			"December" };

	
	String[] emparr = { "1 - 49", "50 - 99", "100 - 249", "250 - 499",
			"500 - 999", "1000 +" };
	
	String[] jobarr = { "General/Corporate Management",
			"Design/Development Management", "Design/Development Engineering",
			"Engineering Services",
			"Test/Manufacturing/Production Engineering Management",
			"Test/Manufacturing/Production Engineering",
			"Procurement/Purchasing Management", "Sales/Marketing",
			"Research Institute/Education/Consulting", "Other" };
	
	String[] countryarr = { "Austria", "Belgium", "Bulgaria", "Croatia",
			"Czech Republic", "Denmark", "Finland", "France", "Germany",
			"Greece", "Hungary",  "India", "Ireland", "Italy", "Israel",
			"Luxembourg", "Netherlands", "Norway", "Poland", "Portugal",
			"Romania", "Russian Federation", "Slovakia", "Slovenia", "Spain",
			"Sweden", "Switzerland", "Turkey", "Ukraine", "United Kingdom",
			"Other" };
	
	
	/**
	 * Builds a single-choice list with nothing preselected (-1). Tapping an item writes that text
	 * into target and closes the dialog, so there is no OK button. The country, job function and
	 * business fields all use it.
	 */
	public Dialog statePicker(final String items[],final EditText target) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            target.setText(items[which]);
	            dialog.dismiss();
	        }
	    });
	  
	    return builder.create();
	}
	
	/**
	 * Product names in the order they were ticked; the product dialog writes it and the submit
	 * handler reads it.
	 */
	ArrayList<String> selectedproduct;
	/**
	 * Each call resets selectedproduct to empty, the product field to empty and all boxes to
	 * unchecked, so every opening of the picker starts a new selection.
	 */
	public Dialog product(final String items[]) {
		
		// A fresh all-false array on each call matches the list that is emptied just below, so the
		// boxes and selectedproduct start out agreeing.
		boolean[] checkedItems = new boolean[items.length];
		selectedproduct = new ArrayList<String>();
		product.setText("");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				
				// The toggle is based on membership in the list, not on isChecked. Because the
				// list and the boxes start out in step, a tick adds the item and an untick removes
				// it.
				if(selectedproduct.contains(items[which])){
					selectedproduct.remove(items[which]);
				}
				else{
					selectedproduct.add(items[which]);
				}
					
					// Joins the selection with " , " and leaves no separator after the last item;
					// for example [A, B, C] becomes "A , B , C". An empty list gives an empty
					// field.
					String splitvalue = "";
					for(int i=0;i<selectedproduct.size();i++){
						if((selectedproduct.size()-1)==i){
							String value = selectedproduct.get(i);
							splitvalue = splitvalue + value;
						}
						else{
							String value = selectedproduct.get(i);
							splitvalue =splitvalue + value + " , ";
						}
					}
					product.setText(splitvalue);
			}

		});

		// OK only prints the list. The selection is already saved by each tap, so closing the
		// dialog keeps it either way.
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println(selectedproduct);
			}
		});
		return builder.create();
	}
	
	
	}
