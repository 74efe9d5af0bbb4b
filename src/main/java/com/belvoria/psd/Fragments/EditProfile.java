/*
 * Lets the member edit a profile JSON and send it back. onCreateView fills the fields from the
 * JSON, and the menu item with id action_search calls submitInfo, which posts the field text to
 * updateMemberProfile.php. Choosing an image starts a picker with request code 2. onActivityResult
 * shows the picked image and stores its file path in imagepath, which the next submit uploads as
 * avatar. The image sheet's delete button goes to deleteImage, and region is filled from a
 * single-choice dialog over regionArray rather than typed.
 */
package com.belvoria.psd.Fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baoyz.actionsheet.ActionSheet;
import com.belvoria.psd.API.API;
import com.belvoria.psd.API.LocalDB;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.belvoria.psd.gui.MyEditText;
import com.belvoria.psd.gui.MyTextView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONObject;

/**
 * Edits the profile JSON handed to getInstance. Tapping the image opens an action sheet; tapping
 * region opens the region picker.
 */
public class EditProfile extends Fragment implements View.OnClickListener,ActionSheet.ActionSheetListener {

    View rootView;
    MyTextView name;
    MyEditText fName,lName,screen_name,email,region;
    ImageView image;
    /**
     * Profile JSON read by the keys firstname, lastname, screenname, region, email and avatar.
     */
    JSONObject output;

    /**
     * The profile JSON is stored in a field, and as text in the fragment arguments for a page made
     * again after the app was closed, so this factory must be used.
     */
    public static EditProfile getInstance(JSONObject output)
    {
        EditProfile editProfile=new EditProfile();
        editProfile.output=output;
        Bundle args=new Bundle();
        args.putString("output",String.valueOf(output));
        editProfile.setArguments(args);
        return  editProfile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                submitInfo();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Only the action_search item is handled here, and any other item goes to the base class.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null)
        {
            // When the fragment is rebuilt by the system the field is empty and only the arguments
            // text remains, so the JSON is parsed again from it with PSD.getJson.
            if (output == null)
                output=PSD.getJson(getArguments().getString("output"));
            rootView = inflater.inflate(R.layout.edit_profile,container,false);
            name=(MyTextView)rootView.findViewById(R.id.name);
            screen_name=(MyEditText)rootView.findViewById(R.id.screen_name);
            fName=(MyEditText)rootView.findViewById(R.id.fname);
            lName=(MyEditText)rootView.findViewById(R.id.lname);
            region=(MyEditText)rootView.findViewById(R.id.region);
            email=(MyEditText)rootView.findViewById(R.id.email);
            image =(ImageView)rootView.findViewById(R.id.image);
            image.setOnClickListener(this);


            // optString gives an empty string for a missing key. With no first name, for example,
            // the header shows a leading space and then the last name.
            name.setText(output.optString("firstname")+" "+output.optString("lastname"));
            fName.setText(output.optString("firstname"));
            lName.setText(output.optString("lastname"));
            screen_name.setText(output.optString("screenname"));
            region.setText(output.optString("region"));
            region.setOnClickListener(this);
            email.setText(output.optString("email"));

            Picasso.with(getActivity()).load(output.optString("avatar"))
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.palaceholder).into(image);
        }
        return rootView;
    }
    /**
     * Asks the server to remove the member's picture, loads the avatar URL from the answer into
     * image whatever the status, and then shows the answer's msg. The callback's output parameter
     * hides the output field, so the field keeps the old profile.
     */
    public void deleteImage()
    {
        RequestParams params=new RequestParams();
        try {
            params.put("memberID", LocalDB.memberID);
            API.post(getActivity(), "deleteMemberProfilePic", params, new API.ResponseHandler() {
                @Override
                public void onSuccess(JSONObject output) {
                    Picasso.with(getActivity()).load(output.optString("avatar"))
                            .fit()
                            .centerCrop()
                            .placeholder(R.drawable.palaceholder).into(image);
                    PSD.showAlert(getActivity(),output.optString("msg"));
                }

                @Override
                public void onFailure(Throwable error) {

                }
            });
        }catch (Exception e){}
    }

    /**
     * Sends the form text as it stands, plus memberID from LocalDB. The picked file goes along as
     * avatar only when imagepath is set. When the answer's status reads "true", the header name is
     * rebuilt from the first and last name fields.
     */
    public void submitInfo()
    {
        RequestParams params=new RequestParams();
        try {
            if (imagepath!=null && !imagepath.isEmpty())
                params.put("avatar", new File(imagepath));
            params.put("FirstName", fName.getText().toString());
            params.put("LastName", lName.getText().toString());
            params.put("Email", email.getText().toString());
            params.put("memberID", LocalDB.memberID);
            params.put("ScreenUserName", screen_name.getText().toString());
            params.put("Region", region.getText().toString());

            API.post(getActivity(), "updateMemberProfile.php", params, new API.ResponseHandler() {
                @Override
                public void onSuccess(JSONObject output) {

                    // status is compared as text. optString turns a JSON boolean true into "true",
                    // so a boolean and a string status both pass.
                    if (output.optString("status").equals("true"))
                    {
                        name.setText(fName.getText().toString() + " " + lName.getText().toString());
                    }
                    PSD.showAlert(getActivity(), output.optString("msg"));
                }

                @Override
                public void onFailure(Throwable error) {
                    PSD.showRequestFailed(getActivity());
                }
            });

        }catch (Exception e){
            // Only the picked file can throw here, when its path can't be opened.
            PSD.showAlert(getActivity(), "The picked image can't be opened.");
        }
    }

    /**
     * Path of the image picked last. It stays null until the picker returns, so a submit before
     * that sends no avatar.
     */
    String imagepath;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2 is the request code used in onOtherButtonClick, and results for any other code are
        // ignored.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                image.setImageURI(selectedImage);
                imagepath=getPath(selectedImage);
            }
        }
    }

    /**
     * Queries the content resolver for the MediaStore DATA column of the picked uri and returns
     * that column from the first row. This is the file path submitInfo uploads.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(columnIndex);
        cursor.close();
        return path;
    }

    /**
     * Labels shown by the region dialog. The chosen label is written into region as plain text.
     */
    String[] regionArray={"Europe","North America","China","Rest of Asia","South America","Other"};
    public void statePicker()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        // -1 opens the dialog with nothing checked, and picking an item sets region and closes the
        // dialog at once.
        builder.setSingleChoiceItems(regionArray, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                region.setText(regionArray[which]);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Only image and region get this listener, so any click that is not on the image opens the
        // region picker.
        if (v.getId() == image.getId())
            ActionSheet.createBuilder(getActivity(), getChildFragmentManager())
                    .setCancelButtonTitle("Cancel")
                    .setOtherButtonTitles("Choose Image", "Delete Image")
                    .setCancelableOnTouchOutside(false).setListener(this).show();
        else
            statePicker();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index 0 is "Choose Image". Any other index, which here can only be "Delete Image",
        // deletes the picture.
        if (index==0) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // The chosen image comes back in onActivityResult under code 2.
            startActivityForResult(intent, 2);
        }
        else
            deleteImage(); // delete profile pic
    }
}
