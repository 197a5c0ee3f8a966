/*
 * Runs a dialog-driven sharing flow. On construction it identifies the user from stored
 * credentials or a login dialog, then lists share targets: a promotion entry plus every activity
 * that accepts plain-text ACTION_SEND. Each network step starts an AsyncTask behind a progress
 * dialog, and the task dismisses that dialog when it finishes. onDismiss then matches the
 * dismissed dialog against the fields by identity, reads the task's results and picks the next
 * dialog. User credentials and the promotion flags are static, so they carry over to later
 * instances in the same process.
 */
package com.android.appebee.sdk.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.android.appebee.sdk.R;
import com.android.appebee.sdk.ad.AppebeeAd;
import com.android.appebee.sdk.utils.SharedDataManager;
import com.android.appebee.sdk.utils.SharedPreferencesManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppebeeShare implements DialogInterface.OnDismissListener {
	private Context _context;
	private String _appId;

	private GetSharingOptionsTask _shareOptTask;
	private Dialog _loadSharingOptionsProgress;
	private Dialog _shareDialog;
	private Dialog _loginProgress;

	private GetSharingContentTask _shareContentTask;
	private Dialog _loadShareContentProgress;
	private ShareOption _selectedShareOpt;
	private LoginTask _loginTask;

	private OcpTask _ocpTask;
	private Dialog _ocpProgress;
	private Dialog _ocpResultDialog;
	private Dialog _ocpStatusDialog;

	private Dialog _infoDialog;

	/**
	 * _ocpChecked becomes true only after an availability check that finished without an error, so
	 * a failed check is repeated the next time the promotion entry is chosen.
	 */
	private static boolean _ocpChecked = false;
	private static boolean _ocpAvail = false;
	private static String _userId = null;
	private static String _userCookie = null;
	private static String _userDeviceId = null;
	/**
	 * Set only after a successful login; from then on identifyUser stops rereading stored
	 * credentials.
	 */
	private static boolean _userHasLogin = false;

	/**
	 * The share list opens here only when a cookie is already known; otherwise identifyUser has
	 * opened the login dialog, and the list follows from onDismiss once the login progress dialog
	 * closes.
	 */
	public AppebeeShare(Context ctx, String gameId) {
		this._context = ctx;
		this._appId = gameId;
		if (this.identifyUser()) {
			this.showShareDialog();
		}
	}

	/**
	 * Central dispatcher for every dialog that registered this listener. Dialogs not matched
	 * explicitly, such as the info and promotion-status dialogs, fall to the last branch and
	 * reopen the share list.
	 */
	public void onDismiss(DialogInterface dialog) {
		if (dialog == _loadSharingOptionsProgress) {
			// A check that failed with an error gives _ocpAvail false, so the user sees the
			// "Unavailable" status rather than a retry.
			_ocpAvail = _shareOptTask.getResult();
			_ocpChecked = _shareOptTask.getError() == null;
			if (_ocpAvail) {
				this.shareToOcp();
			} else {
				this.showOcpStatus();
			}
		} else if (dialog == _ocpProgress) {
			this.showOcpResult();
		} else if (dialog == _ocpResultDialog) {
			// A failed share returns to the share list, where the user can retry.
			if (!_ocpTask.getResult()) {
				this.showShareDialog();
			}
		} else if (dialog == _loadShareContentProgress) {
			this.shareToApp();
		} else if (dialog == _loginProgress) {
			// The task's values are stored before _userHasLogin is set and the list is shown, so
			// later tasks use the new cookie and user id.
			if (_loginTask.getResult()) {
				this.loadUserInfoFromLoginTask();
				_userHasLogin = true;
				this.showShareDialog();
			} else {
				// An exception ends the flow with a toast. A plain false result from the server
				// (no exception) reopens the login dialog so the user can try again.
				if (_loginTask.getError() != null) {
					Toast.makeText(_context, _loginTask.getError().getMessage(), Toast.LENGTH_LONG).show();
				} else {
					this.showLoginDialog();
				}
			}
		} else {
			this.showShareDialog();
		}
	}
	
	/**
	 * Prefers the newer preferences store. Only when it holds no cookie does it read the older
	 * shared-data store, copying any values found there into the preferences store.
	 */
	private void loadUserInfo() {
		_userCookie = null;
		SharedDataManager sd = new SharedDataManager(_context);
		SharedPreferencesManager sdLocal = new SharedPreferencesManager(_context);
		if (_userCookie == null) {
			_userCookie = sdLocal.getCookie(null);
			_userId = sdLocal.getUserId(null);
			_userDeviceId = sdLocal.getDeviceId(AppebeeAd.getEditionId(), null);
			if (_userCookie == null) {
				_userCookie = sd.getCookie(null);
				_userId = sd.getUserId(null);
				_userDeviceId = sd.getDeviceId(AppebeeAd.getEditionId(), null);
				// Copies only if at least one of the three values was found, so an empty old store
				// writes nothing.
				if (!(_userCookie == null && _userId == null && _userDeviceId == null)) {
					// exported to new sharedpref
					sdLocal.putUserId(_userId);
					sdLocal.putCookie(_userCookie);
					sdLocal.putDeviceId(AppebeeAd.getEditionId(), _userDeviceId);
				}

			}
		}
	}

	/**
	 * Persists the values the login task returned, so the next loadUserInfo finds a cookie without
	 * a login.
	 */
	private void loadUserInfoFromLoginTask() {
		_userCookie = _loginTask.getCookie();
		_userId = _loginTask.getUserId();
		_userDeviceId = _loginTask.getDeviceId();
		SharedPreferencesManager sdLocal = new SharedPreferencesManager(_context);
		sdLocal.putUserId(_userId);
		sdLocal.putCookie(_userCookie);
		sdLocal.putDeviceId(AppebeeAd.getEditionId(), _userDeviceId);
	}

	private void showShareDialog() {
		// A new adapter is built on every call, so the list of installed share apps reflects the
		// current package state each time it opens.
		final ListAdapter adapter = this.getShareOptionAdapter();
		// This dialog has no dismiss listener, so closing it without a choice ends the flow.
		_shareDialog = new AlertDialog.Builder(_context).
				setTitle("Share via..").
				setNeutralButton("Info", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						AppebeeShare.this.showInfoDialog();
					}
				}).
				setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppebeeShare.this.processSelectedShareOption((ShareOption) adapter.getItem(which));
					}
				}).create(); 
		_shareDialog.show();
	}
	
	private void showInfoDialog() {
		_infoDialog = new AlertDialog.Builder(_context).
				setTitle("Info").
				setMessage("Share this app with your friends and earn money!\n\n" +
						"As a registered member of Promoly you can share apps you installed with your friends and earn money.").
				setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					}
				}).
				setNegativeButton("Learn more", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(CHttp.DOMAIN + "/share_sdk_info/share_sdk_info.php"));
						_context.startActivity(i);
					}
				}).
				create();
		// Either button dismisses the dialog, and onDismiss then returns the user to the share
		// list.
		_infoDialog.setOnDismissListener(this);
		_infoDialog.show();
	}

	private ListAdapter getShareOptionAdapter() {
		List<ShareOption> ret = new ArrayList<ShareOption>();
		this.getAppebeeShareOptions(ret);
		this.getAvailableShareApps(ret);
		return new ShareOptionAdapter(_context, ret);
	}

	/**
	 * Always adds exactly one promotion entry, whatever _ocpAvail holds, so it is the first item
	 * in the list.
	 */
	private void getAppebeeShareOptions(List<ShareOption> out) {
		// add OCP
		InputStream in = getClass().getClassLoader().getResourceAsStream("com/zagtech/appebee/sdk/share/appebee_icon.png");
		Drawable icon = new BitmapDrawable(
				_context.getResources(), BitmapFactory.decodeStream(in)); 
		try {
			in.close();
		} catch (Exception e) {
		}
		if (_ocpAvail) {
			out.add(new ShareOption(icon, ShareOption.Type.OCP));
		} else {
			// listed even when unavailable
			out.add(new ShareOption(icon, ShareOption.Type.OCP));
		}
	}

	/**
	 * Adds one entry per resolved activity, carrying its class and package names, which shareToApp
	 * later uses to target that activity directly.
	 */
	private void getAvailableShareApps(List<ShareOption> out) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		PackageManager pm = _context.getPackageManager();
		List<ResolveInfo> info = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo i : info) {
			out.add(new ShareOption(i.loadIcon(pm), i.loadLabel(pm).toString(),
					i.activityInfo.name, i.activityInfo.packageName));
		}
	}

	/**
	 * Types other than UserApp and OCP only show the option's name as a toast.
	 */
	private void processSelectedShareOption(ShareOption item) {
		if (item.getType() == ShareOption.Type.UserApp) {
			this.startShareToApp(item);
		} else if (item.getType() == ShareOption.Type.OCP) {
			this.beginOcpShare();
		} else {
			Toast.makeText(_context, item.getName(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the username and password form in code. Cancel, back and the negative button do
	 * nothing, and the dialog has no dismiss listener, so only the Login button continues the
	 * flow.
	 */
	private void showLoginDialog() {
		LinearLayout container = new LinearLayout(_context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.setPadding(10, 10, 10, 10);
		final EditText uname = new EditText(_context);
		uname.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		uname.setHint("Username");
		final EditText passw = new EditText(_context);
		passw.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		passw.setHint("Password");
		passw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		container.addView(uname);
		container.addView(passw);
		new AlertDialog.Builder(_context).
				setTitle("Promoly Login").
				setView(container).
				setPositiveButton("Login", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						AppebeeShare.this.login(uname.getText().toString(), 
								passw.getText().toString());
					}
				}).
				setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).
				setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
					}
				}).
				
				create().show();
	}

	/**
	 * The stored device id and cookie, possibly null, are passed along; the task returns
	 * replacements for both.
	 */
	private void login(String uname, String pass) {
		_loginProgress = this. 
				createAndShowProgressDialog("Login...");
		_loginTask = new LoginTask(_loginProgress, _context, uname, pass, _userDeviceId, _userCookie);
		_loginTask.execute();
	}

	/**
	 * Returns true only when a cookie is available right now; when false, the login dialog is
	 * already on screen.
	 */
	private boolean identifyUser() {
		if (!_userHasLogin) {
			this.loadUserInfo();
			if (_userCookie == null) {
				this.showLoginDialog();
			}
		}
		return _userCookie != null;
	}

	/**
	 * Three cases: not yet checked starts the server check; checked and available goes straight to
	 * confirmation; checked and unavailable shows the status dialog.
	 */
	private void beginOcpShare() {
		if (!_ocpChecked) {
			this.loadOcpStatus();
		} else if (_ocpAvail) {
			this.shareToOcp();
		} else {
			this.showOcpStatus();
		}
	}

	/**
	 * Uses a confirmation step. Cancel closes the dialog without a listener, ending the flow; OK
	 * starts the request behind a progress dialog, whose dismissal leads to showOcpResult.
	 */
	private void shareToOcp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setMessage(_context.getResources().getString(R.string.buzz_confirmation));
		builder.setPositiveButton(R.string.dialog_okay, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				_ocpProgress = AppebeeShare.this.createAndShowProgressDialog("One Click Promotion...");
				_ocpTask = new OcpTask(_ocpProgress, _userCookie, _userId, _appId);
				_ocpTask.execute();
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, null);
		builder.create().show();
	}

	private void showOcpResult() {
		String s; 
		if (_ocpTask.getResult()) {
			s = "Shared successfully.";
		} else {
			s = "Share failed.";
		} 
		// Closing this dialog leads back to onDismiss, which reopens the share list only after a
		// failure.
		_ocpResultDialog = new AlertDialog.Builder(_context).
			setTitle(s).
			setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// dismiss
				}
			}).
			create(); 
		_ocpResultDialog.setOnDismissListener(this);
		_ocpResultDialog.show();
	}

	private void loadOcpStatus() {

		// The progress dialog's dismissal by the task leads onDismiss to store the result and
		// continue.
		_loadSharingOptionsProgress = this.createAndShowProgressDialog("Checking One Click Promotion...");
		_shareOptTask = new GetSharingOptionsTask(_loadSharingOptionsProgress, _userCookie);
		_shareOptTask.execute();
	}

	private void showOcpStatus() {
		String s; 
		if (_ocpAvail) {
			s = "One Click Promotion Available.";
		} else {
			s = "One Click Promotion Unavailable.";
		} 
		_ocpStatusDialog = new AlertDialog.Builder(_context).
			setTitle(s).
			setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// dismiss
				}
			}).
			create(); 
		_ocpStatusDialog.setOnDismissListener(this);
		_ocpStatusDialog.show();
	}

	private void startShareToApp(ShareOption item) {
		// The option is kept in a field because it is needed again in shareToApp, after the
		// content task's progress dialog is dismissed.
		_selectedShareOpt = item;
		this.loadShareContent();
	}

	private void loadShareContent() {
		_loadShareContentProgress = this.createAndShowProgressDialog("Connecting...");
		// The cookie and app id are passed so the server can return promotion content for this
		// user and app.
		_shareContentTask = new GetSharingContentTask(_loadShareContentProgress, _userCookie, _appId);
		_shareContentTask.execute();
	}

	/**
	 * The text and url are null after a failed load; then nothing is shared and the failure is shown.
	 */
	private void shareToApp() {
		// Only the text is null-checked; the content task sets both to null together on failure,
		// and missing keys become "none" rather than null.
		String shareUrl = _shareContentTask.getUrl();
		String shareText = _shareContentTask.getText();
		if (shareText == null) {
			Toast.makeText(_context, "Share failed.", Toast.LENGTH_SHORT).show();
			return;
		}
		ShareOption item = _selectedShareOpt;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Text and URL are joined with " - "; for example, text "Try this" and URL "U" give "Try
		// this - U".
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText + " - " + shareUrl);
		// An explicit component sends the intent straight to the chosen app rather than through
		// the system chooser.
		intent.setClassName(item.getPackageName(), item.getPackageClassName());
		_context.startActivity(intent);
	}

	/**
	 * @return Showing dialog
	 */
	private Dialog createAndShowProgressDialog(String title) { 
		Dialog dlg = ProgressDialog.show(_context, null, title); 
		// Registering this listener is what links each task's dismiss call in onPostExecute to the
		// next step in onDismiss.
		dlg.setOnDismissListener(this);
		return dlg; 
	}
}
