package aa.com.summit.beam.settings;

import aa.com.summit.beam.adapter.DeactivatedDeviceAdapter;

import android.os.AsyncTask;
import android.view.View;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This task reads the linked device response from the SPC server, builds the list of linked
 * devices and shows it.
 */
class GetPridListTask extends AsyncTask
{
    String json;
    final DeactivateDevicesSettingsController controller;
    final ArrayList parsedRows = new ArrayList();

    /**
     * Runs in the background. It parses a JSON array of objects with DevId, DevName and PRID into
     * [id, name, prid] rows that replace the controller's shared list on the UI thread. Bad JSON or a missing key stops
     * parsing, and rows read before that stay.
     */
    protected Void parseDevices(Void avoid[])
    {
        try
        {
            JSONArray jsonarray = new JSONArray(json);
            for (int i = 0; i < jsonarray.length(); i++)
            {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                ArrayList arraylist = new ArrayList();
                arraylist.add(jsonobject.get("DevId").toString());
                arraylist.add(jsonobject.get("DevName").toString());
                arraylist.add(jsonobject.get("PRID").toString());
                parsedRows.add(arraylist);
            }

        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return null;
    }

    protected void applyDeviceList(Void void1)
    {
        super.onPostExecute(void1);
        controller.deviceDetailList.clear();
        controller.deviceDetailList.addAll(parsedRows);
        Log.log(new Object[] { "DeactivateDevicesSettingsController", " : GetPridListTask: deviceDetailList=", controller.deviceDetailList
        });
        // With rows, the list is shown. Without rows only emptyView changes, and the list keeps
        // its current visibility.
        if (controller.deviceDetailList.size() > 0)
        {
            controller.emptyView.setVisibility(View.INVISIBLE);
            controller.deviceList.setVisibility(View.VISIBLE);
        } else
        {
            controller.emptyView.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on each response, over the same list object.
        controller.deviceAdapter = new DeactivatedDeviceAdapter(controller.activity, controller.deviceDetailList, controller);
        controller.deviceList.setAdapter(controller.deviceAdapter);
        if (controller.pendingDevices != null)
        {
            controller.pendingDevices.clear();
        }
        controller.hideLoading();
    }

    protected Object doInBackground(Object aobj[])
    {
        return parseDevices((Void[])aobj);
    }

    protected void onPostExecute(Object result)
    {
        applyDeviceList((Void)result);
    }

    public GetPridListTask(DeactivateDevicesSettingsController deactivateDevicesSettingsController, String s)
    {
        super();
        controller = deactivateDevicesSettingsController;
        json = s;
    }
}
