package utils;

import android.app.Activity;
import android.content.Intent;

import app.main.Strings;

import com.belvifen.mifistatut.OffreActivity;

/** The premium offer shown where a free account hits a locked action. */
public final class PremiumManager {

    private PremiumManager() {
    }

    public static void showPremiumDialog(Activity activity) {
        android.widget.Toast.makeText(activity, Strings.translate("⭐ Fonction Premium"), android.widget.Toast.LENGTH_SHORT).show();
        activity.startActivity(new Intent(activity, OffreActivity.class));
    }
}
