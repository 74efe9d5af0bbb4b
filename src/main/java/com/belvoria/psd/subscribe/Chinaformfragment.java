/*
 * A subscription form screen: the view is inflated here, four fields open picker dialogs, and the
 * submit button validates the entries before posting them to setSubscription.php through API.post.
 * Every outcome is reported with an alert: a missing or mismatched field, the server's success or
 * error message, or a request failure. Product choices live in the shared selectedproduct list.
 * Only the product picker creates and fills that list, and the submit handler later reads it to
 * build one parameter per chosen product.
 */
package com.belvoria.psd.subscribe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class Chinaformfragment extends Fragment {

	/**
	 * Bound once in onCreateView. The job function, employee count, business and product fields
	 * are written by the pickers, and the submit handler reads all of them as plain text.
	 */
	EditText fname,lname,org,address1,address2,address3,city,postalcode,pass,cpass,email,cemail,jfunction,numemp,business,product;
	CheckBox check;
	/**
	 * Assigned a new list each time the product picker opens, then filled in the order the items
	 * are tapped. The submit handler iterates it to send the Products entries.
	 */
	ArrayList<String> selectedproduct;
	Button submit;



	/**
	 * The label text itself is what a picker writes into its field and what gets submitted. The
	 * position of an entry has no effect on what is sent.
	 */
	String[] businessarr={"计算机、计算机系统及外围设备","通讯系统及设备","汽车电子产品及其他地面车辆/运输业","飞机、航空、航海、航天及军用电子设备","工业控制、运动控制、机器人、电动机及驱动控制"
			,"电源/电池及电源保护","医疗设备及光电设备","测试设备及制造设备/仪器仪表","消费类电子产品及家用电器","电子元件 \ufffd 材料","能源","政府部门或者军事部门","教育、研究、谘询","其他"};
	String[] entriesarr={"功率半导体器件","功率模块","功率转换集成电路","功率管理集成电路","功率配送集成电路","降低功率损耗的集成电路","光电器件","无源元件","磁性材料及磁芯材料","热管理","传感器及换能器","总成及子系统","伺服技术/执行机构","智能运动产品","电源/电池","提高供电源质量的产品","测试及测量","开发软件","其他产品"};
	String[] montharr={"一月","二月","三月","四月","五月","六月","七月","八月","九月","十月","十一月","十二月"};
	String[] emparr={"1 - 49","50 - 99","100 - 249","250 - 499","500 - 999","1000 +"};
	String[] jobarr={"全面管理/公司管理","设计管理/开发管理","设计工作/开发工作","工程服务","测试/制造/生产技术管理","测试/制造/生产技术工作","采购/采购管理","销售/市场推广","研究/教育/谘询","其他"};

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.chinaform, container, false);

		//EditText
		fname=(EditText) v.findViewById(R.id.fname);
		lname=(EditText) v.findViewById(R.id.lname);
		org=(EditText) v.findViewById(R.id.org);
		address1=(EditText) v.findViewById(R.id.address1);
		address2=(EditText) v.findViewById(R.id.address2);
		address3=(EditText) v.findViewById(R.id.address3);
		city=(EditText) v.findViewById(R.id.city);
		postalcode=(EditText) v.findViewById(R.id.postalcode);
		pass=(EditText) v.findViewById(R.id.password);
		cpass=(EditText) v.findViewById(R.id.cpassword);
		email=(EditText) v.findViewById(R.id.email);
		cemail=(EditText) v.findViewById(R.id.cemail);
		jfunction=(EditText) v.findViewById(R.id.jfunction);
		numemp=(EditText) v.findViewById(R.id.numemp);
		business=(EditText) v.findViewById(R.id.business);
		product=(EditText) v.findViewById(R.id.product);

		//Checkbox
		check=(CheckBox) v.findViewById(R.id.check);

		//Button
		submit=(Button) v.findViewById(R.id.submit);

		//onclick listener
		product.setOnClickListener(textclick);
		jfunction.setOnClickListener(textclick);
		numemp.setOnClickListener(textclick);
		business.setOnClickListener(textclick);

		//submit
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String sfname,slname,sorg,saddress1,saddress2,saddress3,scity,spostalcode,spass,scpass,semail,scemail,sjfunction,snumemp,sbusiness,sproduct;

				sfname=fname.getText().toString();
				slname=lname.getText().toString();
				sorg=org.getText().toString();
				saddress1=address1.getText().toString();
				saddress2=address2.getText().toString();
				saddress3=address3.getText().toString();
				scity=city.getText().toString();
				spostalcode=postalcode.getText().toString();
				spass=pass.getText().toString();
				scpass=cpass.getText().toString();
				semail=email.getText().toString();
				scemail=cemail.getText().toString();
				sjfunction=jfunction.getText().toString();
				snumemp=numemp.getText().toString();
				sbusiness=business.getText().toString();
				sproduct=product.getText().toString();
				
				// Only these fields are required, so address2, address3, confirm password, job
				// function and employee count may be empty. The comparison is against "" exactly,
				// so a value made only of spaces passes.
				if(!sfname.equals("")  && !slname.equals("")  && !sorg.equals("")  && !saddress1.equals("")  && !scity.equals("")  && !spostalcode.equals("")  && !semail.equals("")  && !scemail.equals("")  && !sbusiness.equals("")  && !saddress1.equals("")  && !sproduct.equals("")  && !spass.equals(""))
				{
					// The checks run in order: email match, then password match, then email
					// format. Only the first failing check raises an alert, and nothing is sent.
					if(!scemail.equals(semail))
					{
						PSD.showAlert(getActivity(), "Email fields doesn't match!");
					}
					else if(!scpass.equals(spass))
					{
						PSD.showAlert(getActivity(), "Password and confirm password fields doesn't match!");
					}
					else if(!PSD.isValidEmail(semail))
					{
						PSD.showAlert(getActivity(), "E-mail address is not valid!");
					}
					else
					{
						RequestParams params=new RequestParams();

						params.put("FirstName", sfname); 
						params.put("LastName", slname);
						params.put("OrganizationName",sorg);
						params.put("EmailID", semail);
						params.put("Address1", saddress1);
						params.put("Address2", saddress2);
						params.put("Address3", saddress3);
						params.put("City", scity);
						params.put("PostalCode", spostalcode);
						params.put("Password", spass);
						params.put("JobFunction", sjfunction);
						params.put("NumberOfEmployees", snumemp);
						params.put("Business",sbusiness);

						// This form always tags the subscription as China, whatever the user
						// entered.
						params.put("SubscribedFor", "China");

						if(!check.isChecked())
						{
							params.put("ThirdPartyOfferings", "No");
						}
						else
						{
							params.put("ThirdPartyOfferings", "Yes");
						}

						// Products are sent under indexed keys in tap order. For example, tapping
						// B and then A sends Products0=B and Products1=A.
						for(int i=0;i<selectedproduct.size();i++)				//Selected products
						{
							params.put("Products"+i, selectedproduct.get(i));
						}

						API.post(getActivity(), "setSubscription.php", params,new API.ResponseHandler() {

							@Override
							public void onSuccess(JSONObject json) {
								// The status is compared as the string "true". Any other value, or
								// a missing status, shows errormessage instead.
								if(json.optString("status").equals("true"))
								{
									PSD.showAlert(getActivity(),json.optString("successmessage"));
								}
								else
								{
									PSD.showAlert(getActivity(),json.optString("errormessage"));
								}
							}

							@Override
							public void onFailure(Throwable e) {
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
		return v;
	}

	//pickers on click

	View.OnClickListener textclick=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Each field id is mapped to its option array. Only the product field uses the
			// multi-choice dialog, which also rebuilds the selection.
			switch(v.getId()){

			case R.id.product:
				product(entriesarr).show();
				break;
			case R.id.jfunction:
				statepicker(jobarr,jfunction).show();
				break;
			case R.id.numemp:
				statepicker(emparr,numemp).show();
				break;
			case R.id.business:
				statepicker(businessarr,business).show();
				break;
			}
		}

	};



	/**
	 * Builds a single-choice dialog with -1, so no item starts selected. Tapping an item replaces
	 * the field's text with that label and closes the dialog.
	 */
	public Dialog statepicker(final String state_arr[],final EditText edittext)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

		b.setSingleChoiceItems(state_arr, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				edittext.setText(state_arr[item]);

				dialog.dismiss();
			}
		});
		return b.create();
	}
	public Dialog product(final String[] listarr)
	{
		final boolean[] checkedItems=new boolean[listarr.length];

		// Each opening rebuilds the list and the checked array starts all false, so reopening the
		// picker starts a fresh selection rather than restoring the old one; the field empties too.
		selectedproduct=new ArrayList<String>();
		product.setText("");

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setMultiChoiceItems(listarr,checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {

				// The list is toggled by membership instead of by isChecked. Because the list
				// starts empty alongside an all-false checked array, membership tracks the
				// dialog's check state: tapping A twice adds A and then removes it.
				if(selectedproduct.contains(listarr[which]))
				{
					selectedproduct.remove(listarr[which]);
				}
				else
				{
					selectedproduct.add(listarr[which]);
				}

				String str="";

				// Items are joined with " , " except after the last one. For example, [A, B, C]
				// becomes "A , B , C", and an empty list becomes "".
				for(int i=0;i<selectedproduct.size();i++)
				{
					if(selectedproduct.size()-1==i)
					{
						str+=selectedproduct.get(i);
					}
					else
					{
						str+=selectedproduct.get(i)+" , ";
					}
				}

				product.setText(str);

			}
		});

		// The field text and the list are already updated on every tap, so OK only prints the list
		// and lets the dialog close.
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				System.out.println(selectedproduct);
			}
		});
		return b.create();
	}

}
