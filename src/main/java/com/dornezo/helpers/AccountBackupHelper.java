package com.dornezo.helpers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dornezo.Player;
import com.dornezo.dialog.AccountBackupDialog;

/**
 * A guest account is backed up once an e-mail is set on it or it is joined to a social login;
 * until then the menu offers the backup dialog.
 */
public class AccountBackupHelper {

	private static AccountBackupHelper instance;

	public static AccountBackupHelper getInstance() {
		if (instance == null)
			instance = new AccountBackupHelper();
		return instance;
	}

	public boolean isBackupDone(Context context) {
		Player player = Player.getInstance();
		return !TextUtils.isEmpty(player.getEmail()) || player.getIsAccountSyncWithSocialLogin() == 1;
	}

	public static void showAccountBackupDialog(Context context) {
		Intent intent = new Intent(context, AccountBackupDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
