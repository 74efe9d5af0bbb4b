/*
 * Shows the member's profile, fetched from getMemberProfile with the stored memberID, and opens
 * EditProfile from the menu. The success callback keeps the answer in object. The menu item with
 * id action_search hands object to EditProfile.getInstance, so the edit page gets the last loaded
 * profile.
 */
package com.belvoria.psd.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvoria.psd.API.API;
import com.belvoria.psd.API.LocalDB;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.belvoria.psd.gui.MyEditText;
import com.belvoria.psd.gui.MyTextView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class ProfileFragment extends Fragment  {


    MyEditText screen_name,region,email;
    MyTextView name;
    ImageView image;
    /**
     * Last successful getMemberProfile answer, null until the first one arrives.
     */
    JSONObject object;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                ((MainActivity)getActivity()).addFragment(EditProfile.getInstance(object),false);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is not cached here, so it is inflated and the profile requested again each time
        // the page's view is recreated, for example on returning from EditProfile.
        View view= inflater.inflate(R.layout.profilefragment,container,false);
        name=(MyTextView)view.findViewById(R.id.name);
        screen_name=(MyEditText)view.findViewById(R.id.screen_name);
        region=(MyEditText)view.findViewById(R.id.region);
        email=(MyEditText)view.findViewById(R.id.email);
        image =(ImageView)view.findViewById(R.id.image);

        RequestParams params=new RequestParams();
        params.put("memberID", LocalDB.memberID);
        API.post(getActivity(),"getMemberProfile",params,new API.ResponseHandler() {
            @Override
            public void onSuccess(JSONObject output) {
                // The screen may have been left before the answer came.
                if (!isAdded())
                    return;
                // optBoolean accepts a JSON true or the text "true", in any case.
                if (output.optBoolean("status")) {
                    System.out.println(output);
                    object=output;
                    name.setText(output.optString("firstname")+" "+output.optString("lastname"));
                    screen_name.setText(output.optString("screenname"));
                    region.setText(output.optString("region"));
                    email.setText(output.optString("email"));

                    // fit() scales the avatar to the ImageView's bounds, without the centerCrop
                    // that EditProfile adds.
                    Picasso.with(getActivity()).load(output.optString("avatar")).fit().placeholder(R.drawable.palaceholder).into(image);
                }
                else
                    PSD.showAlert(getActivity(), output.optString("msg"));
            }

            @Override
            public void onFailure(Throwable error) {
                PSD.showRequestFailed(getActivity());
            }
        });

        return view;
    }



}
