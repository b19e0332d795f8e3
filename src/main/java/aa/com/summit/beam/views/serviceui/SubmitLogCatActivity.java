/*
 * Screen for filing a bug report. start passes three version strings as extras. onCreate copies
 * them into a BugReport, attaches up to two recent log files and wires up the form. Pressing
 * submit fills the report from the form, shows a progress dialog and runs SubmitLogTask on a new
 * thread. That task later calls showSuccessDialog or showErrorDialog on the UI thread.
 */
package aa.com.summit.beam.views.serviceui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.oblafen.service.logging.BugReport;
import com.oblafen.service.logging.ReportController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SubmitLogCatActivity extends Activity implements View.OnClickListener {

    /**
     * Start a submit activity.
     */
    public static void start(Context context, String eabVersion, String serviceVersion, String nativeBuildVersion) {
        // These extra keys must match the ones read in onCreate; a null version is passed through
        // unchanged.
        Intent i = new Intent(context, SubmitLogCatActivity.class);
        i.putExtra("EXTRA_VERSION_EAB", eabVersion);
        i.putExtra("EXTRA_VERSION_SERVICE", serviceVersion);
        i.putExtra("EXTRA_VERSION_NATIVE_BUILD", nativeBuildVersion);
        context.startActivity(i);
    }

    private EditText titleField;
    private EditText descriptionField;
    private CheckBox attachLogsCheckBox;
    private Spinner severitySpinner;
    /**
     * Shared with SubmitLogTask, which reads the report and uploads it from a background thread.
     */
    BugReport report;
    ReportController reportService;
    /**
     * The spinner position is used as an index into this array, so the spinner must have at most
     * eight entries.
     */
    private static final int[] SEVERITY_VALUES = new int[] {
            10, 20, 30, 40, 50, 60, 70, 80
    };
    private int userPosition = 0;

    /**
     * Created in sendReport and cancelled by SubmitResultTask when the upload ends.
     */
    ProgressDialog progressDialog;

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aa_submit);

        // Create the bug report
        report = new BugReport();
        Intent startIntent = getIntent();
        report.appVersion = startIntent.getStringExtra("EXTRA_VERSION_EAB");
        report.imsVersion = startIntent.getStringExtra("EXTRA_VERSION_SERVICE");
        report.nativeVersion = startIntent.getStringExtra("EXTRA_VERSION_NATIVE_BUILD");

        // An empty array here means no matching log file was found or the directory could not be
        // read.
        report.logFiles = findRecentLogFiles();
        reportService = new ReportController(this);
        findViewById(R.id.submit_button).setOnClickListener(this);
        titleField = (EditText) findViewById(R.id.submit_title);
        descriptionField = (EditText) findViewById(R.id.submit_description);
        attachLogsCheckBox = (CheckBox) findViewById(R.id.submit_attach_logs);
        severitySpinner = (Spinner) findViewById(R.id.submit_severity);

        severitySpinner.setPrompt("Severity");
        // Preselects position 4, which sendReport maps to SEVERITY_VALUES[4] = 50 unless the user
        // changes it.
        severitySpinner.setSelection(4);
        loadUserPosition();

    }

    /**
     * Returns the paths of up to two joyn_log_ files in the log directory, newest first.
     * <p>
     * Relies on plain string sorting of the file names to order them by age.
     */
    private String[] findRecentLogFiles() {
        try {
            String dir = this.getExternalFilesDir(null).getAbsolutePath();
            String[] files = new File(dir).list();
            Log.logMessage("SubmitLogActivity: findMostRecentLogFile: dir=", dir, ", files.length=",
                    Integer.valueOf(files.length));

            String filepath;
            // Makes sure there is exactly one separator between the directory and the file name.
            if (!dir.endsWith("/")) {
                dir += "/";
            }

            ArrayList<String> foundFiles = new ArrayList<String>(files.length);
            for (String filename : files) {
                // Only names with the joyn_log_ prefix are kept; other files in the directory are
                // ignored.
                if (filename.startsWith("joyn_log_")) {
                    filepath = dir + filename;
                    Log.logMessage("SubmitLogActivity: findMostRecentLogFile: before sort: filepath=", filepath);
                    foundFiles.add(filepath);
                }
            }
            Collections.sort(foundFiles);
            for (String filepath0 : foundFiles) {
                Log.logMessage("SubmitLogActivity: findMostRecentLogFile: sorted: filepath=", filepath0);
            }
            // After the ascending sort, the last entries are taken in reverse. For example,
            // joyn_log_1, joyn_log_2 and joyn_log_3 give [joyn_log_3, joyn_log_2].
            int size = foundFiles.size();
            String result[];
            if (size == 1) {
                result = new String[1];
                result[0] = foundFiles.get(size - 1);
            } else if (size > 1) {
                result = new String[2];
                result[0] = foundFiles.get(size - 1);
                result[1] = foundFiles.get(size - 2);
            } else {
                return new String[0];
            }
            return result;
        } catch (Exception e) {
            // Any failure, such as a null directory or a null listing, yields an empty array
            // instead of crashing onCreate.
            e.printStackTrace();
            return new String[0];
        }
    }

    private void loadUserPosition() {
        // Reads the stored position from the private "bug_report_prefs" file and defaults to 0
        // when nothing has been saved.
        SharedPreferences prefs = getSharedPreferences("bug_report_prefs", Activity.MODE_PRIVATE);
        userPosition = prefs.getInt("user_position", 0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled; clicks on other views are ignored.
        switch (v.getId()) {
        case R.id.submit_button: {
            sendReport();
            break;
        }
        }
    }

    private void sendReport() {

        // Set the report data
        report.summary = titleField.getText().toString();
        report.description = descriptionField.getText().toString();
        report.includeLogs = attachLogsCheckBox.isChecked();

        int severityPos = severitySpinner.getSelectedItemPosition();
        // For example, spinner position 2 gives SEVERITY_VALUES[2] = 30, which the report stores
        // as the string "30".
        int severity = SEVERITY_VALUES[severityPos];
        report.severity = String.valueOf(severity);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Sending report");
        // Cancelling the dialog does not stop the upload thread, so its result dialog still
        // appears later.
        progressDialog.setCancelable(true);
        progressDialog.show();
        // The upload runs on a new thread, and SubmitLogTask hands its result back to the UI
        // thread itself through runOnUiThread.
        Thread t = new Thread(new SubmitLogTask(this));
        t.start();
    }

    /**
     * Called by SubmitResultTask on the UI thread. Its OK button closes both the dialog and the
     * activity.
     */
    final void showSuccessDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Success");
        builder.setMessage("The report has been submitted successfully");
        builder.setPositiveButton("OK", new SubmitSuccessListener(this));
        builder.create().show();
    }

    /**
     * Called by SubmitResultTask on the UI thread. Its OK button only closes the dialog, so the
     * filled-in form stays for a retry.
     */
    final void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("Failed to submit report");
        builder.setPositiveButton("OK", new SubmitErrorListener(this));
        builder.create().show();

    }
}
