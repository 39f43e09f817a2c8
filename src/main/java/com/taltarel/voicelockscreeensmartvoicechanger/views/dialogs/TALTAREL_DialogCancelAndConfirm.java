/*
 * Shows a one-button dialog whose meaning depends on the cancel-or-confirm preference. In confirm
 * mode the title and label change, and a press sets the shared confirm flag on the control
 * manager. Otherwise a press stops the manager's dialog timer and closes the dialog. The created
 * activity is kept in a static field so close can finish it from outside, and onPause resets the
 * public dialog flag and clears the broadcast receivers of the SMS, notepad and social activities.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_ControlManager;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityNotepad;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivitySms;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivitySocial;

/**
 * キャンセル／確認ダイアログを表示するアクティビティ
 *
 */
public class TALTAREL_DialogCancelAndConfirm extends Activity implements View.OnClickListener {

    /**
     * Set in onCreate to the latest created dialog; close depends on it.
     */
    private static TALTAREL_DialogCancelAndConfirm instance;

    // ダイアログが表示されているかどうか
    public static boolean dialog = false;

    // “CANCEL”押すボタン
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ダイアログ用のウィンドウスタイルテーマを設定する
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 適切なレイアウトファイルを設定します.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_theme_dark", false)) {
            setContentView(R.layout.taltarel_dialog_activity);
        } else {
            setContentView(R.layout.taltarel_dialog_activity);
        }

        // 各種ビュー参考資料を設定する
        TextView dialogTitle = (TextView) findViewById(R.id.title);
        cancelButton = (Button) findViewById(R.id.cancel);


        // 確認モード（つまり、 CONFIRMを使用している）
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_cancel_or_confirm", false)) {
            dialogTitle.setText(getResources().getString(R.string.dialog_confirm_title));
            cancelButton.setText(getResources().getString(R.string.dialog_confirm));
        }


        instance = this;

        cancelButton.setOnClickListener(this);


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs whenever the dialog leaves the foreground, not only when it finishes, so the flag and
     * receivers are reset even if the dialog is merely covered.
     */
    @Override
    public void onPause() {
        super.onPause();

        // ダイアログが表示されるフラグを変更して
        dialog = false;
        // 各アクティビティのブロードキャストレシーバーをクリアする
        TALTAREL_ActivitySms.clearBroadcastReceiver();
        TALTAREL_ActivityNotepad.clearBroadcastReceiver();
        TALTAREL_ActivitySocial.clearBroadcastReceiver();
    }

    /**
     * 終了ダイアログ
     */
    public static void close() {
        // If no dialog has been created yet, instance is null and the exception from finish is
        // swallowed, so close does nothing.
        try {
            instance.finish();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // 確認モード
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_cancel_or_confirm", false)) {
                    // In confirm mode the press only raises the flag and leaves the dialog open.
                    TALTAREL_ControlManager.confirmCommand = true;
                } else {
                    // With no timer set, the press does nothing and the dialog stays open.
                    if (TALTAREL_ControlManager.dialogTimer != null) {
                        TALTAREL_ControlManager.dialogTimer.cancel();
                        close();
                    }
                }
                break;
        }
    }
}
