/*
 * Static helpers for progress spinners and alert dialogs. Two separate spinner slots, pD and pD2,
 * each track the last spinner shown through their method: showing replaces the earlier one and
 * passing false dismisses it. The alert variants report a positive click to the caller only by
 * sending message 0 to the given Handler.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class MyDialog {
	/**
	 * Static, so a call from any screen can dismiss the spinner that an earlier call opened.
	 */
	private static ProgressDialog pD=null;
	private static ProgressDialog pD2=null;
	
	public static void SendingDialog(Context con, boolean disp) {
		if( disp ) {
			// Dismiss the old spinner first so a second show doesn't leave one stuck on screen.
			if(pD!=null) pD.dismiss();
			pD = new ProgressDialog(con);
		    pD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    pD.setMessage(con.getString(R.string._MSG_PLEASE_WAIT));
			// Back can't close it; only SendingDialog(con, false) removes it.
			pD.setCancelable(false);
		    pD.show();
		} else {
			if(pD!=null) pD.dismiss();
		}
    }
	/**
	 * Same flow as SendingDialog but with its own field and message, so both spinners can be open
	 * at once without affecting each other.
	 */
	public static void SendingDialog2(Context con, boolean disp) {
		if( disp ) {
			if(pD2!=null) pD2.dismiss();
			pD2 = new ProgressDialog(con);
		    pD2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    pD2.setMessage(con.getString(R.string._MSG_WAITPLEASE));
		    pD2.setCancelable(false);
		    pD2.show();
		} else {
			if(pD2!=null) pD2.dismiss();
		}
    }
	/**
	 * Shows a message with only OK and no callback; back also closes it.
	 */
	public static void ErrorDialog(Context con, String msg) {
		AlertDialog.Builder dlg;
		dlg = new AlertDialog.Builder(con);
		dlg.setTitle(con.getString(R.string._MSG_ERRORDIALOG_TITLE));
		dlg.setMessage(msg);
		dlg.setCancelable(true);
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * han must not be null. Only OK sends message 0; closing with back sends nothing.
	 */
	public static void ErrorDialog(Context con, String msg, Handler han) {
		AlertDialog.Builder dlg;
		dlg = new AlertDialog.Builder(con);
		dlg.setTitle(con.getString(R.string._MSG_ERRORDIALOG_TITLE));
		dlg.setMessage(msg);
		dlg.setCancelable(true);
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				han.sendEmptyMessage(0);
			}
		});
		dlg.show();
	}
	
	/**
	 * Only OK notifies han; CANCEL and back just close the dialog.
	 */
	public static void SendingDialogOKNG(Context con, String msg, Handler han) {
		AlertDialog.Builder dlg;
		dlg = new AlertDialog.Builder(con);
		dlg.setTitle(con.getString(R.string._MSG_ERRORDIALOG_TITLE));
		dlg.setMessage(msg);
		dlg.setCancelable(true);
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				han.sendEmptyMessage(0);
			}
		});
		dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dlg.show();
    }
	/**
	 * Works like SendingDialogOKNG but with a caller-chosen label on the positive button; only
	 * that button sends message 0.
	 */
	public static void SendingDialogOKNGcustmize(Context con, String msg, Handler han, String sBtnOk) {
		AlertDialog.Builder dlg;
		dlg = new AlertDialog.Builder(con);
		dlg.setTitle(con.getString(R.string._MSG_ERRORDIALOG_TITLE));
		dlg.setMessage(msg);
		dlg.setCancelable(true);
		dlg.setPositiveButton(sBtnOk, new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				han.sendEmptyMessage(0);
			}
		});
		dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dlg.show();
    }
	
}
