/*
 * Builds a read-only information screen listing the app version, a fixed build time, the Android
 * device and its OS version, plus HTML link rows for the owner's manual and the privacy statement.
 * The manual link is chosen from the model number stored in preferences, falls back to the site
 * root for unknown models, and is rebuilt every time configItems runs.
 */
package com.bralavex.motorcycle.fragments;

import android.content.Context;
import android.os.Build;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.config.NameValueConfig;
import com.bralavex.motorcycle.fragments.setup.SetupFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class InformationFragment extends SetupFragment {

    @Override
    public String getScreenTitle() {
        return "information";
    }

    private String model = "MLX-XXXX";
    private String bralaVexUrl = "http://www.gauges.example";
    /**
     * Built during field initialisation from the URL field above it. Field initialisers run in
     * declaration order, so bralaVexUrl is already set at this point.
     */
    private String bralaVexText = String.format("<a href=\"%s\">link</a> ", bralaVexUrl);
    private String dynamicModelUrl;
    private String linkedModelText;
    private String dynamicPrivacyStatementUrl = "http://www.gauges.example/policycycle/";
    private String linkedPrivacyStatementText = String.format("<a href=\"%s\">link</a> ", dynamicPrivacyStatementUrl);

    @Override
    protected ArrayList<BaseConfig> configItems() {
        // Fixed millisecond constant. Date.toString renders it in the device's default time zone,
        // so the text shown depends on the device's zone setting.
        Date build = new Date(1558452780805L);

        // Same preferences key as the diagnostics screen; a missing entry gives DEFAULT, which
        // selects the site-root link.
        model = MainActivity.instance.getPreferences(Context.MODE_PRIVATE).getString("modelNum", "DEFAULT");

        if (model.equals("MLX-3000")) {
            dynamicModelUrl = "http://www.gauges.example/pdf/MLX-3000.pdf";
        } else if (model.equals("MLX-3004")) {
            dynamicModelUrl = "http://www.gauges.example/pdf/MLX-3004.pdf";
        } else if (model.equals("MLX-3012")) {
            dynamicModelUrl = "http://www.gauges.example/pdf/MLX-3012.pdf";
        } else if (model.equals("MLX-2000")) {
            dynamicModelUrl = "http://www.gauges.example/pdf/MLX-2000.pdf";
        } else if (model.equals("MLX-2004")) {
            dynamicModelUrl = "http://www.gauges.example/pdf/MLX-2004.pdf";
        } else if (model.equals("MLX-2011")) {
            dynamicModelUrl = "http://www.gauges.example/pdf/MLX-2011.pdf";
        } else if (model.equals("MLX-8604")) {
            dynamicModelUrl = "http://www.gauges.example/pdf/MLX-8604.pdf";
        } else if (model.equals("MLX-8414")) {
            dynamicModelUrl = "http://www.gauges.example/pdf/MLX-8414.pdf";
        } else if (model.equals("MLX-8696")) {
            dynamicModelUrl = "http://www.gauges.example/pdf/MLX-8696.pdf";
        } else {
            dynamicModelUrl = "http://www.gauges.example";
        }

        // Wraps the chosen URL in an anchor tag whose visible text is link, followed by a trailing
        // space.
        linkedModelText = String.format("<a href=\"%s\">link</a> ", dynamicModelUrl);

        ArrayList<NameValueConfig> list = new ArrayList<>(Arrays.asList(
                new NameValueConfig("version", "app version", MainActivity.instance.appVersion(), null, null),
                new NameValueConfig("built", "built", build.toString(), null, null),
                new NameValueConfig("androidDevice", "Android Device", String.format("%s %s", Build.PRODUCT, Build.MODEL)),
                new NameValueConfig("androidVersion", "Device Android Version", String.format("%s (%d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT)),
                new NameValueConfig("mlxmanual", "mlx owner's manual", linkedModelText, true),
                new NameValueConfig("privacyStatement", "privacy statement", linkedPrivacyStatementText, true)
        ));

        // The copy is needed because an ArrayList<NameValueConfig> cannot be returned as an
        // ArrayList<BaseConfig>, even though each element is a BaseConfig.
        return new ArrayList<BaseConfig>(list);
    }
}
