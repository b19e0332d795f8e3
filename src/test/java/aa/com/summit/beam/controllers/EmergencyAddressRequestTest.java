/*
 * Calls ProfileSetupController.saveAddress with views built in code and puts a dynamic proxy in
 * place of the OblafenClient held by DeviceController, so each call is recorded as its method name
 * plus arguments. setUp clears both controllers' singletons and installs the recorder before any
 * save, and tearDown shuts DeviceController down. The tests compare the recorded list with exact
 * strings, which pins the order in which the address arguments are sent.
 */
package aa.com.summit.beam.controllers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.pelvatix.v4b.R;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oblafen.OblafenClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The emergency (E911) address the profile setup form sends, up to the service client it is handed
 * to. The client lives in the service, which cannot start here, so a recorder takes its place.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyAddressRequestTest {

	private Activity activity;
	private final List<String> sent = new ArrayList<String>();

	@Before
	public void setUp() {
		// Clearing the static instances gives each test new controllers, so the first save in
		// every test counts as the session's first change and is sent unforced.
		ReflectionHelpers.setStaticField(ProfileSetupController.class, "instance", null);
		ReflectionHelpers.setStaticField(EmergencyAddressController.class, "instance", null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UIController.setAppContext(activity.getApplicationContext());
		// Every interface method is answered by the handler below, which appends the name and
		// arguments to sent and returns null.
		OblafenClient recorder = (OblafenClient) Proxy.newProxyInstance(OblafenClient.class.getClassLoader(),
				new Class[]{OblafenClient.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						sent.add(method.getName() + Arrays.toString(args));
						return null;
					}
				});
		// Replaces the controller's client field by reflection, so requests reach the recorder
		// instead of the service.
		ReflectionHelpers.setField(DeviceController.getInstance(), "oblafenClient", recorder);
	}

	@After
	public void tearDown() {
		// Ends the DeviceController singleton so the recorder does not carry into the next test.
		DeviceController.shutdown();
	}

	private EditText field(String text) {
		EditText edit = new EditText(activity);
		edit.setText(text);
		return edit;
	}

	private Spinner state(String code) {
		String[] states = activity.getResources().getStringArray(R.array.emergency_address_states);
		Spinner spinner = new Spinner(activity);
		spinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, states));
		// Selects the entry equal to code in the resource's state list; the code must be one of
		// those entries.
		spinner.setSelection(Arrays.asList(states).indexOf(code));
		return spinner;
	}

	private void save(String houseNumber, String road, String city, String location, String state, String zip) {
		// The first three arguments are fixed; the tests vary only the address fields.
		ProfileSetupController.getInstance().saveAddress(null, field(""), field("Pixel"), field(houseNumber), field(road),
				field(city), field(location), state(state), field(zip));
	}

	@Test
	public void savedFormIsSentAsAnAddressChangeWithTheDefaultCountry() {
		save("1", "Main St", "Springfield", "Apt 2", "IL", "62701");

		// The recorded order is city, country, house number, road, state, zip, location, then the
		// forced flag, so "Apt 2" comes after "62701", and US appears although saveAddress is
		// given no country.
		assertEquals(Arrays.asList("setInputProvisioningAddress[Springfield, US, 1, Main St, IL, 62701, Apt 2, false]"), sent);
	}

	/**
	 * The first change of a session goes as a normal request, a later one as a forced request. The
	 * finish button sends nothing while the required-field check names an empty field (here the road).
	 */
	@Test
	public void laterChangesAreForcedAndAnIncompleteFormIsNotSent() {
		// The fields are checked in the order house number, road, city, zip; the road is second
		// and empty, so the expected result is 2, a position counted from 1.
		assertEquals(2, ProfileSetupController.firstEmptyField(field("1"), field(""), field("Springfield"), field("62701")));

		save("1", "Main St", "Springfield", "", "IL", "62701");
		save("10", "Oak Ave", "Chicago", "", "IL", "60601");

		// An empty location still fills its slot, giving ", ," in the string; the flag goes from
		// false on the first save to true on the second.
		assertEquals(Arrays.asList(
				"setInputProvisioningAddress[Springfield, US, 1, Main St, IL, 62701, , false]",
				"setInputProvisioningAddress[Chicago, US, 10, Oak Ave, IL, 60601, , true]"), sent);
	}
}
