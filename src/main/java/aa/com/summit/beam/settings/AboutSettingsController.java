/*
 * Builds the About page of the settings panel. It inflates the about layout, sizes it for the
 * device type and fills in the version name. It then fills the license text from a raw resource
 * plus Google Play services' open-source notices. Finally it animates the page in and pushes it
 * onto the settings menu stack. The controller registers itself as the navigator's settings helper
 * first.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.models.SettingsHierarchyItem;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;
import com.meldevo.beam.views.ProfileSettingsFragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.meldevo.oblafen.utils.ClientLicensingAbstract;
import com.pelvatix.v4b.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

public class AboutSettingsController extends SubMenuController {

	public AboutSettingsController(ProfileSettingsController navigator, Activity activity, ProfileSettingsFragment contentPanel, ViewGroup contentLayout, Stack viewStack, BlockableHorizontalScrollView scrollView, LinearLayout scrollViewContent) {
		super(navigator, activity, contentPanel, contentLayout, viewStack, scrollView, scrollViewContent);
	}

	public void loadAboutPage() {
		// Sibling controllers act on list clicks only when they are the current helper, so
		// registering this one stops them from handling clicks while About is shown.
		navigator.setSettingsHelper(this);
		menuView = LayoutInflater.from(activity).inflate(R.layout.aa_settings_about_view, contentLayout, false);
		// Inflated without attaching; when inflation yields null, nothing is shown or pushed.
		if (menuView != null) {
			setupVersionView(menuView);
			loadLicenseText(menuView);
			animateIn(menuView, null, false, false);
			// Pushed with no hierarchy item and no list view because this page has no settings
			// list.
			pushMenu(menuView, (SettingsHierarchyItem) null, (ListView) null);
		}
	}

	/**
	 * The About page has no toggles, so there is nothing to handle.
	 */
	@Override
	public void onCheckedChanged(CompoundButton paramCompoundButton, boolean checked) {
	}

	private void setupVersionView(View layout) {
		TextView tvVersion = (TextView) layout.findViewById(R.id.version_name);
		TextView tvTitle = (TextView) layout.findViewById(R.id.sub_menu_title);

		if (this.deviceType == DeviceType.TABLET_LAND) {
			// The cast relies on contentLayout being a RelativeLayout, since inflating with a root
			// builds the layout params from that root.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.profile_settings_sub_menu_width);
			layout.setLayoutParams(layoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layout.setLayoutParams(layoutParams);
		}
		try {
			// If the package cannot be found, the stack trace is printed and the version view
			// keeps its layout text.
			tvVersion.setText(ClientLicensingAbstract.getVersionName(activity.getApplicationContext()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tvTitle.setOnClickListener(this);
		// Only tablet landscape shows the left shadow.
		if (this.deviceType == DeviceType.TABLET_LAND) {
			layout.findViewById(R.id.left_shadow).setVisibility(View.VISIBLE);
		} else {
			layout.findViewById(R.id.left_shadow).setVisibility(View.GONE);
		}
	}

	private void loadLicenseText(View parentView) {
		TextView aboutText = (TextView) parentView.findViewById(R.id.license_text);
		try {
			String googleSoftware = "";
			Resources res = activity.getResources();
			InputStream in_s = null;
			try {
				in_s = res.openRawResource(
						R.raw.v4b_license_2016_08_19);

				// The buffer is sized from available() and filled by one read, then decoded with
				// the platform default charset.
				byte[] b = new byte[in_s.available()];
				in_s.read(b);
				googleSoftware = new String(b);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in_s != null) {
					in_s.close();
				}
			}
			if (googleSoftware == null) {
				googleSoftware = "";
			}
			String googleApiCopyrights = "";
			try {
				// A null license string or any exception leaves googleApiCopyrights empty, so the
				// page still shows the raw-resource part.
				GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
				if (googleAvailability != null) {
					googleApiCopyrights = googleAvailability.getOpenSourceSoftwareLicenseInfo(activity);
				}
				googleApiCopyrights = googleApiCopyrights == null ? "" : googleApiCopyrights;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (googleApiCopyrights == null) {
					googleApiCopyrights = "";
				}
			}
			// The rendered HTML is turned into a plain string by the concatenation, followed by
			// two line separators and the Google notices.
			aboutText.setText(Html.fromHtml(googleSoftware) + System.getProperty("line.separator") + System.getProperty("line.separator") + googleApiCopyrights);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
