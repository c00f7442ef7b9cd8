/*
 * Shows a language picker built from a string array resource. The picked index is mapped to a
 * language code and saved under the preference key "appLang". The main activity is then finished
 * and the splash screen started.
 */
package com.calveza.airport.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.Splashscreen;
import com.calveza.airport.utils.PreferencesUtil;

public class DialogLang {
    private static AlertDialog list_dialog;
    private static String[] items;

    public static void create(final Context context, String title) {

        // The static array is replaced on each create call with the current resource strings.
        items=context.getResources().getStringArray(R.array.general_language_array);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Index 0 maps to "en", 1 to "hu" and 2 to "zh". Any other index saves nothing but
                // still restarts the app.
                switch (item){
                    case 0:
                        PreferencesUtil.savePrefText(context,"appLang","en");
                        break;
                    case 1:
                        PreferencesUtil.savePrefText(context,"appLang","hu");
                        break;
                    case 2:
                        PreferencesUtil.savePrefText(context,"appLang","zh");
                        break;
                    default:
                        break;
                }
                // restart through the splash screen so the new language is applied
                MainActivity.mAct.finish();
                MainActivity.mAct.startActivity(new Intent(context,Splashscreen.class));
            }
        });
        if(context!=null) {
            list_dialog = builder.create();
            list_dialog.show();
        }
    }
}
