/*
 * Shows the three subscription regions as image tiles in a grid and opens the matching form
 * fragment when one is tapped. onCreateView builds the list of region maps, sets the column count
 * from the screen width and attaches SubscribeAdapter. onConfigurationChanged reapplies the same
 * column formula, which depends on gridView having been set in onCreateView.
 */
package com.belvoria.psd.subscribe;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Subscribe extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.subscribe_fragment, container, false);
		
		// Each map holds a drawable name under "image" and a label under "name". The order of the
		// list sets the positions that the click handler maps to forms.
		arrayList = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("image", "na");
		map.put("name", "North America");
		arrayList.add(map);
		
		map = new HashMap<String, String>();
		map.put("image", "europe");
		map.put("name", "Europe");
		arrayList.add(map);

		map = new HashMap<String, String>();
		map.put("image", "china");
		map.put("name", "China");
		arrayList.add(map);

		gridView = (GridView) view.findViewById(R.id.list);
		 

		
		// Columns are the screen width in dp divided by 225 and truncated. For example, 1080 px at
		// density 2.625 gives about 411 dp, which is 1.83, so one column.
		DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
		float dpWidth  = displayMetrics.widthPixels / displayMetrics.density;
		int columns = (int) (dpWidth / 225);
		gridView.setNumColumns(columns);
		
		SubscribeAdapter adapter = new SubscribeAdapter(getActivity(), arrayList);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	
				// Position 0 opens the North America form and 1 opens Europe; any other position,
				// here only 2, opens China.
				if(position==0){
					((MainActivity) getActivity()).addFragment(new Americaformfragment(), false);
				}
				else if(position==1){
					((MainActivity) getActivity()).addFragment(new Europefragment(), false);
				}
				else{
					((MainActivity) getActivity()).addFragment(new Chinaformfragment(), false);
				}
				
			}
		});
		
		
		return view;
	}

	ArrayList<HashMap<String, String>> arrayList;
	GridView gridView;
	
	public class SubscribeAdapter extends BaseAdapter {

		Context _context;
		List<HashMap<String, String>> banners;
		LayoutInflater inflater;

		/**
		 * One holder field is shared across calls and points at the holder of the row currently
		 * being bound.
		 */
		ViewHolder holder;

		public SubscribeAdapter(Context context,
				List<HashMap<String, String>> banners) {

			this._context = context;
			this.banners = banners;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return banners.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return banners.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so click handling has to go by position.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A recycled row reuses the child views stored in its tag instead of looking them up
			// again.
			if (view == null) {
				view = inflater.inflate(R.layout.subscibe_sub_grid, null);
				holder = new ViewHolder();
				holder.info = (TextView) view.findViewById(R.id.title);
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			HashMap<String, String> map = getItem(position);

			String images = map.get("image");

			int mainImage = 0;
			// The drawable is looked up by its lowercased name. getIdentifier returns 0 when no
			// such drawable exists, and in that case no image is set.
			if(!images.equals("")){
				String image = images.toLowerCase();
				mainImage = _context.getResources().getIdentifier(image, "drawable",
				_context.getPackageName());
			}

			if (mainImage != 0) {
				holder.imageView.setImageResource(mainImage);
			}
			
			holder.info.setText(banners.get(position).get("name"));

			return view;
		}

		class ViewHolder {
			TextView info;
			ImageView imageView;
		}
	}
	
	
	/**
	 * Recomputes the column count after a configuration change such as rotation, using the same
	 * width-divided-by-225 rule as onCreateView.
	 */
	@Override
	public void onConfigurationChanged (Configuration config) 
	{
		super.onConfigurationChanged(config);
		
		DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
		float dpWidth  = displayMetrics.widthPixels / displayMetrics.density;
		int columns = (int) (dpWidth / 225);
		gridView.setNumColumns(columns);
	}
	
}
