/*
 * Lets the user grant the bound device's access to another phone number. The screen loads the
 * bound device row from the local device table. The user types a number or picks one from
 * contacts, and a confirmation dialog starts a background thread that sends the grant through
 * Urlserver. The thread stores the server reply in isEkey and posts an empty message to han, which
 * shows the reply and closes both dialogs. onCreateView must run first, since it sets context, sp,
 * app, the views and url that every later path uses.
 */
package com.evrirex.xinridemo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.activity.EkeyRecordActivity;
import com.evrirex.xinridemo.server.Urlserver;
import com.evrirex.xinridemo.sql.DeviceDB;
import com.evrirex.xinridemo.sql.StudentDB;

public class EkeyFragment extends Fragment implements View.OnClickListener {
    Context context;
    Activity activity;
    private Dialog dialog;
    private Dialog wait_dialog;
    private Bundle mArguments;
    SharedPreferences sp;
    private SetApplication app;
    String[] device;
    Button but_other;
    private EditText edPhone;
    Urlserver url;
    String name;
    String phoneNumber;
    private TextView tv_look_ekey;
    private TextView device_name;

    /**
     * The wait dialog is built once and reused, so only the first call inflates the layout and
     * attaches the key listener.
     */
    public void showWaitDialog() {
        if (wait_dialog == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity()
                    .getApplicationContext());
            View layout = inflater.inflate(R.layout.wait_dialog, null);
            wait_dialog = new Dialog(getActivity(),
                    R.style.WarmRemindDialog);
            wait_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            wait_dialog.setContentView(layout);
            wait_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Back key aborts the pending request
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // The abort only happens while the dialog is on screen, and it uses the
                        // request held by the same Urlserver instance that the worker thread
                        // calls.
                        if (wait_dialog.isShowing()) {
                            url.request.abort();
                        }

                    }
                    // Returning false leaves the key to the dialog's default handling, so Back
                    // also dismisses the dialog.
                    return false;
                }
            });
            Window window = wait_dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is set to the display width so the dialog spans the screen.
            lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
            window.setAttributes(lp);
        }

        wait_dialog.show();
    }

    /**
     * Holds the server reply, which the worker thread writes and han reads; it starts empty.
     */
    String isEkey = "";

    Runnable run = new Runnable() {

        @Override
        public void run() {
            // device[0] and device[2] are the first and third columns of the device row read in
            // setmySpinner, while device[1] is the name shown to the user.
            isEkey = url.AddAuthorize(sp.getString("phone_number", ""),
                    edPhone.getText().toString(), device[0], device[2], context);
            // The message is posted before the author list is fetched, so the toast and the dialog
            // closing can happen while getAuthorList is still running; app.AuthorList is replaced
            // afterwards.
            han.sendMessage(new Message());
            app.AuthorList = Urlserver
                    .getAuthorList(sp.getString("phone_number", ""), context);
        }
    };
    Handler han = new Handler() {
        // Runs on the thread that constructed the fragment and expects both dialog and wait_dialog
        // to be set, which is the case when the grant started from the commit button.
        public void handleMessage(android.os.Message msg) {
            Toast.makeText(context, isEkey, 1000).show();
            dialog.cancel();
            wait_dialog.cancel();
        }

        ;
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        activity = getActivity();
        app = (SetApplication) activity.getApplication();
        sp = context.getSharedPreferences("share_xinri",
                Context.MODE_PRIVATE);
        View layout = inflater.inflate(R.layout.fragment_ekey, null);
        but_other = (Button) layout.findViewById(R.id.but_other);
        but_other.setOnClickListener(this);
        tv_look_ekey = (TextView) layout.findViewById(R.id.tv_look_ekey);
        device_name = (TextView) layout.findViewById(R.id.device_name);
        // With a non-empty author preference, the name comes from column 10 of the student rows
        // for this phone, and the loop keeps the last row's value. The setmySpinner call below may
        // then overwrite it.
        if (!sp.getString("author", "").equals("")) {
            Cursor c = StudentDB.queryStudent(context,
                    sp.getString("phone_number", ""));
            while (c.moveToNext()) {
                device_name.setText(c.getString(10));
            }
            c.close();
        }
        setmySpinner();
        //添加下划线
        tv_look_ekey.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_look_ekey.setOnClickListener(this);
        layout.findViewById(R.id.btn_set_ekey).setOnClickListener(this);
        edPhone = (EditText) layout.findViewById(R.id.edPhone);
        // url is created before the view is returned, so it exists before any click can reach run
        // or the wait dialog.
        url = new Urlserver();
        return layout;
    }

    /**
     * When bound, reads the first device row matching app.DeviceAddress and the stored phone into
     * device. If there is no such row, getString throws, the exception is swallowed and device
     * keeps its old value (null on first load), which makes onClick refuse the grant.
     */
    public void setmySpinner() {
        if (app.isbinding) {
            Cursor cu_device = DeviceDB.queryStudentbyPhone(context,
                    app.DeviceAddress, sp.getString("phone_number", ""));
            cu_device.moveToNext();
            try {
                device = new String[]{cu_device.getString(0),
                        cu_device.getString(1), cu_device.getString(2)};
                device_name.setText(device[1]);
            } catch (Exception e) {
            }
            cu_device.close();
        } else {
            // When unbound, shows the prompt in red and leaves device untouched.
            device_name.setText("请选择绑定的设备");
            device_name.setTextColor(Color.RED);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_ekey:
                // A grant needs no existing authorization, a non-empty phone and a bound device whose
                // local row was read.
                // An already authorized account only sees the author_ed message.
                if (sp.getString("author", "").equals("")) {
                    if (!edPhone.getText().toString().equals("") && app.isbinding && device != null) {
                        showEkeyDialog();
                    } else if (edPhone.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "手机号码不能为空！", 1000)
                                .show();
                    } else {
                        // Reached when a phone number was typed but no device is bound or its row
                        // could not be read.
                        Toast.makeText(getActivity(), "授权失败", 1000).show();
                    }
                } else {
                    Dialog();
                }
                break;
            case R.id.tv_look_ekey:
                Intent it = new Intent(getActivity(),
                        EkeyRecordActivity.class);
                startActivity(it);
                break;
            case R.id.but_other:
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                // Request code 1 is the code onActivityResult matches in order to fill edPhone
                // from the picked contact.
                startActivityForResult(intent, 1);
                break;
        }

    }

    /**
     * Builds a new confirmation dialog on each call, naming device[1] and the typed number. Commit
     * starts run on a new thread and then shows the wait dialog, and this dialog stays open until
     * han cancels it.
     */
    public void showEkeyDialog() {
        View layout = getLayoutInflater(mArguments).inflate(
                R.layout.ekey_dialog, null);
        layout.findViewById(R.id.commit).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new Thread(run).start();
                        showWaitDialog();
                    }
                });
        TextView tv_warmRemind = (TextView) layout
                .findViewById(R.id.tv_warm_remind);
        tv_warmRemind.setText("您将把设备" + device[1] + "授权给"
                + edPhone.getText().toString() + "!");
        dialog = new Dialog(getActivity(),
                R.style.WarmRemindDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(lp);
        dialog.show();

    }

    /**
     * Used when an authorization already exists: a plain alert showing the author_ed text, with no
     * buttons set.
     */
    public void Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getResources().getText(R.string.author_ed));
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception is swallowed, including the one raised when the pick is cancelled and data
        // is null, so edPhone stays unchanged.
        if (requestCode == 1) {
            try {
                getContactInfo(data);
            } catch (Exception e) {
            }
        }

    }

    /**
     * For each row of the picked contact URI, reads its ID and name. When HAS_PHONE_NUMBER is "1",
     * queries the phone rows carrying that contact ID. phoneNumber keeps the last number found.
     */
    protected void getContactInfo(Intent intent) {

        Cursor cursor = activity.managedQuery(intent.getData(), null, null,
                null, null);
        while (cursor.moveToNext()) {

            // 取得联系人ID

            String idString = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.Contacts._ID));

            name = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            // 查看联系人有无电话号码， 如果没有返回0
            String hasPhone;
            if (cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                    .equalsIgnoreCase("1")) {
                hasPhone = "true";
            } else {
                hasPhone = "false";
            }
            // The flag is round-tripped through a string: "1" gives "true" and so true, and any
            // other value gives false.
            boolean hasPhoneNumber = Boolean.parseBoolean(hasPhone);

            String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                    + " = ?";
            if (hasPhoneNumber) {

                Cursor phones = activity.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, where, new String[]{idString}, null);

                while (phones.moveToNext()) {

                    // 获取查询的到联系人的电话
                    phoneNumber = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                // Spaces are stripped, so "123 456 7890" becomes "1234567890". If the phone query
                // returned no rows, phoneNumber still holds the value from an earlier row or pick.
                edPhone.setText(phoneNumber.replaceAll(" ", ""));
                phones.close();
            }

        }
    }
}
