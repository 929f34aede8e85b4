/*
 * Shows a scaled watch image and two buttons. One opens the app's store listing, found by its
 * package name. The other opens a fixed web page.
 */
package de.telvaro.smartwatch.mobile.app.ui.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import co.caldevo.library.mobile.ui.ScaledDrawable;
import co.caldevo.odyssey.watch.face.R;

public class WatchFaceFragment extends Fragment {
	private ImageView watchImage;
	private Button moreFacesBtn;
	private Button rateUsBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_watchface, container, false);

		// The views are kept in fields because listeners are attached later, in onActivityCreated,
		// when getActivity is available.
		watchImage = (ImageView) view.findViewById(R.id.activity_main_img_watch);
		moreFacesBtn = (Button) view.findViewById(R.id.activity_main_btn_more_faces);
		rateUsBtn = (Button) view.findViewById(R.id.activity_main_btn_rate_us);

		return view;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		watchImage.setImageDrawable(ScaledDrawable.getInstance(getActivity()).getIcWatch());
		rateUsBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The market URI needs the app's own package name, for example details?id=
				// followed by that name.
				final String appPackageName = getActivity().getApplicationContext().getPackageName();
				try {
					// When no installed app handles the market scheme, the exception is caught and
					// the click does nothing.
					startActivity(new Intent()
							.setAction(Intent.ACTION_VIEW)
							.setData(Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException e) {
				}
			}
		});

		moreFacesBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// No catch here, so a device with no browser throws ActivityNotFoundException.
				startActivity(new Intent()
						.setAction(Intent.ACTION_VIEW)
						.setData(Uri.parse("http://vendor.example/redirect-odyssey/")));
			}
		});
	}
}
