/*
 * Runs an Android screen that lets a user obtain, renew or return a license from a network license
 * server, and find that server by UDP broadcast. onCreate builds the form in code, fills host and
 * port from saved settings, and wires four buttons. Each click saves the settings and clears
 * StatusLog, then, once any needed host and port are present, starts a worker thread while a
 * spinner shows and the buttons are disabled. Workers build requests with LicenseManager, append
 * outcomes to StatusLog and post a coded Message to ResultHandler on the main looper, which hides
 * the spinner, updates the status text and shows a dialog or starts the next activity. Static
 * fields carry status text and dialog state across activity instances, and the static autoRun flag
 * chains locate, get-license and configuration download without user clicks.
 */
package com.ixlevik.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevik.layout.FlowLayout;
import com.ixlevik.licensing.core.LicenseManager;
import com.ixlevik.net.ServerConnection;
import com.ixlevik.util.OrientationLocker;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Enumeration;

/**
 * The activity instance owns its worker threads and handler: each inner class reaches the fields
 * and methods of the instance that created it.
 */
public class LicenseFromGSWServerActivity extends Activity {
    private Button getLicenseButton = null;
    private Button renewButton = null;
    private Button returnButton = null;
    private Button locateButton = null;
    private RelativeLayout rootLayout = null;
    private ProgressBar progressBar = null;
    private EditText hostField = null;
    private EditText portField = null;
    private TextView statusView;

    /**
     * Outcome of the last request, read when a recreated instance re-shows its dialog. retrieved
     * is set by a successful activation (code 1) and cleared by activation failure or a successful
     * release; released is set only by a successful release (code 3) and cleared by a successful
     * activation.
     */
    private static boolean retrieved;
    private static boolean released;
    /**
     * Starts true for the process; the first onCreate flips it to false and it stays false, so
     * every later instance restores statusText and any unanswered dialog from the static fields.
     */
    private static boolean fromParent = true;
    /**
     * Last text put in statusView; static so an instance created after a configuration change can
     * show it again.
     */
    private static String statusText = "";
    /**
     * True from when a result dialog is built until its button is pressed; if the activity is
     * recreated in between, onCreate shows the dialog again.
     */
    private static boolean dialogShowing;

    /**
     * When set before launch, onCreate clicks Locate itself, a found server triggers Get License,
     * and a successful activation opens the configuration download activity; discovery or
     * activation failure clears it.
     */
    public static boolean autoRun;

    /**
     * Disables all four, Locate included, so no second request can start while one runs;
     * updateButtons re-enables them afterwards.
     */
    private void disableButtons() {
        getLicenseButton.setEnabled(false);
        returnButton.setEnabled(false);
        renewButton.setEnabled(false);
        locateButton.setEnabled(false);
    }

    private void releaseLicense(String host, int port) {
        // The thread starts before showProgress, but its result is handled on the main looper,
        // which is busy running this method, so hideProgress cannot run before the progress bar
        // exists.
        new ReleaseThread(host, port).start();
        showProgress();
    }

    private void activateLicense(String host, int port, boolean renewal) {
        new ActivateThread(host, port, renewal).start();
        showProgress();
    }

    /**
     * The try only guards creating and starting the thread; failures inside its run are caught and
     * printed there.
     */
    private void discoverServer() {
        try {
            new DiscoveryThread().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgress();
    }

    private void showProgress() {
        // Locked here and unlocked in hideProgress when the worker's result message arrives.
        OrientationLocker.lockOrientation(this);
        // A new spinner is added on every call; the field keeps only the newest, which is the one
        // hideProgress hides, while earlier ones stay in the layout as GONE views.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        // Full width, 150 pixels tall and vertically centred; added last, it is drawn over the
        // form's other children.
        RelativeLayout.LayoutParams pbparms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 150);
        pbparms.addRule(RelativeLayout.CENTER_VERTICAL);
        rootLayout.addView(progressBar, pbparms);
        disableButtons();
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        // Buttons come back according to the LicenseIsFromServer preference, not to their state
        // before the request, so they reflect whatever that preference holds after the request.
        updateButtons();
        OrientationLocker.unlockOrientation(this);
    }

    private void showReleasedDialog() {
        dialogShowing = true;
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle("EC LADS notification")
                .setMessage("Your product license has been released from the Example Corp Licensing and Deployment Server.\n\nClick OK to continue")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cleared before leaving so no later instance shows this dialog again.
                        dialogShowing = false;
                        new LicenseManager();
                        Intent intent = new Intent();
                        String targetClass = LicenseManager.getDeviceKey();
                        intent.setClassName(getApplication(), targetClass);
                        // CLEAR_TASK with NEW_TASK finishes every activity in the current task,
                        // this one included, and starts the target as the root of a fresh task, so
                        // Back cannot return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Shown after a successful activation when autoRun is off; Continue launches the same target
     * class as the release dialog, with the same task-clearing flags.
     */
    private void showRetrievedDialog() {
        dialogShowing = true;
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle("EC LADS notification")
                .setMessage("Your product license has been retrieved from the Example Corp Licensing and Deployment Server.\n\nClick Continue to start your application.")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialogShowing = false;
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        String targetClass = LicenseManager.getDeviceKey();
                        intent.setClassName(getApplication(), targetClass);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Reads the private settings file that saveSettings writes; getString returns null for a
     * missing key.
     */
    private void loadSettings() {
        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        String ip = prefs.getString("ip", null);
        String port = prefs.getString("port", null);
        // A missing ip leaves the host field empty, since TextView treats null text as empty.
        hostField.setText(ip);
        // The port is only overwritten when a non-empty value was saved, so the default 12574 set
        // in onCreate survives an empty entry.
        if (port != null) {
            if (port.length() > 0) {
                portField.setText(port);
            }
        }
    }

    /**
     * Runs at the start of every button click, before any validation, so even an empty host or
     * port is stored.
     */
    private void saveSettings() {
        String ip = hostField.getText().toString();
        String port = portField.getText().toString();

        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ip", ip);
        editor.putString("port", port);
        // commit writes synchronously on the main thread, so the values are on disk before the
        // worker starts.
        editor.commit();

        // Tells Android's backup service that app data changed so it schedules a backup.
        BackupManager bmgr = new BackupManager(this);
        bmgr.dataChanged();
    }

    /**
     * Called after every result: Get License is offered only when no server-provided license is
     * recorded, Renew and Return only when one is, and Locate always.
     */
    private void updateButtons() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("licensing", Context.MODE_PRIVATE);
        boolean licenseIsFromServer = sp.getBoolean("LicenseIsFromServer", false);
        getLicenseButton.setEnabled(!licenseIsFromServer);
        returnButton.setEnabled(licenseIsFromServer);
        renewButton.setEnabled(licenseIsFromServer);
        locateButton.setEnabled(true);
    }

    /**
     * Builds every view in code with numeric ids so RelativeLayout rules can place each view
     * relative to earlier ones, then restores saved settings and state and wires the buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new RelativeLayout(this);
        super.setContentView(rootLayout);
        ViewStyler.applyBorderedLayout(rootLayout);

        // heading label
        TextView heading = new TextView(this);
        heading.setText(HtmlText.fromHtml("<u><b>Example Corp Licensing and Deployment Server</b></u><br><br>"));
        // The ids form the placement chain: heading 1, host label 2 below it, host field 3 beside
        // 2, port label 4 below 2, port field 5 beside 4, button row 13 below 5, status 11 below
        // 13.
        heading.setId(1);
        RelativeLayout.LayoutParams headingLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // set the margin
        headingLayoutParams.leftMargin = 20;
        headingLayoutParams.topMargin = 10;

        TextView ipLabel = new TextView(this);
        ipLabel.setText("Host:");
        ipLabel.setId(2);
        // Both labels are 160 pixels wide, so the host and port fields start at the same
        // horizontal position.
        RelativeLayout.LayoutParams ipLabelParams = new RelativeLayout.LayoutParams(
                160,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ipLabelParams.leftMargin = 20;
        ipLabelParams.addRule(RelativeLayout.BELOW, 1);

        hostField = new EditText(this);
        hostField.setHint("For example: 192.168.1.123");
        // Suggestions are off so the keyboard does not offer word completions for host names or
        // addresses.
        hostField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        hostField.setId(3);
        hostField.setSingleLine();
        // NO_EXTRACT_UI keeps editing in the field itself in landscape instead of a full-screen
        // edit box.
        hostField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        RelativeLayout.LayoutParams hostParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        hostParams.leftMargin = 20;
        hostParams.addRule(RelativeLayout.BELOW, 1);
        hostParams.addRule(RelativeLayout.RIGHT_OF, 2);
        // Baseline alignment keeps the field text level with the Host: label text.
        hostParams.addRule(RelativeLayout.ALIGN_BASELINE, 2);

        // port label
        TextView portLabel = new TextView(this);
        portLabel.setText("Port:");
        portLabel.setId(4);

        // layout properties
        RelativeLayout.LayoutParams portLabelParams = new RelativeLayout.LayoutParams(
                160,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // set the margin
        portLabelParams.leftMargin = 20;
        portLabelParams.topMargin = 20;
        portLabelParams.addRule(RelativeLayout.BELOW, 2);

        portField = new EditText(this);
        portField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Default port, shown until loadSettings finds a saved non-empty port or discovery
        // supplies one.
        portField.setText("12574");
        portField.setId(5);
        portField.setSingleLine();
        portField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        RelativeLayout.LayoutParams portParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        portParams.leftMargin = 20;
        portParams.topMargin = 20;
        portParams.addRule(RelativeLayout.BELOW, 3);
        portParams.addRule(RelativeLayout.RIGHT_OF, 4);
        portParams.addRule(RelativeLayout.ALIGN_BASELINE, 4);

        // License state is read once here to set the initial buttons and status text; later
        // refreshes go through updateButtons.
        LicenseManager lm = new LicenseManager();
        boolean licenseValid = lm.isLicenseValid(getApplicationContext());
        SharedPreferences sp = getApplicationContext().getSharedPreferences("licensing", Context.MODE_PRIVATE);
        boolean licenseIsFromServer = sp.getBoolean("LicenseIsFromServer", false);

        // Locate LADS button
        locateButton = new Button(this);
        locateButton.setText("Locate EC LADS");
        locateButton.setId(14);
        ViewStyler.styleButton(locateButton);

        LinearLayout.LayoutParams locateParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        locateParams.leftMargin = 20;

        //Button "Get License"
        getLicenseButton = new Button(this);
        getLicenseButton.setText("Get License");
        getLicenseButton.setId(10);
        ViewStyler.styleButton(getLicenseButton);
        LinearLayout.LayoutParams getLicenseParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        getLicenseParams.leftMargin = 10;
        getLicenseButton.setEnabled(!licenseIsFromServer);

        //Button "Renew License"
        renewButton = new Button(this);
        renewButton.setText("Renew License");
        renewButton.setId(12);
        ViewStyler.styleButton(renewButton);
        LinearLayout.LayoutParams renewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        renewParams.leftMargin = 10;
        renewParams.rightMargin = 20;

        renewButton.setEnabled(licenseIsFromServer);

        //Button "Return License"
        returnButton = new Button(this);
        returnButton.setText("Return License");
        returnButton.setId(12);
        ViewStyler.styleButton(returnButton);
        LinearLayout.LayoutParams returnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        returnParams.leftMargin = 10;
        returnParams.rightMargin = 20;

        returnButton.setEnabled(licenseIsFromServer);

        //layout that contains the buttons
        FlowLayout buttonLayout = new FlowLayout(this);
        buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        buttonLayout.addView(locateButton, locateParams);
        buttonLayout.addView(getLicenseButton, getLicenseParams);
        buttonLayout.addView(renewButton, renewParams);
        buttonLayout.addView(returnButton, returnParams);
        buttonLayout.setId(13);

        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.topMargin = 15;
        buttonLayoutParams.leftMargin = 20;
        buttonLayoutParams.addRule(RelativeLayout.BELOW, 5);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        //display activation info
        statusView = new TextView(this);
        statusView.setId(11);
        if (licenseIsFromServer) {
            // For example, a server license that isLicenseValid rejects shows "License already
            // obtained but is expired", and a valid one shows "License already obtained".
            statusText = "License already obtained" + (licenseValid ? "" : " but is expired");
        } else {
            statusText = "No server-provided license found";
        }
        statusView.setText(statusText);

        RelativeLayout.LayoutParams statLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        statLayoutParams.topMargin = 10;
        statLayoutParams.leftMargin = 20;
        statLayoutParams.addRule(RelativeLayout.BELOW, 13);
        statLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Scrolling lets a long StatusLog report from a failed request be read inside the view.
        statusView.setMovementMethod(new ScrollingMovementMethod());

        rootLayout.addView(heading, headingLayoutParams);
        rootLayout.addView(ipLabel, ipLabelParams);
        rootLayout.addView(hostField, hostParams);
        rootLayout.addView(portLabel, portLabelParams);
        rootLayout.addView(portField, portParams);
        rootLayout.addView(buttonLayout, buttonLayoutParams);
        rootLayout.addView(statusView, statLayoutParams);
        // Runs after the fields exist, so saved values replace the defaults.
        loadSettings();
        // On a recreated instance the static text replaces the one just computed, and an
        // unanswered dialog is shown again; retrieved and released decide which.
        if (!fromParent) {
            statusView.setText(statusText);
            if (dialogShowing) {
                if (retrieved) {
                    showRetrievedDialog();
                }
                if (released) {
                    showReleasedDialog();
                }
            }
        } else {
            fromParent = false;
        }

        // The three request buttons share the same steps: save settings, clear the log and status,
        // require a host and a port, then start the worker with the trimmed values.
        getLicenseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveSettings();
                StatusLog.clear();
                statusText = "";
                statusView.setText(statusText);

                String host = hostField.getText().toString();
                if (host.isEmpty()) {
                    statusText = "Please enter the IP address or host name first.";
                    statusView.setText(statusText);
                    return;
                }
                host = host.trim();
                String sport = portField.getText().toString();
                if (sport.isEmpty()) {
                    statusText = "Please enter the port.";
                    statusView.setText(statusText);
                    return;
                }
                sport = sport.trim();
                // renewal is false, so ActivateThread sends request code 1000; the Renew button
                // passes true for 1002.
                activateLicense(host, Integer.parseInt(sport), false);
            }
        });

        renewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveSettings();
                StatusLog.clear();
                statusText = "";
                statusView.setText(statusText);

                String host = hostField.getText().toString();
                if (host.isEmpty()) {
                    statusText = "Please enter the IP address or host name first.";
                    statusView.setText(statusText);
                    return;
                }
                host = host.trim();
                String sport = portField.getText().toString();
                if (sport.isEmpty()) {
                    statusText = "Please enter the port.";
                    statusView.setText(statusText);
                    return;
                }
                sport = sport.trim();
                activateLicense(host, Integer.parseInt(sport), true);
            }
        });

        // Return differs from Get License only in its wording and in starting a ReleaseThread.
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveSettings();
                StatusLog.clear();
                statusText = "";
                statusView.setText(statusText);

                String host = hostField.getText().toString();
                if (host.isEmpty()) {
                    statusText = "Please input the IP address or host name first.";
                    statusView.setText(statusText);
                    return;
                }
                host = host.trim();
                String sport = portField.getText().toString();
                if (sport.isEmpty()) {
                    statusText = "Please specify the port.";
                    statusView.setText(statusText);
                    return;
                }
                sport = sport.trim();
                releaseLicense(host, Integer.parseInt(sport));
            }
        });

        // Locate needs no host or port; a found server fills both fields when its reply arrives.
        locateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveSettings();
                StatusLog.clear();
                statusText = "";
                statusView.setText(statusText);

                discoverServer();
            }
        });

        if (autoRun) {
            // post queues the click on the main thread, so it runs after onCreate returns rather
            // than inside it.
            locateButton.post(new Runnable() {
                @Override
                public void run() {
                    locateButton.performClick();
                }
            });
        }
    }

    /**
     * Requests a new or renewed license on a background thread and reports through ResultHandler:
     * code 1 with the log on success, code 2 with a failure heading and the log otherwise.
     */
    class ActivateThread extends Thread {
        final String host;
        final int port;
        final boolean renewal;

        ActivateThread(String host, int port, boolean renewal) {
            this.host = host;
            this.port = port;
            this.renewal = renewal;
        }

        @Override
        public void run() {
            // Built with the main looper so handleMessage runs on the UI thread, where the views
            // may be touched.
            ResultHandler handler = new ResultHandler(Looper.getMainLooper());
            LicenseManager lm = new LicenseManager();
            long now = System.currentTimeMillis();
            // 1002 requests a renewal, 1000 a new license
            String serial = lm.buildSerial(getApplicationContext(),
                    now, Integer.toString(renewal ? 1002 : 1000));
            // A non-zero code from buildSerial stops the request before any connection; 108 gets
            // its own text and any other code is shown as a number.
            int rc = lm.getLastErrorCode();
            String message = "";
            if (rc != 0) {
                if (rc == 108) {
                    message += "Unable to encrypt Product ID";
                } else {
                    message += "Failed with status: " + rc;
                }
            } else {
                message += "OK\n";
            }
            boolean success = false;
            if (rc == 0) {
                // The request is the decrypted serial with the connection's session id and token
                // appended, each after a "~", then encrypted again; for decrypted text S the plain
                // request is S~<session id>~<token>.
                try {
                    // Connect to license server
                    ServerConnection connection = new ServerConnection(this.host, this.port);
                    // Decrypt serial
                    String s = lm.decryptSerial(serial);
                    // Append session id
                    s += "~" + connection.getSessionId();
                    // Append auth token
                    s += "~" + connection.getToken();
                    // Encrypt the registration request
                    s = lm.encryptSerial(s);
                    String result;
                    // Send registration request to the license server
                    if (connection.sendRequest(s)) {
                        // Read the server's reply
                        s = connection.receiveResponse();
                        // Close connection
                        connection.close();
                        // Check reply
                        if (!s.isEmpty()) {
                            //received the license file
                            //store license
                            boolean flag = lm.storeSerial(s, getApplicationContext(), true, now);
                            // The reply counts only if storeSerial accepts it and the stored
                            // license then passes isLicenseValid; failing either leaves success
                            // false.
                            if (flag) {
                                //check the license's validity
                                if (lm.isLicenseValid(getApplicationContext())) {
                                    //success
                                    success = true;
                                }
                            }
                            if (success) {
                                result = "Valid license received from server.";
                            } else {
                                // The error code is read after both calls, so it comes from
                                // whichever of storeSerial or isLicenseValid ran last.
                                rc = lm.getLastErrorCode();
                                String errMsg = "";
                                switch (rc) {
                                    case 100:
                                        errMsg += "Invalid serial number";
                                        break;
                                    case 101:
                                        errMsg += "This serial number is for a different app";
                                        break;
                                    case 102:
                                        errMsg += "This serial number is for a different device";
                                        break;
                                    case 103:
                                        errMsg += "This serial number is already expired";
                                        break;
                                    case 104:
                                        errMsg += "Past deadline of free updates";
                                        break;
                                    case 105:
                                        errMsg += "Invalid expiration date";
                                        break;
                                    case 106:
                                        errMsg += "Invalid deadline of free updates";
                                        break;
                                    case 107:
                                        errMsg += "Unable to decrypt serial number";
                                        break;
                                    case 109:
                                        errMsg += "Server refused to issue license";
                                        break;
                                    case 110:
                                        errMsg += "Invalid response from license server";
                                        break;
                                    default:
                                        errMsg += "Failed with status: " + rc;
                                        break;
                                }
                                result = "License not issued: " + errMsg;
                            }
                        } else {
                            result = "Error reading response from server";
                        }
                    } else {
                        result = "Error installing license: unable to contact license server at specified address";
                    }
                    // Each path inside the try ends by appending its one result line here; an
                    // exception skips it and appends its own message instead.
                    StatusLog.append(result);
                } catch (Exception e) {
                    // Update message
                    StatusLog.append("Error activating: " + e.getMessage());
                }
            } else {
                StatusLog.append("Activation error: " + message);
            }

            // The StatusLog text travels as obj; arg1 and arg2 are both 1 and the handler does not
            // read them for these codes.
            if (success) {
                handler.sendMessage(handler.obtainMessage(1, 1, 1, StatusLog.getText()));
            } else {
                handler.sendMessage(handler.obtainMessage(2, 1, 1,
                        "License installation failed, detailed information as follows:\n\n" + StatusLog.getText()));
            }
        }
    }

    /**
     * Returns the license with the same request framing as ActivateThread but request code 1001,
     * and posts code 3 on success and 4 on failure.
     */
    class ReleaseThread extends Thread {
        final String host;
        final int port;

        ReleaseThread(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void run() {
            ResultHandler handler = new ResultHandler(Looper.getMainLooper());
            LicenseManager lm = new LicenseManager();
            long now = System.currentTimeMillis();
            // 1001 requests the release of the license
            String serial = lm.buildSerial(getApplicationContext(),
                    now, Integer.toString(1001));
            int rc = lm.getLastErrorCode();
            String message = "";
            if (rc != 0) {
                if (rc == 108) {
                    message += "Unable to encrypt Product ID";
                } else {
                    message += "Failed with status: " + rc;
                }
            } else {
                message += "OK\n";
            }
            boolean success = false;
            if (rc == 0) {
                try {
                    // Connect to license server
                    ServerConnection connection = new ServerConnection(this.host, this.port);
                    // Decrypt serial
                    String s = lm.decryptSerial(serial);
                    // Append session id
                    s += "~" + connection.getSessionId();
                    // Append auth token
                    s += "~" + connection.getToken();
                    // Encrypt the release request
                    s = lm.encryptSerial(s);
                    String result;
                    // Send release request to the license server
                    if (connection.sendRequest(s)) {
                        // Read the server's reply
                        s = connection.receiveResponse();
                        // Close connection
                        connection.close();
                        // Check reply
                        if (!s.isEmpty()) {
                            // Release license
                            success = lm.resetLicense(s, getApplicationContext());
                            // Success is exactly the boolean resetLicense returns for the server's
                            // reply; on failure its last error code picks the text below.
                            if (success) {
                                result = "License returned to server.";
                            } else {
                                rc = lm.getLastErrorCode();
                                String errMsg = "License not released: ";
                                switch (rc) {
                                    case 107:
                                        errMsg += "Unable to decrypt serial number";
                                        break;
                                    case 100:
                                        errMsg += "Invalid serial number";
                                        break;
                                    case 111:
                                        errMsg += "Operation failed because of a server side error";
                                        break;
                                    default:
                                        errMsg += "Failed with status: " + rc;
                                        break;
                                }
                                result = errMsg;
                            }
                        } else {
                            result = "Error reading response from server";
                        }
                    } else {
                        result = "Error installing license: unable to contact license server at specified address";
                    }
                    StatusLog.append(result);
                } catch (Exception e) {
                    // Update message
                    StatusLog.append("Error releasing: " + e.getMessage());
                }
            } else {
                StatusLog.append("License release error: " + message);
            }

            int what;
            String msg;
            if (success) {
                what = 3;
                msg = StatusLog.getText();
            } else {
                what = 4;
                msg = "License release failed, detailed information as follows:\n\n" + StatusLog.getText();
            }
            handler.sendMessage(handler.obtainMessage(what, 1, 1, msg));
        }
    }

    /*
     * Broadcasts a discovery request over UDP on every active network
     * interface and waits for a license server to reply with its port.
     */
    private class DiscoveryThread extends Thread {
        @Override
        public void run() {
            try {
                // Create socket
                DatagramSocket socket = new DatagramSocket();
                // Sending to a broadcast address needs this option enabled on the socket first.
                socket.setBroadcast(true);
                // Create instance of the license manager
                com.ixlevik.licensing.core.LicenseManager lm = new com.ixlevik.licensing.core.LicenseManager();
                // Build request packet, include line terminator
                String message = lm.encryptSerial("DISCOVER_GSWLICENSE_SERVER_REQUEST") + "\n";
                // getBytes uses the platform default charset; the reply is decoded the same way
                // below.
                byte[] packet = message.getBytes();

                DatagramPacket discover = null;
                SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
                try {
                    discover = new DatagramPacket(packet, packet.length,
                            InetAddress.getByName(prefs.getString("discovery_address", "255.255.255.255")), 10010);
                    socket.send(discover);
                    Log.d(getClass().getName(), "Request packet sent to: " + prefs.getString("discovery_address", "255.255.255.255") + " (DEFAULT)");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Broadcast the packet via all network interfaces
                Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
                // The preference check sits in the loop condition, so with a saved address the
                // interfaces are never walked.
                while (!prefs.contains("discovery_address") && interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
                    if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                        continue;    // Skip the loopback interface and interfaces that are down
                    }
                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                        // Addresses without a broadcast address, such as IPv6 ones, are skipped.
                        InetAddress broadcast = interfaceAddress.getBroadcast();
                        if (broadcast == null) {
                            continue;
                        }
                        try {
                            discover = new DatagramPacket(packet, packet.length, broadcast, 10010);
                            socket.send(discover);
                            Log.d(getClass().getName(), "Request packet sent to: " + broadcast.getHostAddress() + "; Interface: " + networkInterface.getDisplayName());
                        } catch (Exception e) {
                            // A failed send on one address is printed and the loop goes on to the
                            // next.
                            e.printStackTrace();
                        }
                    }
                }

                // Wait for a response
                Log.d(getClass().getName(), "Done looping over all network interfaces. Now waiting for a reply!");

                //Receive a packet
                byte[] recvBuf = new byte[2550];
                // The reply must fit in 2550 bytes; a longer datagram is cut to the buffer length.
                DatagramPacket receive = new DatagramPacket(recvBuf, recvBuf.length);
                try {
                    // Only the first reply within 10 seconds is read; a timeout posts code 6 and
                    // ends the thread.
                    socket.setSoTimeout(10000);
                    socket.receive(receive);
                } catch (SocketTimeoutException e) {
                    socket.close();
                    // send result to UI
                    ResultHandler handler = new ResultHandler(Looper.getMainLooper());
                    handler.sendMessage(handler.obtainMessage(6, 1, 1, "Example Corp Licensing and Deployment Server not found."));
                    return;
                }

                // We have a response
                Log.d(getClass().getName(), "Broadcast response from server: " + receive.getAddress().getHostAddress());

                // Check if the message is correct
                String s = new String(receive.getData());
                // new String over the whole buffer keeps the zero bytes after the reply; trim
                // drops them, since it removes characters up to U+0020, before decryption.
                s = lm.decryptSerial(s.trim());
                if (lm.getLastErrorCode() == 0) {
                    // The "|" is escaped because split takes a regular expression.
                    String[] parts = s.split("\\|");
                    // A valid reply decrypts to the OK token and a port, for example
                    // DISCOVER_GSWLICENSE_SERVER_REQUEST_OK|12574 gives parts[1] "12574", sent as
                    // arg1 with the sender's address as obj.
                    if ((parts.length == 2) && parts[0].equals("DISCOVER_GSWLICENSE_SERVER_REQUEST_OK")) {
                        // send result to UI
                        ResultHandler handler = new ResultHandler(Looper.getMainLooper());
                        handler.sendMessage(handler.obtainMessage(5,
                                Integer.parseInt(parts[1]), 1,
                                receive.getAddress().getHostAddress()));
                    }
                }

                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main looper and turns worker codes into UI changes: 1 and 2 for activation, 3
     * and 4 for release, 5 and 6 for discovery.
     */
    public class ResultHandler extends Handler {
        public ResultHandler(Looper looper) {
            super(looper);
        }

        /**
         * Every message, any code, first hides the newest spinner, unlocks the orientation and
         * re-enables buttons from the stored preference.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgress();
            switch (msg.what) {
                case 1:
                    retrieved = true;
                    released = false;
                    // Without autoRun the user confirms through the dialog; with it the chain
                    // moves on to the configuration download.
                    if (!autoRun) {
                        showRetrievedDialog();
                    } else {
                        autoRun = false;
                        // The static flag is set before that activity starts, so it is already in
                        // place when the activity reads it.
                        DownloadConfigFromGSWServerActivity.exitAfterDownload = true;
                        //start the configuration download activity
                        Intent intent = new Intent();
                        String targetClass = "com.ixlevik.licensing.DownloadConfigFromGSWServerActivity";
                        intent.setClassName(getApplication(), targetClass);
                        startActivity(intent);
                        // finish removes this screen, so Back from the download screen does not
                        // return here.
                        finish();
                    }
                    return;
                // Activation failure ends any autoRun chain and shows the full log under its
                // heading.
                case 2:
                    if (autoRun) {
                        autoRun = false;
                    }
                    retrieved = false;
                    statusText = (String) msg.obj;
                    statusView.setText(statusText);
                    return;
                // A successful release always shows the released dialog, whatever autoRun holds.
                case 3:
                    retrieved = false;
                    released = true;
                    showReleasedDialog();
                    return;
                // Release failure leaves autoRun and both outcome flags as they are.
                case 4:
                    statusText = (String) msg.obj;
                    statusView.setText(statusText);
                    return;
                // The server's address and port fill the fields; in autoRun mode Get License is
                // clicked next, and that click saves them as settings.
                case 5:
                    hostField.setText((String) msg.obj);
                    portField.setText(Integer.toString(msg.arg1));
                    if (autoRun) {
                        getLicenseButton.post(new Runnable() {
                            @Override
                            public void run() {
                                getLicenseButton.performClick();
                            }
                        });
                    }
                    break;
                // Server not found ends autoRun and shows the message in the status view.
                case 6:
                    if (autoRun) {
                        autoRun = false;
                    }
                    statusText = (String) msg.obj;
                    statusView.setText(statusText);
                    break;
                default:
                    // nothing
                    break;
            }
        }
    }
}
