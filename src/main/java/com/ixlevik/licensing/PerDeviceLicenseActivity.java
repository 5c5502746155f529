/*
 * Provides a per-device licensing screen: the user creates a product ID, sends it off, and applies
 * the returned serial either from a file or by pasting it. Create Product ID first checks
 * write-storage permission, then asks LicenseManager to build the ID, shows it and writes it to
 * request.c2g on external storage. A serial from the file browser (request code 1) or from the
 * text field goes through applySerial, which stores and validates it. On error code 0, applySerial
 * shows a dialog that launches the activity named by LicenseManager.getDeviceKey(). Status text,
 * product ID and the dialog flags are static, so they outlive the activity instance and onCreate
 * can replay them after recreation.
 */
package com.ixlevik.licensing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixlevik.licensing.core.LicenseManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

public class PerDeviceLicenseActivity extends Activity {
    /**
     * Text of the current result dialog; static so a recreated activity can show it again, and
     * cleared when the user closes that dialog.
     */
    private static String statusMessage = "";
    private static String productId = "";
    /**
     * True while the serial-set dialog is up and not yet answered; onCreate shows that dialog
     * again when the activity is recreated.
     */
    private static boolean serialSetPending = false;
    /**
     * Picks the dialog title, Info when true and Alert otherwise; saveToSdCard sets it on a
     * successful write and applySerial sets it from the error code at its end.
     */
    private static boolean lastSucceeded = false;
    /**
     * Starts true so the first onCreate in the process clears statusMessage instead of showing it;
     * later onCreate calls, with this false, take the replay path.
     */
    private static boolean fromParent = true;
    private Button createProductIdButton = null;
    private TextView productIdView;

    /**
     * Returns the external storage root path, or null when the state is not MEDIA_MOUNTED or the
     * query throws; callers treat null as no writable card.
     */
    private String getSdCardPath() {
        String sdCardPath = null;
        try {
            // Make sure SDcard is ready
            String storageStatus = Environment.getExternalStorageState();
            if (storageStatus.equals(Environment.MEDIA_MOUNTED))
                sdCardPath = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdCardPath;
    }

    /**
     * Writes data to filename at the storage root and returns a status line to append to a dialog
     * message, e.g. "Successfully saved request.c2g to SDCard!". Only the success path touches
     * lastSucceeded, so callers must reset it to false beforehand.
     */
    private String saveToSdCard(String filename, String data) {
        String saveMsg = "";
        String path = getSdCardPath();
        String storeAs;
        if (path != null) {
            storeAs = path + "/" + filename;
            try {
                FileWriter out = new FileWriter(storeAs);
                out.write(data);
                out.flush();
                out.close();
                saveMsg += "Successfully saved " + filename + " to SDCard!\n";
                lastSucceeded = true;
            } catch (IOException ioe) {
                saveMsg += "Failed to write " + filename + " to SDCard!\n";
                saveMsg += "Description of error:" + "\n";
                saveMsg += ioe.getMessage() + "\n";
            }
        } else {
            saveMsg += "Unable to find writable SDCard!\n";
        }
        return saveMsg;
    }

    /**
     * When sourceType is true, source is a file path read by readSerialFile; when false, source is
     * the serial text itself. The result is shown either as the serial-set dialog or as an error
     * dialog.
     */
    private void applySerial(String source, boolean sourceType) {
        int errorCode;
        String serial;

        statusMessage = "";
        serial = sourceType ? readSerialFile(source) : source;
        // Null comes only from a null path, a missing file or a read failure; an empty file yields
        // an empty string and still goes to LicenseManager.
        if (serial == null) {
            statusMessage += "Unable to read serial.g2c from SD Card";
            errorCode = -1;
        } else {
            statusMessage += "Apply Serial Number: ";
            LicenseManager lm = new LicenseManager();

            // Both storing and validation must succeed for OK; the failure branch maps
            // LicenseManager's last error code to a message, with any unlisted code shown as
            // "Failed with status: N".
            if (lm.storeSerial(serial, getApplicationContext(), false, 0L)  && lm.isLicenseValid(getApplicationContext()))
            {
                errorCode = lm.getLastErrorCode();
                statusMessage += "OK";
            } else {
                errorCode = lm.getLastErrorCode();
                switch (errorCode) {
                    case 100:
                        statusMessage += "Invalid serial number";
                        break;
                    case 101:
                        statusMessage += "This serial number is for a different app";
                        break;
                    case 102:
                        statusMessage += "This serial number is for a different device";
                        break;
                    case 103:
                        statusMessage += "This serial number is already expired";
                        break;
                    case 104:
                        statusMessage += "Past deadline of free updates";
                        break;
                    case 105:
                        statusMessage += "Invalid expiration date";
                        break;
                    case 106:
                        statusMessage += "Invalid deadline of free updates";
                        break;
                    case 107:
                        statusMessage += "Unable to decrypt serial number";
                        break;
                    default:
                        statusMessage += "Failed with status: " + errorCode;
                        break;
                }
            }

        }
        statusMessage += "\n";
        // The outcome is decided by errorCode, not by the boolean result above: zero clears the
        // message and moves on to the serial-set dialog, and any other value shows the accumulated
        // message.
        if (errorCode == 0) {
            statusMessage = "";
            showSerialSetDialog();
        } else {
            // Closing this dialog clears statusMessage, so a later onCreate has nothing to replay.
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(lastSucceeded ? "Info" : "Alert");
            dialog.setMessage(statusMessage);
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            statusMessage = "";
                            dialog.dismiss();
                        }
                    }
            );
            dialog.show();
        }
        // Set last, so the title chosen above reflects the value held before this call.
        lastSucceeded = (errorCode == 0);
    }

    /**
     * Reads the whole file and joins its lines with no separator, so a serial split as "AB" and
     * "CD" on two lines becomes "ABCD". Returns null for a null or missing path, and also when
     * reading throws, since serial is only assigned after the loop finishes.
     */
    private String readSerialFile(String path) {
        String serial = null;
        if ((path == null) || (!new File(path).exists()))
            return serial;

        try {
            FileInputStream fis = new FileInputStream(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder("");
            String inLine;
            while ((inLine = reader.readLine()) != null)
                sb.append(inLine);
            reader.close();
            serial = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }

    /**
     * Builds a product ID from the current time via LicenseManager. On error code 0 the ID is
     * shown, kept in the static productId and saved as request.c2g; code 108 gets its own message.
     */
    private void createProductId() {
        int errorCode;
        statusMessage = "Create Product ID: ";
        LicenseManager lm = new LicenseManager();
        String id = lm.buildSerial(getApplicationContext(), System.currentTimeMillis(), null);
        errorCode = lm.getLastErrorCode();

        switch (errorCode) {
            case 0:
                productIdView.setText(id);
                productId = id;
                statusMessage += "OK\n";
                break;
            case 108:
                statusMessage += "Unable to encrypt Product ID";
                break;
            default:
                statusMessage += "Failed with status: " + errorCode;
                break;
        }

        // Reset before the save so the dialog title is Info only when saveToSdCard actually wrote
        // the file; a build failure leaves it Alert.
        lastSucceeded = false;
        if (errorCode == 0) {
            statusMessage += saveToSdCard("request.c2g", id);
        }
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(lastSucceeded ? "Info" : "Alert");
        dialog.setMessage(statusMessage);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        statusMessage = "";
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    /**
     * Sets serialSetPending before showing, so that if the activity is recreated while this dialog
     * is up, onCreate shows it again.
     */
    private void showSerialSetDialog() {
        serialSetPending = true;
        new AlertDialog.Builder(this).setTitle("Serial Number set")
                .setMessage("Your Serial Number has been set successfully.\n\nClick Continue to launch your application.")
                .setCancelable(false)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        serialSetPending = false;
                        Intent intent = new Intent();
                        // NEW_TASK with CLEAR_TASK clears the existing task, so this licensing
                        // screen is not left on the back stack behind the launched activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The class to launch is whatever name LicenseManager.getDeviceKey()
                        // returns, resolved against this application.
                        intent.setClassName(getApplication(),
                                LicenseManager.getDeviceKey());
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only request code 1, issued by the file-browse button, is handled, with the chosen file
        // path expected in the "path" extra; results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String filename = data.getStringExtra("path");
                    applySerial(filename, true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code as a RelativeLayout inside a ScrollView. Views are stacked
        // by BELOW rules that refer to the numeric ids 1 to 8 set below, so each id must stay
        // unique and match the rule that names it.
        RelativeLayout layout = new RelativeLayout(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        scrollView.addView(layout);
        scrollView.setLayoutParams(svParams);
        super.setContentView(scrollView);
        ViewStyler.applyBorderedLayout(scrollView);

        TextView textView1 = new TextView(this);
        textView1.setId(1);
        // Instructions are rendered from HTML, and LinkMovementMethod below makes the mail link
        // clickable.
        textView1.setText(HtmlText.fromHtml("<u><b>Serial Number</b></u><br><br>"));
        textView1.append(HtmlText.fromHtml("Click Create Product ID. Browse to saved location and recover <b>request.c2g</b>, or cut and paste product ID "));
        textView1.append(HtmlText.fromHtml("displayed below. E-mail <b>request.c2g</b> or copied <b>Product ID</b> number to <a href = \"mailto: support@vendor.example\">support@vendor.example</a>. "));
        textView1.append(HtmlText.fromHtml("If submitting <b>request.c2g</b>, when <b>serial.g2c</b> is returned by Example Vendor, save to device storage; "));
        textView1.append(HtmlText.fromHtml("click “Apply Serial Number From File”, browse to saved location of <b>serial.g2c</b>. Click <b>serial.g2c</b> to apply. "));
        textView1.append(HtmlText.fromHtml("If submitting copied <b>Product ID</b>, when <b>serial number</b> is returned by Example Vendor, copy and paste "));
        textView1.append("into <Paste serial number here> field. Click Apply.");
        textView1.setMovementMethod(LinkMovementMethod.getInstance());
        RelativeLayout.LayoutParams tvParams1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        tvParams1.leftMargin = 20;
        tvParams1.topMargin = 10;
        tvParams1.rightMargin = 20;

        createProductIdButton = new Button(this);
        createProductIdButton.setId(2);
        createProductIdButton.setText("Create Product ID");
        ViewStyler.styleButton(createProductIdButton);
        RelativeLayout.LayoutParams createBtnParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        createBtnParams.topMargin = 16;
        createBtnParams.leftMargin = 20;
        createBtnParams.rightMargin = 20;
        createBtnParams.addRule(RelativeLayout.BELOW, 1);

        Button openButton = new Button(this);
        openButton.setText("Apply Serial Number From File...");
        openButton.setId(3);
        ViewStyler.styleButton(openButton);
        RelativeLayout.LayoutParams openBtnParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        openBtnParams.topMargin = 5;
        openBtnParams.leftMargin = 20;
        openBtnParams.addRule(RelativeLayout.BELOW, 2);

        TextView tvResponse = new TextView(this);
        tvResponse.setId(4);
        tvResponse.setMovementMethod(new ScrollingMovementMethod());
        tvResponse.setText("This is your Product ID:");
        RelativeLayout.LayoutParams tvRespParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        tvRespParams.topMargin = 20;
        tvRespParams.leftMargin = 20;
        tvRespParams.rightMargin = 20;
        tvRespParams.addRule(RelativeLayout.BELOW, 3);

        // This TextView displays the product ID
        productIdView = new TextView(this);
        productIdView.setId(5);

        // Configure the display of product ID
        productIdView.setMovementMethod(new ScrollingMovementMethod());
        // Selectable and long-clickable so the user can copy the product ID in order to send it.
        productIdView.setSelectAllOnFocus(true);
        productIdView.setTextIsSelectable(true);
        productIdView.setLongClickable(true);
        productIdView.setFocusable(true);
        GradientDrawable viewBorder = new GradientDrawable();
        viewBorder.setShape(GradientDrawable.RECTANGLE);
        viewBorder.setStroke(1, Color.BLACK);
        ViewStyler.setBackgroundCompat(productIdView, viewBorder);

        RelativeLayout.LayoutParams productIdParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        productIdParams.topMargin = 20;
        productIdParams.leftMargin = 20;
        productIdParams.rightMargin = 20;
        productIdParams.bottomMargin = 20;
        productIdParams.addRule(RelativeLayout.BELOW, 4);

        TextView serialNumberLabel = new TextView(this);
        serialNumberLabel.setText("Paste Serial Number Here:");
        serialNumberLabel.setId(6);
        RelativeLayout.LayoutParams snlParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        snlParams.leftMargin = 20;
        snlParams.addRule(RelativeLayout.BELOW, 5);

        EditText serialNumberEditText = new EditText(this);
        serialNumberEditText.setHint("<Paste serial number here>");
        serialNumberEditText.setId(7);
        serialNumberEditText.setSingleLine(false);
        RelativeLayout.LayoutParams sneParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        sneParams.leftMargin = 20;
        sneParams.rightMargin = 20;
        sneParams.addRule(RelativeLayout.BELOW, 6);

        Button applyButton = new Button(this);
        applyButton.setText("Apply");
        applyButton.setId(8);
        ViewStyler.styleButton(applyButton);
        RelativeLayout.LayoutParams applyBtnParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        applyBtnParams.topMargin = 20;
        applyBtnParams.leftMargin = 20;
        applyBtnParams.rightMargin = 20;
        applyBtnParams.bottomMargin = 20;
        applyBtnParams.addRule(RelativeLayout.BELOW, 7);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing; text of only whitespace passes this check and
                // reaches applySerial as an empty string after trim.
                String serialNumber = serialNumberEditText.getText().toString();
                if (!serialNumber.isEmpty()) {
                    serialNumber = serialNumber.trim();
                    applySerial(serialNumber, false);
                }
            }
        });

        layout.addView(textView1, tvParams1);
        layout.addView(createProductIdButton, createBtnParams);
        layout.addView(openButton, openBtnParams);
        layout.addView(tvResponse, tvRespParams);
        layout.addView(productIdView, productIdParams);
        layout.addView(serialNumberLabel, snlParams);
        layout.addView(serialNumberEditText, sneParams);
        layout.addView(applyButton, applyBtnParams);

        // The placeholder is stored back into the static productId, so it stays shown across
        // recreations until a real ID is created.
        if (productId.isEmpty()) {
            productId = "<Press CREATE PRODUCT ID to generate>";
        }
        productIdView.setText(productId);

        // If starting new instance, just reset the fromParent flag and status message
        if (fromParent) {
            fromParent = false;
            statusMessage = "";
        } else {
            // On recreation, a message left open in the previous instance is shown again, followed
            // by the serial-set dialog if it was still pending.
            if (!statusMessage.isEmpty()) {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle(lastSucceeded ? "Info" : "Alert");
                dialog.setMessage(statusMessage);
                dialog.setCancelable(false);
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                statusMessage = "";
                                dialog.dismiss();
                            }
                        }
                );
                dialog.show();
            }
            if (serialSetPending) {
                showSerialSetDialog();
            }
        }

        createProductIdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without write permission the click only requests it with request code 1;
                // onRequestPermissionsResult clicks the button again once permission is granted,
                // and that click then reaches createProductId.
                if (ContextCompat.checkSelfPermission(PerDeviceLicenseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(PerDeviceLicenseActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    createProductId();
                }
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the file browser by class name with request code 1, which onActivityResult
                // maps to applySerial with a file path.
                Intent i = new Intent();
                i.setClassName(getApplication(), "com.ixlevik.licensing.FileBrowser");
                try {
                    // Sets the browser's public static mFromParent field to true by reflection
                    // before starting it; any exception here is caught and the browser is started
                    // anyway.
                    Class<?> cls = Class.forName("com.ixlevik.licensing.FileBrowser");
                    Field fld = cls.getField("mFromParent");
                    fld.setBoolean(null, true);
                } catch (Exception e) {
                }
                startActivityForResult(i, 1);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Checks the current permission state rather than grantResults. performClick
                // reruns the button handler, which now calls createProductId; a denial does
                // nothing further.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    createProductIdButton.performClick();
                }
                break;
            }
            default:
                // Request codes other than 1 are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
