/*
 * Explains a text-to-speech problem chosen by the integer action extra, 1 for a missing engine and
 * 2 for an unsupported language, and offers three buttons. The main button opens the engine's
 * store page for 1 or the system TTS settings for 2. Cancel just finishes, and disable stores
 * pref_key_tts_disabled as true before finishing. Any other action value leaves the layout's
 * default message and label, and the main button then does nothing.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taltarel.voicelockscreeensmartvoicechanger.R;

/**
 * アクティビティは、Text-To-Speechをインストールまたは設定するのダイアログを表示する
 */
public class TALTAREL_DialogNoTTS extends Activity implements View.OnClickListener {
    // ダイアログが表示されているかどうか
    public static boolean dialog = false;

    // 問題のあるアクションのID
    private int action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ダイアログ用のウィンドウスタイルを設定する
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 適切なレイアウトファイルを設定します
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_theme_dark", false)) {
            setContentView(R.layout.taltarel_no_tts_dialog);
        } else {
            setContentView(R.layout.taltarel_no_tts_dialog);
        }

        // Store the appropriate action
        Intent data = getIntent();
        // A missing extra gives -1, which matches neither case below.
        action = data.getIntExtra("action", -1);

        //各種ビュー参考資料を設定する
        TextView message = (TextView) findViewById(R.id.message);
        // All three buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        Button ttsSettingBtn = (Button) findViewById(R.id.tts_action_btn);
        ttsSettingBtn.setOnClickListener(this);
        Button cancelButton = (Button) findViewById(R.id.tts_cancel_btn);
        cancelButton.setOnClickListener(this);
        Button disableTtsBtn = (Button) findViewById(R.id.tts_disable_btn);
        disableTtsBtn.setOnClickListener(this);

        // Set the correct action if one is valid
        if (action == 1) {
            // テキスト読み上げエンジンがインストールされていない
            message.setText(this.getResources().getString(R.string.toast_tts_not_installed));
            ttsSettingBtn.setText(this.getResources().getString(R.string.tts_action_install));
        } else if (action == 2) {
            // 選択したTTSが現在の言語をサポートしていない
            message.setText(this.getResources().getString(R.string.toast_tts_lang_not_supported));
            ttsSettingBtn.setText(this.getResources().getString(R.string.action_settings));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tts_action_btn:
                // Install text to speech
                if (this.action == 1) {
                    // Open text to speech in market application
                    try {
                        // The market URI needs an app that handles it; without one
                        // ActivityNotFoundException is thrown and a short toast is shown instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.tts")));
                    } catch (ActivityNotFoundException ex) {
                        // market not present on phone
                        Toast.makeText(this, "Google play not installed?", Toast.LENGTH_SHORT).show();
                    }

                    // Open settings
                } else if (this.action == 2) {
                    // Open the system text to speech settings
                    Intent intent = new Intent();
                    intent.setAction("com.android.settings.TTS_SETTINGS");
                    // This dialog is not finished here, so it remains when the user comes back
                    // from the settings screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;

            case R.id.tts_cancel_btn:
                // Finish this activity
                this.finish();
                break;

            case R.id.tts_disable_btn:
                // Edit preferences, and disable TTS
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("pref_key_tts_disabled", true);
                // commit writes synchronously, so the disabled flag is stored before the activity
                // finishes.
                editor.commit();

                // Finish this activity
                this.finish();
                break;
        }
    }
}
