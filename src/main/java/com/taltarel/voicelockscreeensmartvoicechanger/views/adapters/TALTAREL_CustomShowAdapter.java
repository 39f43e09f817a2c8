/*
 * Shows a list of strings, one per row. The row layout is inflated only when no recycled view is
 * passed in, and its TextView is cached in a ViewHolder stored as the view's tag. Row text comes
 * from an array copied from the list at construction. The text color follows the dark-theme
 * preference as it is read when a row is inflated.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taltarel.voicelockscreeensmartvoicechanger.R;

import java.util.List;

/**
 * 文字列のリストを行レイアウトで表示するアダプタ
 *
 */
public class TALTAREL_CustomShowAdapter extends ArrayAdapter<String> {

    private final Context context;
    private String[] items;

    private static class ViewHolder {
        // 行ビューのテキストコンポーネント
        TextView text;
    }

    /**
     * アダプタのインスタンス化
     * アクティビティｃｏｎｔｅｘｔと音声コマンドを持つ配列リストを取る
     * @param  context    アプリケーションコンテキスト
     * @param  commandList コマンドの配列リスト
     */
    public TALTAREL_CustomShowAdapter(Context context, List<String> commandList) {
        super(context, R.layout.taltarel_row_show,  commandList);
        this.context = context;
        // toArray fills the presized array and returns it, so a three-item list yields a
        // three-element array that getView indexes by position.
        items = new String[commandList.size()];
        items = commandList.toArray(items);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.taltarel_row_show, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.row_show_text);
            // 暗いテーマまたは明るいテーマに合わせてテキストカラーを設定する
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_theme_dark", false))
                viewHolder.text.setTextColor(context.getResources().getColor(R.color.white));
            else {
                // The color is set only here, so a recycled row keeps the color chosen when it was
                // first inflated, even if the theme preference has changed since.
                viewHolder.text.setTextColor(context.getResources().getColor(R.color.grey_light));
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 選択位置のテキストの設定
        viewHolder.text.setText(items[position]);
        return convertView;
    }
}
