/*
 * Lets the user manage a list of NTRIP caster stations kept in the caster table of DiffDb, and
 * pick which one is current. At start the rows are loaded into mList, which backs both the
 * SimpleAdapter and every later lookup through mListView. Add, edit and delete actions change
 * mList, refresh the adapter and write the same change through DiffDb. The current station is
 * saved as a user id under CURRENT_DIFF_ID in the shared preferences, while SelectDiffName holds
 * its display name for the header text and for name-based matching. Managed dialogs created in
 * onCreateDialog handle adding, editing and choosing the current station.
 */
package com.lanranex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NtripCasterActivity extends Activity{
    /**
     * Context used for strings, toasts and the database helper; it is set to this activity in
     * onCreate.
     */
    Context mContext;
    /**
     * Header text showing the current station's name, or the maptxt203 text when none is current.
     */
    TextView ParamTextView;
    DiffDb mDiffDb;
    ListView mListView;
    SimpleAdapter mAdapter;
    /**
     * One map per station row, holding every stored column as a string plus the "img" drawable id
     * and a "checked" Boolean. Positions here match adapter and list view positions.
     */
    List<Map<String, Object>> mList;
    /**
     * Only the name, URL and edit icon are bound by SimpleAdapter; getView wires the checkbox by
     * hand.
     */
    String[] mFrom;
    int[] mTo;
    SdPopupWindow mMenuPopupWindow;
    SdPopupWindow mEditPopupWindow;
    /**
     * Shared preferences where CURRENT_DIFF_ID is read and written; Alleditor is created from it
     * once in onCreate and committed after each change.
     */
    SharedPreferences Allprefs;
    SharedPreferences.Editor Alleditor;
    /**
     * Display name of the current station. Deletion and edit code find the current row by
     * comparing names with this value, so station names must stay unique, which isNameExist
     * enforces.
     */
    String SelectDiffName;
    /**
     * User id of the current station as read from preferences in InitAdapter; later selections
     * write to preferences and SelectDiffName but leave this field as it is.
     */
    String CurrentDiffId = null;
    /**
     * Preference key whose value is the TABLE_USR_ID of the current station, or null when none is
     * chosen.
     */
    public static final String CURRENT_DIFF_ID = "Current_Caster_Diff_Id";
    private static final int Add_DIALOG = 1;
    private static final int Edit_DIALOG = 2;
    private static final int Param_DIALOG = 3;
    /**
     * List position of the row being edited. The row popup sets it before Edit_DIALOG is shown,
     * and onCreateDialog and the confirm handler read it back.
     */
    int EditDiffItem = 0;
    /**
     * False until the station picker has been shown once. After that it is removed before each new
     * show, so onCreateDialog rebuilds it from the current list rather than reusing a cached
     * dialog.
     */
    boolean isParamShow = false;
    boolean isEditShow = false;
    /**
     * Station source for this screen. It is fixed to BDBL here, which keeps the add dialog's XbWh
     * prefill branches from running.
     */
    int Rtk_Src = RTKConst.RTK_BDBL;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdbldiff);
        mContext = this;
        // Both preference handles must exist before InitAdapter, which reads and may clear the
        // stored current id.
        Allprefs = new AppUtils(mContext).GetAllprefs();
        Alleditor = Allprefs.edit();
        // Order matters: the database must be open and the views looked up before InitAdapter
        // queries rows and fills ParamTextView.
        InitDb();
        InitLayout();
        InitAdapter();
    }
    private void InitDb()
    {
        mDiffDb = new DiffDb(mContext);
        mDiffDb.Open_Caster();
    }
    private void InitLayout()
    {
        TextView SelectTextView = (TextView) findViewById(R.id.SelectTextView);
        SelectTextView.setText("当前差分站");
        ParamTextView = (TextView)findViewById(R.id.ParamTextView);
        mListView = (ListView)findViewById(R.id.paramlist);
        // Keys in mFrom pair by index with the view ids in mTo, so TABLE_DIFF_NAME goes to title,
        // TABLE_URL to url and "img" to img.
        mFrom = new String[]{DiffDb.TABLE_DIFF_NAME, DiffDb.TABLE_URL, "img"};
        mTo = new int[]{R.id.title, R.id.url, R.id.img};
        mList = new ArrayList<Map<String,Object>>();
        mMenuPopupWindow = new SdPopupWindow(this, R.layout.bdbldiffmenupopup);
        mEditPopupWindow = new SdPopupWindow(this, R.layout.bdbldiffeditpopup);
        ImageButton ImBack = (ImageButton)findViewById(R.id.ImBack);
        ImageButton ImMenu = (ImageButton)findViewById(R.id.ImMenu);

        ImBack.setOnClickListener( new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        ImMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowPopMenu(v);
            }
        });
        LinearLayout ParamLinearLayout = (LinearLayout) findViewById(R.id.ParamLinearLayout);
        ParamLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The first show lets the activity create and cache the dialog. On later taps
                // removeDialog discards the cache so the choices and the checked row match the
                // list as it is now.
                if (!isParamShow) {
                    showDialog(Param_DIALOG);
                    isParamShow = true;
                } else {
                    removeDialog(Param_DIALOG);
                    showDialog(Param_DIALOG);
                }
            }
        });
        TextView TitleTextView = (TextView) findViewById(R.id.TitleTextView);
        TitleTextView.setText("差分站设置");
    }
    /**
     * Shows the top menu under the tapped button. The click handlers are attached again on each
     * show and replace the earlier ones on the same views.
     */
    private void ShowPopMenu(View target)
    {
        mMenuPopupWindow.showAsDropDown(target);
        TextView AddTextView = (TextView)mMenuPopupWindow.getView(R.id.AddTextView);
        TextView DelTextView = (TextView)mMenuPopupWindow.getView(R.id.DelTextView);
        AddTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                showDialog(Add_DIALOG);
                mMenuPopupWindow.dismiss();
            }
        });
        DelTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Every checked row is deleted inside one database transaction, so the DelDiff
                // calls are committed together once DelItem returns normally.
                mDiffDb.mSQLiteDatabase.beginTransaction();
                try{
                    DelItem();
                    mDiffDb.mSQLiteDatabase.setTransactionSuccessful();
                }finally{
                    mDiffDb.mSQLiteDatabase.endTransaction();
                }
                mMenuPopupWindow.dismiss();
            }
        });
    }
    private void InitAdapter()
    {
        // Restores the current station from preferences, then loads every caster row into mList
        // and builds the adapter.
        CurrentDiffId = Allprefs.getString(CURRENT_DIFF_ID, null);
        SelectDiffName = mContext.getString(R.string.maptxt203);
        // If the stored id has no row, the preference is cleared. If the row's name is null or
        // empty, the field is cleared as well and the maptxt203 text is shown.
        if (CurrentDiffId != null) {
            Cursor mCursor = mDiffDb.QueryIdData(CurrentDiffId, DiffDb.TABLE_NAME_Caster);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    SelectDiffName = mCursor.getString(mCursor.getColumnIndex(DiffDb.TABLE_DIFF_NAME));
                    if (isNull(SelectDiffName)) {
                        SelectDiffName = mContext.getString(R.string.maptxt203);
                        CurrentDiffId = null;
                        Alleditor.putString(CURRENT_DIFF_ID, null);
                        Alleditor.commit();
                    }
                } else {
                    Alleditor.putString(CURRENT_DIFF_ID, null);
                    Alleditor.commit();
                }
                mCursor.close();
            }
            // Runs only when an id was stored; otherwise the header keeps whatever text the layout
            // gives it.
            ParamTextView.setText(SelectDiffName);
        }
        Cursor mCursor = mDiffDb.FetchAllData(DiffDb.TABLE_NAME_Caster);
        // Each column is read by name and stored as a string, including TABLE_PORT. Every row
        // starts unchecked with the edit icon.
        if (null != mCursor && mCursor.moveToFirst()) {
            do {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put(DiffDb.TABLE_ACCESS, mCursor.getString(mCursor.getColumnIndex(DiffDb.TABLE_ACCESS)));
                map.put(DiffDb.TABLE_DIFF_NAME, mCursor.getString(mCursor.getColumnIndex(DiffDb.TABLE_DIFF_NAME)));
                map.put(DiffDb.TABLE_KEY, mCursor.getString(mCursor.getColumnIndex(DiffDb.TABLE_KEY)));
                map.put(DiffDb.TABLE_PORT, mCursor.getString(mCursor.getColumnIndex(DiffDb.TABLE_PORT)));
                map.put(DiffDb.TABLE_URL, mCursor.getString(mCursor.getColumnIndex(DiffDb.TABLE_URL)));
                map.put(DiffDb.TABLE_USR, mCursor.getString(mCursor.getColumnIndex(DiffDb.TABLE_USR)));
                map.put(DiffDb.TABLE_USR_ID, mCursor.getString(mCursor.getColumnIndex(DiffDb.TABLE_USR_ID)));
                map.put("img", R.drawable.edit);
                map.put("checked", false);
                mList.add(map);
            } while (mCursor.moveToNext()) ;
        }
        // The cursor is closed even when it held no rows.
        if (null != mCursor)
            mCursor.close();
        mAdapter = new SimpleAdapter(this, mList, R.layout.itemdiffset, mFrom, mTo)
        {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                // Views are reused, so the checkbox state has to be set again from the row's map
                // each time. Its listener writes taps back into the map, which is where DelItem
                // reads them.
                convertView = super.getView(position, convertView, parent);
                final HashMap itemMap = (HashMap)getItem(position);
                CheckBox cb = (CheckBox)convertView.findViewById(R.id.checked);
                cb.setChecked((Boolean)itemMap.get("checked"));
                cb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        itemMap.put("checked", ((CheckBox)view).isChecked());
                    }
                } );
                ImageView ivImg = (ImageView)convertView.findViewById(R.id.img);
                ivImg.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    public void onClick(View v) {
                        TextView EditDiffTextView = (TextView)mEditPopupWindow.getView(R.id.EditDiffTextView);
                        TextView SetCurrentDiffTextView = (TextView)mEditPopupWindow.getView(R.id.SetCurrentDiffTextView);
                        TextView DelDiffTextView = (TextView)mEditPopupWindow.getView(R.id.DelDiffTextView);
                        int[] location = new int[2] ;
                        v.getLocationOnScreen(location);
                        int screenWidth = getWindow().getDecorView().getWidth();
                        // Places the row popup near the tapped icon. Example: screen width 1080,
                        // icon at screen x 700 with getRight 800 gives xOffset 1080 − 200 − 700 =
                        // 180, measured from the right edge. Icon at screen y 300 with getBottom
                        // 100 gives yOffset 300 + 75 = 375.
                        int xOffset = screenWidth - (int)(v.getRight()/4.0) - location[0];
                        int yOffset = (int)(location[1] + v.getBottom()*0.75);
                        mEditPopupWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, xOffset, yOffset);
                        // The three popup actions act on the row whose position and map were
                        // captured when this view was bound.
                        EditDiffTextView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // EditDiffItem has to be set before showDialog, because
                                // onCreateDialog reads the row at this position to fill the
                                // fields. The cache is discarded on later uses so the fields show
                                // the newly chosen row.
                                EditDiffItem = position;
                                if (!isEditShow) {
                                    showDialog(Edit_DIALOG);
                                    isEditShow = true;
                                } else {
                                    removeDialog(Edit_DIALOG);
                                    showDialog(Edit_DIALOG);
                                }
                                mEditPopupWindow.dismiss();
                            }
                        });
                        SetCurrentDiffTextView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                String NewSelectDiffName = (String)itemMap.get(DiffDb.TABLE_DIFF_NAME);
                                String NewCurrentDiffId = (String)itemMap.get(DiffDb.TABLE_USR_ID);
                                // Marks this row as current by its user id; the stored row itself
                                // is not changed.
                                Alleditor.putString(CURRENT_DIFF_ID, NewCurrentDiffId);
                                Alleditor.commit();
                                ParamTextView.setText(NewSelectDiffName);
                                SelectDiffName = NewSelectDiffName;
                                mEditPopupWindow.dismiss();
                            }
                        });
                        DelDiffTextView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                mEditPopupWindow.dismiss();
                                String DelDiffId = (String)itemMap.get(DiffDb.TABLE_USR_ID);
                                mDiffDb.DelDiff(DelDiffId, DiffDb.TABLE_NAME_Caster);
                                // The current station is matched by name. If it is the one being
                                // deleted, the preference is cleared and the header goes back to
                                // the maptxt203 text.
                                if (itemMap.get(DiffDb.TABLE_DIFF_NAME).equals(SelectDiffName)) {
                                    Alleditor.putString(CURRENT_DIFF_ID, null);
                                    Alleditor.commit();
                                    SelectDiffName = mContext.getString(R.string.maptxt203);
                                    ParamTextView.setText(SelectDiffName);
                                }
                                // Removes the row at the position captured at bind time, then asks
                                // the adapter to redraw.
                                mList.remove(position);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } );
                return convertView;
            }
        };
        mListView.setAdapter(mAdapter);
        // Row taps do nothing; all row actions go through the checkbox and the edit icon.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            }
        });
    }
    /**
     * Deletes every checked row from the database and from mList, and clears the current station
     * if it was among them. A toast appears when nothing was checked. The caller provides the
     * surrounding transaction.
     */
    private void DelItem()
    {
        boolean ChooseNone = true;
        // Rows are read through mListView, which returns the same maps that mList holds, so the
        // "checked" flags set in getView are visible here.
        int Total = mListView.getCount();
        for (int i = 0; i < Total; i++) {
            HashMap item = (HashMap)mListView.getItemAtPosition(i);
            if ((Boolean)item.get("checked")) {
                ChooseNone = false;
                String DelDiffId = (String)item.get(DiffDb.TABLE_USR_ID);
                mDiffDb.DelDiff(DelDiffId, DiffDb.TABLE_NAME_Caster);
                if (item.get(DiffDb.TABLE_DIFF_NAME).equals(SelectDiffName)) {
                    Alleditor.putString(CURRENT_DIFF_ID, null);
                    Alleditor.commit();
                    SelectDiffName = mContext.getString(R.string.maptxt203);
                    ParamTextView.setText(SelectDiffName);
                }
                // Each removal shifts later rows down by one, which is why the scan starts again
                // from index 0.
                mList.remove(i);
                mAdapter.notifyDataSetChanged();
                // restart the scan, since the list shifted after removal
                Total = mListView.getCount();
                i = -1;
            }
        }
        if (ChooseNone) {
            Toast.makeText(mContext, "未选中条目", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes the database opened in InitDb; the helper is not used again after the activity is
        // destroyed.
        mDiffDb.Close();
    }
    @Override
    public Dialog onCreateDialog(int id) {
        // Builds the dialog for each id. showDialog caches the result, so anything filled in here
        // reflects the list only as it was when the dialog was created.
        LayoutInflater inflater = LayoutInflater.from(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog = null;
        switch (id) {
        case Add_DIALOG:
            View Addview = inflater.inflate(R.layout.addcasterdiffdialog, null);
            final EditText DiffNameEditText = (EditText) Addview.findViewById(R.id.DiffNameEditText);
            final EditText SvrEditText = (EditText) Addview.findViewById(R.id.SvrEditText);
            // For an XbWh source the server and access fields start prefilled from string
            // resources. This screen's source is BDBL, so they start empty.
            if (Rtk_Src == RTKConst.RTK_XBWH) {
            	SvrEditText.setText(R.string.xbwh2);
            }
            final EditText PortEditText = (EditText) Addview.findViewById(R.id.PortEditText);
            final EditText AccessEditText = (EditText) Addview.findViewById(R.id.AccessEditText);
            if (Rtk_Src == RTKConst.RTK_XBWH) {
            	AccessEditText.setText(R.string.xbwh3);
            }
            final EditText UsrEditText = (EditText) Addview.findViewById(R.id.UsrEditText);
            final EditText KeyEditText = (EditText) Addview.findViewById(R.id.KeyEditText);
            builder.setTitle(R.string.bdbl17)
            .setCancelable(false)
            .setView(Addview)
            .setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String TmpName = DiffNameEditText.getText().toString();
                    // The name, server, port, access and user fields must be non-empty; the key
                    // field may be left blank.
                    if (DiffNameEditText.getText().length() >= 1
                            && SvrEditText.getText().length() >= 1
                            && PortEditText.getText().length() >= 1
                            && AccessEditText.getText().length() >= 1
                            && UsrEditText.getText().length() >= 1) {
                        // Rejects a name that is already in the list or equals the maptxt203 text,
                        // so names stay usable as unique keys.
                        if (isNameExist(TmpName)) {
                            Toast.makeText(mContext, R.string.bdbl32, Toast.LENGTH_SHORT).show();
                        } else {
                            HashMap<String, Object> item = new HashMap<String, Object>();
                            item.put("img", R.drawable.edit);
                            item.put(DiffDb.TABLE_DIFF_NAME, TmpName);
                            item.put(DiffDb.TABLE_URL, SvrEditText.getText().toString());
                            item.put(DiffDb.TABLE_PORT, PortEditText.getText().toString());
                            item.put(DiffDb.TABLE_ACCESS, AccessEditText.getText().toString());
                            item.put(DiffDb.TABLE_USR, UsrEditText.getText().toString());
                            item.put(DiffDb.TABLE_KEY, KeyEditText.getText().toString());
                            // The new row gets a fresh user id from DiffDb and becomes the current
                            // station at once, in both preferences and the header, before it is
                            // written to the table.
                            String Id = mDiffDb.GenUsrId();
                            item.put(DiffDb.TABLE_USR_ID, Id);
                            item.put("checked", false);
                            mList.add(item);
                            mAdapter.notifyDataSetChanged();
                            Alleditor.putString(CURRENT_DIFF_ID, Id);
                            Alleditor.commit();
                            SelectDiffName = TmpName;
                            ParamTextView.setText(SelectDiffName);
                            mDiffDb.AddDiff(item, DiffDb.TABLE_NAME_Caster);
                        }
                    } else {
                        Toast.makeText(mContext, R.string.bdbl31, Toast.LENGTH_SHORT).show();
                    }
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener () {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog = builder.create();
            break;
        case Param_DIALOG:
            // Builds the choices as the maptxt203 entry followed by each station name in list
            // order, so choice k maps to list position k − 1. Example: with three stations and the
            // second one current, the choices are [maptxt203, A, B, C] and checkedItem is 2.
            int Total = mListView.getCount();
            String items[] = new String[Total+1];
            items[0] = mContext.getString(R.string.maptxt203);
            int checkedItem = 0;
            for (int i = 0; i < Total; i++) {
                HashMap item = (HashMap)mListView.getItemAtPosition(i);
                items[i+1] = (String)item.get(DiffDb.TABLE_DIFF_NAME);
                // Matching is by name; if SelectDiffName matches no station, checkedItem stays 0.
                if (SelectDiffName.equals(items[i+1])) {
                    checkedItem = i+1;
                }
            }
            builder.setTitle(R.string.bdbl33)
            .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is at least 1 for a station. Example: which = 2 reads list position 1
                    // and stores its user id. which = 0 stores null, so no station is current.
                    if (which > 0) {
                        HashMap item = (HashMap)mListView.getItemAtPosition(which-1);
                        String SelectUsrId = (String)item.get(DiffDb.TABLE_USR_ID);
                        Alleditor.putString(CURRENT_DIFF_ID, SelectUsrId);
                    }
                    if (which == 0) {
                        Alleditor.putString(CURRENT_DIFF_ID, null);
                    }
                    Alleditor.commit();
                    // items is captured from when the dialog was built, which is why the dialog is
                    // recreated before each show.
                    ParamTextView.setText(items[which]);
                    SelectDiffName = items[which];
                    dismissDialog(Param_DIALOG);
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener () {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog = builder.create();
            break;
        case Edit_DIALOG:
            View Editview = inflater.inflate(R.layout.addcasterdiffdialog, null);
            final EditText EditDiffNameEditText = (EditText) Editview.findViewById(R.id.DiffNameEditText);
            final EditText EditSvrEditText = (EditText) Editview.findViewById(R.id.SvrEditText);
            final EditText EditPortEditText = (EditText) Editview.findViewById(R.id.PortEditText);
            final EditText EditAccessEditText = (EditText) Editview.findViewById(R.id.AccessEditText);
            final EditText EditUsrEditText = (EditText) Editview.findViewById(R.id.UsrEditText);
            final EditText EditKeyEditText = (EditText) Editview.findViewById(R.id.KeyEditText);
            // Fills the fields from the row at EditDiffItem and keeps its original name for the
            // duplicate check and the current-station update.
            HashMap UsrInfo = (HashMap)mListView.getItemAtPosition(EditDiffItem);
            final String EditDiffName = (String)UsrInfo.get(DiffDb.TABLE_DIFF_NAME);
            EditDiffNameEditText.setText((String)UsrInfo.get(DiffDb.TABLE_DIFF_NAME));
            EditSvrEditText.setText((String)UsrInfo.get(DiffDb.TABLE_URL));
            EditPortEditText.setText((String)UsrInfo.get(DiffDb.TABLE_PORT));
            EditAccessEditText.setText((String)UsrInfo.get(DiffDb.TABLE_ACCESS));
            EditUsrEditText.setText((String)UsrInfo.get(DiffDb.TABLE_USR));
            EditKeyEditText.setText((String)UsrInfo.get(DiffDb.TABLE_KEY));
            builder.setTitle(R.string.bdbl19);
            builder.setView(Editview)
            .setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String TmpName = EditDiffNameEditText.getText().toString();
                    if (EditDiffNameEditText.getText().length() >= 1
                            && EditSvrEditText.getText().length() >= 1
                            && EditPortEditText.getText().length() >= 1
                            && EditAccessEditText.getText().length() >= 1
                            && EditUsrEditText.getText().length() >= 1) {
                        // Keeping the original name is allowed, but changing to another existing
                        // name or to the maptxt203 text is rejected.
                        if (isNameExist(TmpName) && !TmpName.equals(EditDiffName)) {
                            Toast.makeText(mContext, R.string.bdbl32, Toast.LENGTH_SHORT).show();
                        } else {
                            // This is the same map object that mList holds, so changing it in
                            // place and calling notifyDataSetChanged updates the row's display.
                            HashMap UsrInfo = (HashMap)mAdapter.getItem(EditDiffItem);
                            String OldId = (String)UsrInfo.get(DiffDb.TABLE_USR_ID);
                            // If the edited row was current, SelectDiffName follows the rename so
                            // later name matches still find it. The stored id does not change.
                            if (EditDiffName.equals(SelectDiffName)) {
                                SelectDiffName = TmpName;
                                ParamTextView.setText(SelectDiffName);
                            }
                            UsrInfo.put(DiffDb.TABLE_DIFF_NAME, TmpName);
                            UsrInfo.put(DiffDb.TABLE_URL, EditSvrEditText.getText().toString());
                            UsrInfo.put(DiffDb.TABLE_PORT, EditPortEditText.getText().toString());
                            UsrInfo.put(DiffDb.TABLE_ACCESS, EditAccessEditText.getText().toString());
                            UsrInfo.put(DiffDb.TABLE_USR, EditUsrEditText.getText().toString());
                            UsrInfo.put(DiffDb.TABLE_KEY, EditKeyEditText.getText().toString());
                            mAdapter.notifyDataSetChanged();
                            // The row is rewritten under its existing user id, so the
                            // CURRENT_DIFF_ID preference still points to it.
                            mDiffDb.UpdateDiff(UsrInfo, OldId, DiffDb.TABLE_NAME_Caster);
                        }
                    } else {
                        Toast.makeText(mContext, R.string.bdbl31, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog = builder.create();
            break;
        }
        return dialog;
    }
    /**
     * Returns true when Name matches any listed station name, or when it equals the maptxt203
     * text; in the second case it also shows the bdbl34 toast. The comparison is exact and
     * case-sensitive.
     */
    private boolean isNameExist(String Name)
    {
        int Total = mListView.getCount();
        for (int i = 0; i < Total; i++) {
            HashMap item = (HashMap)mListView.getItemAtPosition(i);
            String item_name = (String)item.get(DiffDb.TABLE_DIFF_NAME);
            if (item_name.equals(Name)) {
                return true;
            }
        }
        if (Name.equals(mContext.getString(R.string.maptxt203))) {
            Toast.makeText(mContext, R.string.bdbl34, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
    /**
     * True for null or empty strings; InitAdapter uses it to treat a row with a blank name as
     * missing.
     */
    boolean isNull(String str)
    {
        if(str == null || str.equals(""))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back ends the activity here; the event is still passed to the superclass afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
